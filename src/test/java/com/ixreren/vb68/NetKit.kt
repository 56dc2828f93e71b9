/*
 * Test support for the network tests. An in-process HTTP server on loopback serves configs and
 * site pages and logs every request. Helpers encode configs the way the app decodes them. A test
 * builds a Server, calls serveConfig to point the app's Koin config URLs at it, launches
 * MainActivity through main, then waits with pump. tearDown must close the server and reset the
 * shared state.
 */
package com.ixreren.vb68

import android.Manifest
import android.os.Looper
import com.dev.core.utils.DataUtils
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.ixreren.vb68.data.BaseConfig
import com.ixreren.vb68.presentation.MainActivity
import com.sun.net.httpserver.HttpServer
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** In-process config server + site for the start-up / connectivity / rules tests. */
object NetKit {

    val app get() = RuntimeEnvironment.getApplication()

    // The FetchModel fields, link_* and apk_name plain (encrypted when served) unless they start with "raw:".
    fun model(vararg f: Pair<String, String>) = mutableMapOf("is_update" to "0", "force_update" to "0",
        "version_code" to "2", "show_view_bottom" to "0").apply { putAll(f) }

    /** /fetch<path>: the model of [configs] for that path (default ""), delay[path] ms first; other paths: 200, 503 if in [down]. */
    class Server : AutoCloseable {
        val configs = ConcurrentHashMap<String, MutableMap<String, String>>()
        val delay = ConcurrentHashMap<String, Long>()
        val down: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val log = CopyOnWriteArrayList<String>()
        /**
         * Port 0 picks a free port. The cached pool serves each request on its own thread, so a
         * delayed path never holds up the others.
         */
        private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext("/") { ex ->
                val path = ex.requestURI.path
                log += "${ex.requestMethod} $path"
                // A /fetch path with no config of its own falls back to the "" entry; for example,
                // /fetch/bad uses configs[""] when that is set.
                val cfg = if (path.startsWith("/fetch")) configs[path.removePrefix("/fetch")] ?: configs[""] else null
                // The delay is keyed by the full path, such as /fetch/slow.
                delay[path]?.let { Thread.sleep(it) }
                val body = (cfg?.let { json(it) } ?: "<html>$path</html>").toByteArray()
                // A /fetch with no config answers 503 but still sends the page body.
                val code = if (path in down || (path.startsWith("/fetch") && cfg == null)) 503 else 200
                // HEAD gets -1, meaning no body follows.
                ex.sendResponseHeaders(code, if (ex.requestMethod == "HEAD") -1 else body.size.toLong())
                if (ex.requestMethod != "HEAD") ex.responseBody.write(body)
                ex.close()
            }
            start()
        }
        val port = http.address.port

        /** Points the app's config URLs (Koin names url..url4) at /fetch<suffix> of this server. */
        fun serveConfig(vararg suffix: String = arrayOf("", "", "", "", "")) = loadKoinModules(module {
            listOf("url", "url1", "url2", "url3", "url4").forEachIndexed { i, n ->
                single(named(n)) { "http://127.0.0.1:$port/fetch${suffix[i]}" }
            }
        })

        /** A site link on this server under a host that stubs/hosts maps here once made "m.". */
        fun link(host: String, path: String) = "http://$host:$port$path"

        override fun close() = http.stop(0)
    }

    /**
     * For example, raw:abc is sent as abc untouched, even under a link_ key.
     */
    fun json(m: Map<String, String>) = Gson().toJson(m.mapValues { (k, v) ->
        if (v.startsWith("raw:")) v.removePrefix("raw:") else if (k.startsWith("link_") || k == "apk_name") encrypt(v) else v
    })

    /**
     * AES/CBC with PKCS5 padding and the app's own key and IV from BaseConfig, Base64-encoded, so
     * the app can decrypt what the server sends.
     */
    fun encrypt(s: String): String = Cipher.getInstance("AES/CBC/PKCS5Padding").run {
        init(Cipher.ENCRYPT_MODE, SecretKeySpec(BaseConfig.aesKey.toByteArray(), "AES"), IvParameterSpec(BaseConfig.aesIv.toByteArray()))
        Base64.getEncoder().encodeToString(doFinal(s.toByteArray()))
    }

    fun pump(what: String, ms: Long = 20_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Advances the main looper by 50 ms, then sleeps 10 ms of real time so server and
            // background threads make progress; fails with IllegalStateException after ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    // created: runs after onCreate, before the looper runs anything the start posted.
    fun main(grant: Boolean = true, created: (MainActivity) -> Unit = {}): MainActivity {
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        return Robolectric.buildActivity(MainActivity::class.java).create().also { created(it.get()) }
            .start().postCreate(null).resume().visible().get()
    }

    fun loaded(a: MainActivity): String? = shadowOf(a.webView).lastLoadedUrl

    fun tearDown(vararg s: Server) {
        s.forEach { it.close() }
        // Tests change these statics, so they are reset for the next test.
        MainActivity.showBottom = true
        DataUtils.showBottom = true
        // Koin and Firebase are reset so the next test's application can set them up again.
        stopKoin()
        FirebaseApp.getApps(app).forEach { it.delete() }
    }
}
