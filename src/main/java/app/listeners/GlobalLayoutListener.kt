/*
 * Checks the bottom bar's visibility on every global layout pass, which is when an opening
 * keyboard or a rotation becomes visible. The bar is shown only when the fragment asks for it, no
 * IME inset is visible, and the orientation is not landscape. With no decor view it does nothing,
 * and missing insets count as a hidden keyboard.
 */
package app.listeners

import android.content.res.Configuration
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.ixreren.vb68.presentation.MDialogFragment

class GlobalLayoutListener(
    private val fragment: MDialogFragment,
    private val type: Type
) : ViewTreeObserver.OnGlobalLayoutListener {

    enum class Type { BOTTOM_NAV }

    override fun onGlobalLayout() {
        when (type) {
            // Hides the bottom bar while the keyboard is shown or in landscape
            Type.BOTTOM_NAV -> {
                val decorView = fragment.decorView ?: return
                val imeVisible = ViewCompat.getRootWindowInsets(decorView)
                    ?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
                val isLandscape =
                    decorView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                fragment.bottomView?.visibility =
                    if (fragment.showBottom && !imeVisible && !isLandscape) View.VISIBLE else View.GONE
            }
        }
    }
}
