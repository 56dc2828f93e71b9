/*
 * Holds the bodies of the picker's Koin definitions as function objects. Each DefinitionLambda
 * carries an index, and invoking it with a scope and parameters builds the matching object,
 * resolving dependencies from the scope and runtime arguments from the parameters. The companion
 * exposes one object per index, typed as AttachmentPickerModule binds it.
 */
package attachmentpicker.di

import android.content.ContentResolver
import android.content.Context
import com.u888.attachmentpicker.data.repository.DefaultFileRepository
import com.u888.attachmentpicker.data.repository.DefaultMediaRepository
import com.u888.attachmentpicker.data.repository.FileRepository
import com.u888.attachmentpicker.data.repository.MediaRepository
import com.u888.attachmentpicker.ui.base.UiModelMapper
import com.u888.attachmentpicker.ui.common.ContentChangeObserver
import com.u888.attachmentpicker.ui.common.DefaultPermissionChecker
import com.u888.attachmentpicker.ui.common.ExternalContentChangeObserve
import com.u888.attachmentpicker.ui.common.PermissionChecker
import com.u888.attachmentpicker.ui.model.mapper.UiGalleryAlbumModelMapper
import com.u888.attachmentpicker.ui.model.mapper.UiGalleryItemModelMapper
import com.u888.attachmentpicker.ui.viewmodel.AttachmentPickerViewModel
import com.u888.attachmentpicker.ui.viewmodel.EmptyViewModel
import com.u888.attachmentpicker.ui.viewmodel.FileViewModel
import com.u888.attachmentpicker.ui.viewmodel.GalleryViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

// Koin definitions of the attachment picker, selected by index
class DefinitionLambda<T : Any>(private val index: Int) : (Scope, ParametersHolder) -> T {
        /**
         * The when yields Any and the cast to the erased T is not checked here, so an index paired
         * with the wrong T fails only where the caller uses the result.
         */
        @Suppress("UNCHECKED_CAST")
        override fun invoke(scope: Scope, parameters: ParametersHolder): T {
            val instance: Any = when(index) {
                // Needs a Context already bound in the container and returns its ContentResolver.
                0 -> scope.get<Context>().contentResolver
                1 -> ExternalContentChangeObserve(scope.get())
                2 -> DefaultMediaRepository(scope.get())
                3 -> UiGalleryAlbumModelMapper()
                4 -> UiGalleryItemModelMapper()
                5 -> DefaultFileRepository(scope.get())
                6 -> EmptyViewModel()
                // parameters.get() takes the runtime argument supplied with the view model
                // request, not a container binding.
                7 -> AttachmentPickerViewModel(parameters.get())
                // The three qualified lookups use the names AttachmentPickerModule registers, the
                // unqualified gets resolve by each constructor parameter's type, and the last
                // argument comes from the request's parameters.
                8 -> GalleryViewModel(scope.get(), scope.get(named("galleryAlbumMapper")), scope.get(named("galleryItemMapper")), scope.get(), scope.get(named("externalContentChangeObserver")), parameters.get())
                9 -> FileViewModel(scope.get(), parameters.get())
                else -> DefaultPermissionChecker(scope.get())
            }
            return instance as T
        }

        companion object {
                val contentResolverDefinition = DefinitionLambda<ContentResolver>(0)
                val contentChangeObserverDefinition = DefinitionLambda<ContentChangeObserver>(1)
                /**
                 * For example, Koin invoking this object (index 2) gets a DefaultMediaRepository
                 * built from the scope, returned as MediaRepository.
                 */
                val mediaRepositoryDefinition = DefinitionLambda<MediaRepository>(2)
                val albumMapperDefinition = DefinitionLambda<UiModelMapper<*, *>>(3)
                val itemMapperDefinition = DefinitionLambda<UiModelMapper<*, *>>(4)
                val fileRepositoryDefinition = DefinitionLambda<FileRepository>(5)
                val emptyViewModelDefinition = DefinitionLambda<EmptyViewModel>(6)
                val attachmentPickerViewModelDefinition = DefinitionLambda<AttachmentPickerViewModel>(7)
                val galleryViewModelDefinition = DefinitionLambda<GalleryViewModel>(8)
                val fileViewModelDefinition = DefinitionLambda<FileViewModel>(9)
                val permissionCheckerDefinition = DefinitionLambda<PermissionChecker>(10)
        }
}
