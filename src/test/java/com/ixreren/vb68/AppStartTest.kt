package com.ixreren.vb68

import android.Manifest
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.ixreren.vb68.presentation.MainActivity
import com.ixreren.vb68.presentation.MainApp
import com.dev.core.data.local.AppCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Jobs 1 and 2: MainApp starts, MainActivity fetches the config from the stubs/ server and loads
// the first reachable "m." link; prints the config fetched, the link chosen and the URL loaded.
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After
    fun tearDown() {
        NetKit.tearDown()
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
        val cfg = AppCache.dataFetchCache()!!
        println("Config fetched: is_update=${cfg.is_update} version_code=${cfg.version_code} force_update=${cfg.force_update}" +
            " show_view_bottom=${cfg.show_view_bottom} link_backup=${activity.decryptString(cfg.link_backup)}")
        println("Link chosen: ${activity.webViewModel.urlLiveData.value}")
        println("WebView loaded: $url")
        assertEquals("http://m.site.test:18080/", url)
    }
}
