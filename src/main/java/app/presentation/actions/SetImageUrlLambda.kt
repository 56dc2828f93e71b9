/*
 * When invoked, sets the shared image source to a fixed remote PNG address.
 */
package app.presentation.actions

import com.dev.core.utils.setImageURL

object SetImageUrlLambda : () -> Unit {
    override fun invoke() { setImageURL("https://api.example/img/sampleapp.png") }
}
