package appearance

import android.os.Build
import android.view.WindowInsetsController
import androidx.annotation.RequiresApi

/**
 * Light bar icons on the dark full-screen dialogs; bars hidden there come back only briefly on swipe.
 */
@RequiresApi(Build.VERSION_CODES.R)
fun WindowInsetsController.applyInsetsAppearance() {
    setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
    systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
}
