package com.ixreren.vb68

import android.Manifest
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.ixreren.vb68.presentation.MainActivity
import com.ixreren.vb68.presentation.MainApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Jobs 1 and 2: MainApp starts, MainActivity fetches the config from the stubs/ server and loads
// the first reachable "m." link.
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun startsAndLoadsFirstReachableMobileLink() {
        val app = RuntimeEnvironment.getApplication() as MainApp
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 20_000
        var url: String? = null
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            url = shadowOf(activity.webView).lastLoadedUrl
            if (url != null) break
            Thread.sleep(100)
        }
        println("WebView loaded: $url")
        assertEquals("http://m.site.test:18080/", url)
    }
}
