/*
 * Registers the attachment picker's dependencies into a Koin module. Repositories, mappers, the
 * permission checker and the content resolver are singletons, there are four view models, and the
 * content-change observer is built anew on each request. Every definition body is a shared
 * DefinitionLambda object, so this class only chooses the type, qualifier and lifetime of each
 * binding.
 */
package attachmentpicker.di

import android.content.ContentResolver
import com.u888.attachmentpicker.data.repository.FileRepository
import com.u888.attachmentpicker.data.repository.MediaRepository
import com.u888.attachmentpicker.ui.base.UiModelMapper
import com.u888.attachmentpicker.ui.common.ContentChangeObserver
import com.u888.attachmentpicker.ui.common.PermissionChecker
import com.u888.attachmentpicker.ui.viewmodel.AttachmentPickerViewModel
import com.u888.attachmentpicker.ui.viewmodel.EmptyViewModel
import com.u888.attachmentpicker.ui.viewmodel.FileViewModel
import com.u888.attachmentpicker.ui.viewmodel.GalleryViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named

/**
 * Being a (Module) -> Unit, an instance can be applied to a Koin Module, which adds all the
 * bindings below to it.
 */
class AttachmentPickerModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        with(module) {
            single<MediaRepository>(definition = DefinitionLambda.mediaRepositoryDefinition)
            // Both mappers bind the same type UiModelMapper<*, *>, so only these qualifier names
            // tell them apart, and they must match the names GalleryViewModel's definition looks
            // up.
            single<UiModelMapper<*, *>>(qualifier = named(name = "galleryAlbumMapper"), definition = DefinitionLambda.albumMapperDefinition)
            single<UiModelMapper<*, *>>(qualifier = named(name = "galleryItemMapper"), definition = DefinitionLambda.itemMapperDefinition)
            single<FileRepository>(definition = DefinitionLambda.fileRepositoryDefinition)
            viewModel<EmptyViewModel>(
                definition = DefinitionLambda.emptyViewModelDefinition
            )
            viewModel<AttachmentPickerViewModel>(
                definition = DefinitionLambda.attachmentPickerViewModelDefinition
            )
            viewModel<GalleryViewModel>(
                definition = DefinitionLambda.galleryViewModelDefinition
            )
            viewModel<FileViewModel>(
                definition = DefinitionLambda.fileViewModelDefinition
            )
            single<PermissionChecker>(definition = DefinitionLambda.permissionCheckerDefinition)
            single<ContentResolver>(definition = DefinitionLambda.contentResolverDefinition)
            // A factory, so each resolution, such as each GalleryViewModel built, gets its own
            // observer rather than a shared one.
            factory<ContentChangeObserver>(qualifier = named(name = "externalContentChangeObserver"), definition = DefinitionLambda.contentChangeObserverDefinition)
        }
    }

    companion object {
        val instance = AttachmentPickerModule()
    }
}
