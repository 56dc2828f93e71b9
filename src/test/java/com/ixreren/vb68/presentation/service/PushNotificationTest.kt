package com.ixreren.vb68.presentation.service

import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.ixreren.vb68.presentation.AppKit
import com.ixreren.vb68.presentation.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    @Before
    fun setUp() = AppKit.guard()

    @After
    fun tearDown() = AppKit.cleanUp()

    // Job 13 + rules: a notification payload posts its title/body (no title = "SampleApp"); a data-only message uses data title/body.
    @Test
    fun messagesBecomeSystemNotifications() {
        val s = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val nm = shadowOf(AppKit.app.getSystemService(NotificationManager::class.java))
        fun post(vararg kv: Pair<String, String>): Pair<CharSequence?, CharSequence?> {
            Thread.sleep(2)
            val before = nm.allNotifications.toSet()
            s.onMessageReceived(RemoteMessage(Bundle().apply { kv.forEach { putString(it.first, it.second) } }))
            val n = (nm.allNotifications - before).single()
            assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
            return shadowOf(n).contentTitle to shadowOf(n).contentText
        }
        assertEquals("Deposit" to "Bonus credited",
            post("gcm.n.e" to "1", "gcm.notification.title" to "Deposit", "gcm.notification.body" to "Bonus credited"))
        assertEquals("SampleApp" to "Body only", post("gcm.n.e" to "1", "gcm.notification.body" to "Body only"))
        assertEquals("Data title" to "Data body", post("title" to "Data title", "body" to "Data body"))
        assertEquals("Title only" to "SampleApp", post("title" to "Title only"))
        assertEquals(listOf("FCM"), nm.notificationChannels.map { (it as android.app.NotificationChannel).id })
    }
}
