/*
 * Logs an incoming push notification's body and shows it through the messaging service, using
 * SampleApp when there is no title; the body is passed on as it is and may be null.
 */
package app.callback

import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import com.ixreren.vb68.presentation.service.MyFirebaseMessagingService

class ShowNotificationLambda(
    val notification: RemoteMessage.Notification,
    val service: MyFirebaseMessagingService,
) : () -> Unit {
    override fun invoke() {
        Log.d("FCM", "Message Notification Body: ${notification.body}")
        val title = notification.title ?: "SampleApp"
        service.showNotification(title, notification.body)
    }
}
