/*
 * When invoked, sets up the UpdateActivity's screen: kind 0 selects full-screen mode, and any
 * other kind selects the normal setup.
 */
package app.callbacks

import com.ixreren.vb68.presentation.update.UpdateActivity

class UpdateScreenSetupCallback(private val activity: UpdateActivity,val kind:Int):()->Unit {
    override fun invoke() {
        when(kind){
            0->{
                activity.setupFullScreenMode()
            }
            else->{
                activity.setupScreen()
            }
        }
    }
}
