package app.callback

import android.content.ComponentCallbacks
import android.util.Log
import com.permissionx.guolindev.request.InvisibleFragment
import com.ixreren.vb68.presentation.service.ProxyVpn
import kotlin.jvm.internal.Lambda

class PermissionRequestLambda private constructor(
    val index: Int,
    val `$host`: ComponentCallbacks,
    val `$granted`: Boolean,
) : Lambda<Unit>(0), Function0<Unit> {

    /**
     * Index 0 builds the VPN interface, and index 1 handles the background location result.
     */
    constructor(vpn: ProxyVpn, granted: Boolean) : this(0, vpn, granted)

    constructor(granted: Boolean, fragment: InvisibleFragment) : this(1, fragment, granted)

    override fun invoke() {
        when (index) {
            0 -> {
                val vpn = `$host` as ProxyVpn
                // A null interface means the builder failed, so the VPN is stopped.
                vpn.vpnInterface = vpn.prepareBuilder(`$granted`)
                if (vpn.vpnInterface != null) {
                    Log.d("startVpn", "success")
                } else {
                    vpn.stopVpn()
                }
            }

            else -> {
                val fragment = `$host` as InvisibleFragment
                if (`$granted`) {
                    // A grant moves the permission out of both denied sets so each permission is
                    // in only one result set.
                    fragment.pb.grantedPermissions.add("android.permission.ACCESS_BACKGROUND_LOCATION")
                    fragment.pb.deniedPermissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION")
                    fragment.pb.permanentDeniedPermissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION")
                    fragment.task.finish()
                } else {
                    // After a denial, a false rationale means the user blocked further prompts, so
                    // only the settings route is left.
                    val shouldShowRationale =
                        fragment.shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION")
                    if ((fragment.pb.explainReasonCallback != null ||
                            fragment.pb.explainReasonCallbackWithBeforeParam != null) &&
                        shouldShowRationale
                    ) {
                        val denied = arrayListOf("android.permission.ACCESS_BACKGROUND_LOCATION")
                        // The callback that takes the before flag wins when both are set; false
                        // marks that this explanation follows the request.
                        if (fragment.pb.explainReasonCallbackWithBeforeParam != null) {
                            fragment.pb.explainReasonCallbackWithBeforeParam!!
                                .onExplainReason(fragment.task.getExplainScope(), denied, false)
                        } else {
                            fragment.pb.explainReasonCallback!!
                                .onExplainReason(fragment.task.getExplainScope(), denied)
                        }
                        // A shown dialog finishes the task itself.
                        if (fragment.pb.showDialogCalled) return
                    } else if (fragment.pb.forwardToSettingsCallback != null && !shouldShowRationale) {
                        val toSettings = arrayListOf("android.permission.ACCESS_BACKGROUND_LOCATION")
                        fragment.pb.forwardToSettingsCallback!!
                            .onForwardToSettings(fragment.task.getForwardScope(), toSettings)
                        if (fragment.pb.showDialogCalled) return
                    }
                    // The task is finished here when no callback ran or when a callback showed no
                    // dialog.
                    fragment.task.finish()
                }
            }
        }
    }
}
