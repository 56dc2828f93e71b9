/*
 * Serves as both an insets listener and a task-completion listener, with kind choosing the
 * behaviour. On insets it may re-hide the system bars before default insets handling. On task
 * completion it logs whether an FCM topic subscription succeeded.
 */
package app.callbacks

import android.util.Log
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class WindowInsetsListener(private val controller: WindowInsetsControllerCompat?, val kind:Int):
    OnApplyWindowInsetsListener,
    OnCompleteListener<Any?>
{
    /**
     * Kind 4 hides the system bars again on every insets change, so they come back only briefly
     * on swipe.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        if (kind == 4) controller?.hide(WindowInsetsCompat.Type.systemBars())
        // The insets still go through the view's default handling, so hiding the bars does not
        // stop them being applied.
        return ViewCompat.onApplyWindowInsets(view,insets)
    }

    override fun onComplete(task: Task<Any?>) {
        when(kind){
            // Kind 28 and all other kinds log the same message, chosen only by task success.
            28->Log.d("FCM", if(!task.isSuccessful) "Subscription failed" else "Subscribed to topic")
            else->Log.d("FCM", if(!task.isSuccessful) "Subscription failed" else "Subscribed to topic")
        }
    }
}
