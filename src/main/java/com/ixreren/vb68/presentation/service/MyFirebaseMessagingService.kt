package com.ixreren.vb68.presentation.service

import android.app.NotificationManager
import app.callback.ShowNotificationLambda
import app.presentation.actions.ViewActionLambda
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixreren.vb68.presentation.helper.tryCatch

class MyFirebaseMessagingService : FirebaseMessagingService() {
    // A notification payload wins; a data-only message reads title and body from its data.
    override fun onMessageReceived(message: RemoteMessage) =
        tryCatch(message.notification?.let { ShowNotificationLambda(it, this) } ?: ViewActionLambda(message.data, this, 2))

    fun showNotification(title: String, body: String?) {
        createChannel("FCM")
        getSystemService(NotificationManager::class.java)
            ?.notify(System.currentTimeMillis().toInt(), buildNotification("FCM", title, body))
    }
}
