/*
 * Runs the app's internet check under Robolectric in two ways. The first test swaps in an
 * OkHttpClient whose DNS fails on demand, launches the main activity and polls with pump for the
 * notice dialog and then the loaded URL. The second test calls WebViewModel directly and watches
 * its state fields and the server's request log. Each test uses its own NetKit.Server, which
 * tearDown passes back for cleanup.
 */
package com.ixreren.vb68

import android.widget.TextView
import com.ixreren.vb68.NetKit.loaded
import com.ixreren.vb68.NetKit.pump
import com.ixreren.vb68.presentation.viewmodel.WebViewModel
import okhttp3.Dns
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class NoInternetTest {
    private val s = NetKit.Server()

    @After
    fun tearDown() = NetKit.tearDown(s)

    // Job 3: the internet check fails -> "no internet" notice; its retry re-runs the check, which then loads the site.
    @Test
    fun offlineNoticeRetryRerunsCheck() {
        // The Dns lambda reads this at lookup time, so flipping it before the retry click makes
        // the second check succeed without rebuilding the client.
        var offline = true
        val checked = mutableListOf<String>()
        // The client records every hostname it resolves and throws UnknownHostException while
        // offline. The assertion below shows the check resolves dns.google and nothing else.
        loadKoinModules(module {
            single {
                OkHttpClient.Builder().dns(object : Dns {
                    override fun lookup(hostname: String): List<InetAddress> {
                        checked += hostname
                        return if (offline) throw UnknownHostException(hostname) else Dns.SYSTEM.lookup(hostname)
                    }
                }).build()
            }
        })
        val a = NetKit.main()
        pump("notice") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val d = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.notification), d.findViewById<TextView>(R.id.titleT).text)
        assertEquals(a.getString(R.string.sms_no_internet), d.findViewById<TextView>(R.id.contentT).text)
        assertEquals(listOf("dns.google"), checked)
        assertNull(loaded(a))
        offline = false
        d.findViewById<TextView>(R.id.textProgress).performClick()
        assertFalse(d.isShowing)
        pump("site after retry") { loaded(a) != null }
        // Index 1 proves the retry issued a fresh lookup instead of reusing the first failed
        // result.
        assertEquals("dns.google", checked[1])
        assertEquals("http://m.site.test:18080/", loaded(a))
    }

    // Rule: CheckInternetFlow's skipLoadUrl suppresses the load once, then resets.
    @Test
    fun skipLoadUrlSkipsOneLoad() {
        s.configs[""] = NetKit.model("link_backup" to """["${s.link("site.test", "/")}"]""")
        s.serveConfig()
        val vm = GlobalContext.get().get<WebViewModel>()
        vm.skipLoadUrl = true
        vm.checkInternet()
        // Waits for both the online state and the cleared flag, which shows the flag resets even
        // though this load was skipped.
        pump("check") { vm.internetState.value == true && !vm.skipLoadUrl }
        // A one-second quiet window gives any stray load time to appear before the null URL and
        // empty request log are asserted.
        val end = System.currentTimeMillis() + 1000
        pump("quiet") { System.currentTimeMillis() > end }
        assertNull(vm.urlState.value)
        assertEquals(emptyList<String>(), s.log)
        vm.checkInternet()
        pump("load") { vm.urlState.value != null }
        assertEquals(s.link("m.site.test", "/"), vm.urlState.value)
    }
}
