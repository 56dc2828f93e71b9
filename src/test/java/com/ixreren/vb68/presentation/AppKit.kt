/*
 * Shared fixture for the presentation tests. start launches activities with notification
 * permission granted and keeps their controllers. serve runs a loopback HTTP server and points the
 * five named config URLs in Koin at its /fetch. aes encrypts values the way the config fields
 * carry them. guard runs before each test and cleanUp after it. cleanUp fails if any unexpected
 * uncaught error was collected, then destroys activities, stops servers, stops Koin and deletes
 * Firebase apps, so no state reaches the next test.
 */
package com.ixreren.vb68.presentation

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Base64
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Properties
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

// Shared setup for the MainAppActivity / update / push / telemetry tests.
object AppKit {
    val app get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each round idles the main looper, checks cond, then sleeps 50 ms; the default 20 s allows
     * about 400 rounds. At the deadline cond is checked once more, so a condition met during the
     * last sleep still counts.
     */
    fun until(ms: Long = 20_000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            idle()
            if (cond()) return true
            Thread.sleep(50)
        }
        return cond()
    }

    fun <T : Activity> start(c: Class<T>, intent: Intent? = null): T {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // setup() drives the activity through create, start and resume. The controller is kept so
        // cleanUp can tear it down.
        return Robolectric.buildActivity(c, intent).setup().also { started += it }.get()
    }

    // The server's AES for link lists and names (key/IV of assets/config.properties).
    fun aes(s: String): String {
        // Key and IV are the bytes of the property strings, so their lengths must fit AES: a 16,
        // 24 or 32-byte key and a 16-byte CBC IV.
        val p = Properties().apply { app.assets.open("config.properties").use { load(it) } }
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(p.getProperty("aes.key").toByteArray(), "AES"),
            IvParameterSpec(p.getProperty("aes.iv").toByteArray()))
        return Base64.encodeToString(c.doFinal(s.toByteArray()), Base64.NO_WRAP)
    }

    // An in-process config server: path -> body; the app's config URLs point at its /fetch.
    fun serve(routes: MutableMap<String, ByteArray>): String {
        // Port 0 lets the system choose a free port, which is read back through s.address.port.
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") { ex ->
            val b = routes[ex.requestURI.path]
            // An unknown path gets 404 with length -1, meaning no body. A known path sends exactly
            // the stored bytes.
            ex.sendResponseHeaders(if (b == null) 404 else 200, if (b == null) -1 else b.size.toLong())
            b?.let { ex.responseBody.write(it) }
            ex.close()
        }
        s.start()
        servers += s
        val base = "http://127.0.0.1:${s.address.port}"
        // All five names map to the same /fetch, so one route answers whichever config URL the app
        // tries.
        loadKoinModules(module { listOf("url", "url1", "url2", "url3", "url4").forEach { single(named(it)) { "$base/fetch" } } })
        return base
    }

    /**
     * Gson writes the pairs as a flat JSON object; for example, model("a" to "1") gives the bytes
     * of {"a":"1"}.
     */
    fun model(vararg f: Pair<String, String>) = Gson().toJson(mapOf(*f)).toByteArray()

    private val servers = mutableListOf<HttpServer>()
    private val uncaught = mutableListOf<Throwable>()
    private val started = mutableListOf<ActivityController<*>>()

    // Replaces Crashlytics' uncaught handler (it exits the JVM): Firebase Sessions' binder is null under Robolectric.
    fun guard() = Thread.setDefaultUncaughtExceptionHandler { t, e ->
        System.err.println("uncaught in $t: $e")
        // Errors whose stack passes through com.google.firebase.sessions are only printed. Any
        // other is kept for cleanUp to report.
        if (e.stackTrace.none { it.className.startsWith("com.google.firebase.sessions") }) uncaught += e
    }

    fun cleanUp() {
        // The list is copied into the failure message and then cleared, so one leaked error does
        // not also fail the following test.
        check(uncaught.isEmpty()) { "uncaught: " + uncaught.toList().also { uncaught.clear() } }
        // runCatching lets the remaining controllers be torn down even if one teardown throws.
        started.forEach { runCatching { it.pause().stop().destroy() } }
        started.clear()
        servers.forEach { it.stop(0) }
        servers.clear()
        stopKoin()
        FirebaseApp.getApps(app).forEach { it.delete() }
    }
}
