/*
 * An exception handler tied to one dialog: each exception goes to analytics with the dialog's tag
 * and a label built from kind, so kind 4 gives "kind4".
 */
package app.callbacks

import com.ixreren.vb68.presentation.MDialogFragment
import com.ixreren.vb68.presentation.helper.AnalyticsHelper

class ErrorCallback(private val fragment: MDialogFragment, private val kind: Int) : (Exception) -> Unit {
    /**
     * Kind 15 reports a failure of clearStack; any other kind is reported under its number.
     */
    override fun invoke(exception: Exception) {
        AnalyticsHelper.logExceptionToFirebase(
            exception,
            fragment.dialogTag,
            if (kind == 15) "clearStack" else "kind$kind"
        )
    }
}
