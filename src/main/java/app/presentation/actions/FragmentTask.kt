/*
 * A deferred fragment action chosen by kind, handed around as a () -> Unit, for example to
 * showConfirmDialog; any kind other than 1 does nothing.
 */
package app.presentation.actions

import com.ixreren.vb68.presentation.MDialogFragment

// kind selects which MDialogFragment task runs
class FragmentTask(private val fragment: MDialogFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Closes this dialog; state loss is allowed because a page event may arrive after onSaveInstanceState.
            1 -> fragment.dismissAllowingStateLoss()
        }
    }
}
