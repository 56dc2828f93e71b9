/*
 * Both scales are reset to zero before animating, so every call replays the full 200 ms pop-in.
 */
package animation

import android.view.View

/**
 * Pops the view in from nothing to its full size.
 */
class StartScaleAnimCallback(private val view: View) {
    fun invoke() {
        view.scaleX = 0F
        view.scaleY = 0F
        view.animate().scaleX(1F).scaleY(1F).setDuration(200L).start()
    }
}
