/*
 * Robolectric tests of the config rules in MainRepository and CoreApp, run against an in-process
 * NetKit server. Each test sets what the server's /fetch paths answer and points the five Koin
 * config URLs at them. It then calls fetchUrl or checkUrlActive and reads the server's request
 * log. Cache age is controlled through the stored login time, and tearDown closes the server and
 * stops Koin after every test.
 */
package com.dev.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import com.dev.core.data.local.AppCache
import com.dev.core.domain.models.FetchModel
import com.dev.core.domain.repository.MainRepository
import com.dev.core.utils.DataUtils
import com.ixreren.vb68.NetKit
import com.ixreren.vb68.NetKit.pump
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class ConfigRulesTest {
    private val s = NetKit.Server()

    @After
    fun tearDown() = NetKit.tearDown(s)

    private fun repo() = GlobalContext.get().get<MainRepository>()
    /**
     * A config whose backup list holds one www link at path; the repository is expected to answer
     * with its m. form.
     */
    private fun site(path: String) = NetKit.model("link_backup" to """["${s.link("www.site.test", path)}"]""")

    /**
     * fetchUrl judges cache age from this stored time. Backdating by 110 000 ms keeps the cached
     * config, and by 121 000 ms forces a new race.
     */
    private fun ageLogin(ms: Long) {
        // Waits for a cached config first, so there is an entry for the backdated time to age.
        pump("cache written") { AppCache.dataFetchCache() != null }
        NetKit.app.getSharedPreferences("88clbSharedPrefs", Context.MODE_PRIVATE).edit()
            .putLong("APP_LOGIN_OLD", System.currentTimeMillis() - ms).commit()
    }

    // Rule: the config race takes the fastest good answer (failed and slow URLs do not spoil it); it is cached for two minutes.
    @Test
    fun configRaceAndTwoMinuteCache() {
        s.configs["/fast"] = site("/fast")
        s.configs["/slow"] = site("/slow")
        s.delay["/fetch/slow"] = 1500
        // The five config URLs: /bad has no config and no "" fallback, so it answers 503 twice.
        // /slow answers after 1500 ms, and /fast answers at once and wins.
        s.serveConfig("/bad", "/bad", "/slow", "/bad", "/fast")
        val r = repo()
        assertEquals(s.link("m.site.test", "/fast"), runBlocking { r.fetchUrl() })
        s.configs["/fast"] = site("/fast2")
        ageLogin(110_000)
        assertEquals(s.link("m.site.test", "/fast"), runBlocking { r.fetchUrl() })
        // Only one GET /fetch/fast, because the second call was served from the cache.
        assertEquals(1, s.log.count { it == "GET /fetch/fast" })
        ageLogin(121_000)
        assertEquals(s.link("m.site.test", "/fast2"), runBlocking { r.fetchUrl() })
    }

    // Rule: a URL that hangs does not hold the race once another has answered.
    @Test
    fun configRaceDoesNotWaitForHangingUrl() {
        s.configs["/fast"] = site("/fast")
        s.delay["/fetch/hang"] = 6000
        s.serveConfig("/hang", "/hang", "/hang", "/hang", "/fast")
        val start = System.currentTimeMillis()
        assertEquals(s.link("m.site.test", "/fast"), runBlocking { repo().fetchUrl() })
        // Well under the 6000 ms hang, so the race returned without waiting for the hanging URLs.
        assertTrue(System.currentTimeMillis() - start < 4000)
    }

    // Rules: links become "m." links, the first reachable one wins (in order); all failing -> null; undecryptable list -> empty.
    @Test
    fun mobileLinksFirstReachableAndDecryptFailure() {
        val links = listOf(s.link("www.site-down.test", "/"), s.link("www.site.test", "/down"),
            s.link("site.test", "/ok"), s.link("m.site.test", "/ok2"))
        s.down += "/down"
        // link_open_browser is sent unencrypted, so decryption fails and that list comes back
        // empty; show_view_bottom 1 turns showBottom off.
        s.configs[""] = NetKit.model("link_backup" to jsonList(links), "link_open_browser" to "raw:not-encrypted",
            "link_open_tab_agent" to """["/tab/"]""", "show_view_bottom" to "1")
        s.serveConfig()
        val r = repo()
        assertEquals(s.link("m.site.test", "/ok"), runBlocking { r.fetchUrl() })
        // The probe order is shown by the log. The site-down link never reaches this server, /down
        // answers 503, and /ok answers 200 and ends the search, so /ok2 is never probed.
        assertEquals(listOf("HEAD /down", "HEAD /ok"), s.log.filter { it.startsWith("HEAD") })
        assertEquals(emptyList<String>(), DataUtils.linkOpenBrowser)
        assertEquals(listOf("/tab/"), DataUtils.linkOpenTabAgent)
        assertFalse(DataUtils.showBottom)
        // checkUrlActive returns its argument when the probe succeeds and null when the probe gets
        // 503.
        assertEquals(s.link("m.site.test", "/ok2"), runBlocking { r.checkUrlActive(s.link("m.site.test", "/ok2")) })
        assertNull(runBlocking { r.checkUrlActive(links[1]) })

        s.configs[""] = NetKit.model("link_backup" to jsonList(links.take(2)))
        ageLogin(121_000)
        assertNull(runBlocking { r.fetchUrl() })
        s.configs[""] = NetKit.model("link_backup" to "raw:not-encrypted")
        ageLogin(121_000)
        assertNull(runBlocking { r.fetchUrl() })
        // /down was probed three times: by the first race, by the checkUrlActive call and by the
        // two-link race. The undecryptable list probed nothing.
        assertEquals(3, s.log.count { it == "HEAD /down" })
    }

    // Rule: a new device IP (CoreApp.checkInternet / AppCache.isIpChange) drops the cached config and last link; the same IP keeps them.
    @Test
    fun ipChangeDropsCachedConfigAndLink() {
        val app = NetKit.app as CoreApp
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Gives the active network a Wi-Fi transport, so checkInternet takes the device IP from
        // WifiManager's connection info set below.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        })
        // Sets the Wi-Fi address, runs checkInternet and waits until AppCache holds that IP.
        fun wifi(ip: String) {
            val info = ShadowWifiInfo.newInstance().also { shadowOf(it).setInetAddress(InetAddress.getByName(ip)) }
            shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
            app.checkInternet()
            pump("ip $ip") { AppCache.getIp() == ip }
        }
        AppCache.clearCache()
        AppCache.saveLinkOld("http://m.site.test/")
        AppCache.saveDataFetchCache(FetchModel())
        pump("saved") { AppCache.getLinkOld() != null && AppCache.dataFetchCache() != null }
        wifi("10.0.0.1")
        // The same IP twice, followed by a 300 ms wait for any late drop, must leave both the link
        // and the config in place.
        wifi("10.0.0.1")
        val end = System.currentTimeMillis() + 300
        pump("settle") { System.currentTimeMillis() > end }
        assertTrue(AppCache.getLinkOld() != null && AppCache.dataFetchCache() != null)
        wifi("10.0.0.2")
        pump("dropped") { AppCache.getLinkOld() == null && AppCache.dataFetchCache() == null }
    }

    private fun jsonList(l: List<String>) = com.google.gson.Gson().toJson(l)
}
