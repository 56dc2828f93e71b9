/*
 * When invoked, sets the shared image source to the bundled start_page drawable.
 */
package app.presentation.actions

import com.dev.core.utils.setImageID
import com.ixreren.vb68.R

object SetStartImageLambda : () -> Unit {
    override fun invoke() { setImageID(R.drawable.start_page) }
}
