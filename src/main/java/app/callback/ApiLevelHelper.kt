/*
 * Keeps an API 34 call in a separate method; callers must check for SDK 34 or later before
 * calling, as @RequiresApi states, and the options are changed in place.
 */
package app.callback

import android.app.ActivityOptions
import android.os.Build
import androidx.annotation.RequiresApi

object ApiLevelHelper {
    /**
     * From API 34 a PendingIntent may only start an activity from the background when its creator
     * allows it; the VPN configure intent opens MainActivity that way.
     */
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    fun configureActivityOptions(options: ActivityOptions) {
        options.setPendingIntentCreatorBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
    }
}
