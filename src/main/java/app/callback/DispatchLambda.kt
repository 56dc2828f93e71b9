/*
 * Packs many small callbacks into one class: it stores a target object and an integer index, and
 * each invoke casts the target to the type that index expects and runs the matching work.
 * Side-effect branches return Unit, and the others return a value: an iterator, a resolved view
 * model, Koin parameters or an executor. Any index without its own branch, including 2 and 11,
 * falls to the else branch and reloads the web view of an ActivityMainBinding.
 */
package app.callback

import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.u888.attachmentpicker.ui.base.BaseAttachmentFragment
import com.u888.attachmentpicker.ui.view.AttachmentPickerBottomSheet
import com.u888.attachmentpicker.ui.view.adapter.viewholder.GalleryAccessibleCameraViewHolder
import com.u888.attachmentpicker.ui.view.attachment.FileFragment
import com.u888.attachmentpicker.ui.viewmodel.AttachmentPickerViewModel
import com.u888.attachmentpicker.ui.viewmodel.GalleryViewModel
import com.ixreren.vb68.databinding.ActivityMainBinding
import com.ixreren.vb68.presentation.service.DnsService
import com.ixreren.vb68.presentation.service.ProxyVpn
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.viewmodel.resolveViewModel
import org.koin.core.parameter.parametersOf

/**
 * Each index picks the work to run and fixes the type that target must have; a mismatched pair
 * throws ClassCastException when invoked.
 */
class DispatchLambda(
    val target: Any,
    val index: Int,
) : () -> Any {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): Any = when (index) {
        0 -> {
            val service = target as DnsService
            // The channel is created before the notification is built because on Android 8 and
            // later a notification posted to a channel that does not exist is not shown.
            service.createNotificationChannel()
            val notification = service.createNotification()
            // From Android 14 a foreground service must be started with its declared type, so the
            // special-use type is passed there, and older versions use the two-argument call; both
            // use notification id 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ServiceCompat.startForeground(service, 1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
            } else {
                service.startForeground(1, notification)
            }
            Unit
        }

        1 -> {
            val vpn = target as ProxyVpn
            vpn.createNotificationChannel()
            val notification = vpn.createNotification()
            // The VPN's port doubles as the notification id, and startForeground rejects id 0, so
            // port must be non-zero here.
            vpn.startForeground(vpn.port, notification)
            Unit
        }

        // Indexes 3 to 10 turn different container types into a plain iterator; for example, index
        // 10 on "ab" yields 'a' then 'b'.
        3 -> (target as Array<*>).iterator()
        4 -> (target as FloatArray).iterator()
        5 -> (target as DoubleArray).iterator()
        6 -> (target as BooleanArray).iterator()
        7 -> (target as CharArray).iterator()
        8 -> (target as Iterable<*>).iterator()
        // Index 9 returns target unchanged.
        9 -> target
        10 -> (target as CharSequence).iterator()
        12 -> {
            // Resolving against the parent fragment's view model store means every attachment
            // fragment under the same parent gets one shared AttachmentPickerViewModel;
            // requireParentFragment throws if there is no parent fragment.
            val fragment = (target as BaseAttachmentFragment<*, *>).requireParentFragment()
            val viewModelStore = fragment.viewModelStore
            val defaultViewModelCreationExtras = fragment.defaultViewModelCreationExtras
            val koinScope = fragment.getKoinScope()
            resolveViewModel(
                AttachmentPickerViewModel::class,
                viewModelStore,
                extras = defaultViewModelCreationExtras,
                qualifier = null,
                scope = koinScope,
                parameters = null,
            )
        }

        13 -> {
            val arguments = (target as AttachmentPickerBottomSheet).arguments
            // A missing arguments bundle gives a limit of 50, but a bundle without the key gives
            // 0, because getInt defaults to 0.
            parametersOf(arguments?.getInt(AttachmentPickerBottomSheet.ARGUMENT_MULTI_PICK_LIMIT_KEY) ?: 50)
        }

        // The main executor runs posted tasks on the UI thread of the view holder's context.
        14 -> ContextCompat.getMainExecutor((target as GalleryAccessibleCameraViewHolder).context)
        15 -> parametersOf((target as FileFragment).hostViewModel)
        16 -> {
            (target as GalleryViewModel).loadMedia()
            Unit
        }

        else -> {
            (target as ActivityMainBinding).webView.reload()
            Unit
        }
    }
}
