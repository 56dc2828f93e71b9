/*
 * Provides a shared base for repositories that probe network reachability and run work with
 * failures turned into null or a default value. Reachability is checked three ways: an OkHttp HEAD
 * request through the shared client, a HEAD over HttpURLConnection with fixed timeouts, and a
 * single system ping. Each probe runs inside safeSuspendIO or safeSuspendIOTimeOut, which catch
 * exceptions, pass them to logError and return null, so callers get null both for an unreachable
 * target and for an error. logError and logUrlCheck are open so subclasses can redirect logging,
 * and safeDecrypt applies the same catch-and-default pattern to a synchronous decryption lambda.
 */
package com.dev.core.domain.repository

import android.content.Context
import com.dev.core.utils.d
import com.dev.core.utils.e
import com.google.gson.JsonParseException
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.concurrent.TimeoutException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Subclasses supply the OkHttpClient; it is internal so they and same-module code can make their
 * own calls with it.
 */
abstract class BaseRepository(
    private val context: Context,
    internal val client: OkHttpClient
) {

    /**
     * Milliseconds, applied as connect and read timeouts in configureConnection, so one checkUrlH
     * call can wait about 3.5 s to connect and another 3.5 s for the reply.
     */
    private val connectionTimeout = 3500
    private val readTimeoutAll = 3500


    /**
     * Returns the same url string for any 2xx reply, else null; the 5000 ms default of
     * safeSuspendIOTimeOut applies, and running out of time also gives null.
     */
    private suspend fun checkL(url: String): String? {
        return safeSuspendIOTimeOut({
            val request = Request.Builder()
                .url(url)
                .head()
                .build()

            val response = client.newCall(request).execute()
            // Only the status is read, so the response is closed at once to free its connection.
            response.close()

            // isSuccessful only reads the status code already received, so it still works after
            // close.
            if (response.isSuccessful) {
                url
            } else {
                null
            }
        })
    }

    /**
     * Configures a standard HTTP connection for a HEAD request and connects it.
     */
    private fun HttpURLConnection.configureConnection() {
        // HEAD asks only for the status line and headers, so no body has to be read before the
        // code is checked.
        requestMethod = "HEAD"
        connectTimeout = connectionTimeout
        readTimeout = readTimeoutAll
        // Opens the socket now, under the timeouts set just above; reading responseCode afterwards
        // sends the request and waits for the reply.
        connect()
    }

    /**
     * Configures the SSL socket factory of the connection.
     */
    private fun HttpsURLConnection.configureSSLConnection() {
        try {
            // If any step throws, the error is logged and the connection keeps its default socket
            // factory, so checkUrlH still goes on to connect.
            val sslContext = SSLContext.getInstance("TLS")
            // Default trust managers keep normal certificate validation
            sslContext.init(null, null, SecureRandom())
            sslSocketFactory = sslContext.socketFactory
        } catch (e: NoSuchAlgorithmException) {
            logError("SSL Algorithm not found: ${e.message}", e)
        } catch (e: KeyManagementException) {
            logError("Key management error while configuring SSL: ${e.message}", e)
        } catch (e: Exception) {
            logError("Failed to configure SSL connection: ${e.message}", e)
        }
    }

    /**
     * Checks the domain using a HEAD request.
     * Returns the domain if it is reachable, otherwise null.
     */
    suspend fun checkDomain(address: String): String? {
        // Any exception that still escapes checkL also becomes null, so callers only ever see the
        // address or null.
        return try {
            checkL(address)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Checks the URL by sending a connection request.
     * Returns the URL if it returns a success status code (200-299), otherwise null.
     */
    suspend fun checkUrlH(urlString: String): String? {
        return safeSuspendIO {
            val url = URL(urlString)
            // Only http and https get a connection; any other scheme, such as a file URL, leaves
            // connection null and reaches the logging branch below.
            val connection = when (url.protocol) {
                "http" -> url.openConnection() as? HttpURLConnection
                "https" -> (url.openConnection() as? HttpsURLConnection)?.apply {
                    configureSSLConnection()
                }

                else -> null
            }
            connection?.let {
                it.configureConnection()
                val responseCode = it.responseCode
                // Example: 200 or 204 count as success, while a final 404 or 500 gives null.
                val isSuccessful = responseCode in 200..299
                // Disconnecting before logging frees the socket whatever the result; if
                // responseCode throws, this is skipped and safeSuspendIO handles the exception.
                it.disconnect()
                logUrlCheck(urlString, isSuccessful)
                if (isSuccessful) urlString else null
            } ?: run {
                // Reached when the scheme was neither http nor https or the cast to the connection
                // type failed.
                e("Connection is null for URL: $urlString", "")
                null
            }
        }
    }

    /**
     * Logs errors. Override this method in child classes for custom log handling.
     */
    open fun logError(message: String, e: Exception) {
        // The exception is appended by string concatenation, so its toString ends the logged text.
        com.dev.core.utils.e("WebRepository", message + e)
    }

    /**
     * Logs the result of URL checks. Override as needed.
     */
    open fun logUrlCheck(urlString: String, success: Boolean) {
        d("WebRepository", "$urlString: $success")
    }

    /**
     * Pings the specified address using the ping command.
     * Returns true if the address is reachable, false if not, and null on error.
     */
    suspend fun ping(address: String): Boolean? {
        // Exit code 0 from ping means the single request got a reply, which gives true; any
        // non-zero code gives false.
        return safeSuspendIO {
            var process: Process? = null
            var reader: BufferedReader? = null
            var isReachable: Boolean? = null

            try {
                // The command is passed as an array, so address reaches ping as one argument with
                // no shell parsing; -c 1 sends a single echo request.
                process = Runtime.getRuntime().exec(arrayOf("ping", "-c", "1", address))
                reader = BufferedReader(InputStreamReader(process.inputStream))
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    if (line?.contains("time=") == true) {
                        // Example: a line containing "time=12.7 ms" gives "12.7", logged as 12
                        // after toLong truncates; text that is not a number logs -1.
                        val timePart = line?.substringAfter("time=")?.substringBefore(" ms")
                        val timeValue = timePart?.toDoubleOrNull()?.toLong() ?: -1L
                        d("MainRepository", "ping: $timeValue ms")
                    }
                }
                // exitValue may only be read once the process has ended, which waitFor guarantees.
                process.waitFor()
                isReachable = process.exitValue() == 0
            } catch (ex: Exception) {
                e("MainRepository", "Error during ping: ${ex.message}")
            } finally {
                // Runs on success and on error, so the process and reader are released even when
                // readLine throws.
                process?.destroy()
                reader?.close()
            }
            // Stays null when an exception came before exitValue was read.
            isReachable
        }
    }

    /**
     * Safely wraps decryption operations and handles common exceptions.
     */
    open fun safeDecrypt(decryptAction: () -> String, default: String = ""): String {
        // The specific crypto exceptions are caught before GeneralSecurityException, their common
        // superclass, and Exception comes last; each branch logs its own message and returns
        // default.
        return try {
            decryptAction()
        } catch (e: IllegalArgumentException) {
            logError("Invalid argument provided for decryption: ${e.message}", e)
            default
        } catch (e: UnsupportedEncodingException) {
            logError("Unsupported encoding used in decryption: ${e.message}", e)
            default
        } catch (e: IllegalBlockSizeException) {
            logError("Illegal block size during decryption: ${e.message}", e)
            default
        } catch (e: BadPaddingException) {
            logError("Bad padding in decryption: ${e.message}", e)
            default
        } catch (e: InvalidKeyException) {
            logError("Invalid key for decryption: ${e.message}", e)
            default
        } catch (e: InvalidAlgorithmParameterException) {
            logError("Invalid algorithm parameter for decryption: ${e.message}", e)
            default
        } catch (e: GeneralSecurityException) {
            logError("General security exception during decryption: ${e.message}", e)
            default
        } catch (e: Exception) {
            logError("Unexpected error during decryption: ${e.message}", e)
            default
        }
    }

    /**
     * Runs the task on the IO dispatcher, logging any error and returning null on failure.
     */
    suspend fun <T> safeSuspendIO(task: suspend () -> T?): T? {
        // Moves the task onto the IO dispatcher so blocking calls like ping and HttpURLConnection
        // do not run on the caller's thread; every caught type maps to null, so only the log
        // message tells the causes apart.
        return withContext(Dispatchers.IO) {
            try {
                task()
            } catch (e: IllegalArgumentException) {
                logError("Invalid argument provided: ${e.message}", e)
                null
            } catch (e: SecurityException) {
                logError("Security exception occurred: ${e.message}", e)
                null
            } catch (e: JsonParseException) {
                logError("Error parsing JSON: ${e.message}", e)
                null
            } catch (e: NullPointerException) {
                logError("Unexpected null value: ${e.message}", e)
                null
            } catch (e: IllegalStateException) {
                logError("Illegal state detected: ${e.message}", e)
                null
            } catch (e: IOException) {
                logError("I/O error occurred: ${e.message}", e)
                null
            } catch (e: TimeoutException) {
                // This is java.util.concurrent.TimeoutException, caught only if the task throws it
                // itself; socket timeouts are IOException subclasses and land in the branch above.
                logError("Timeout while fetching data: ${e.message}", e)
                null
            } catch (e: Exception) {
                logError("General error fetching data: ${e.message}", e)
                null
            }
        }
    }

    /**
     * Runs the task with a timeout, logging any error and returning null on failure or timeout.
     */
    suspend fun <T> safeSuspendIOTimeOut(task: suspend () -> T?, timeoutMillis: Long = 5000): T? {
        // Unlike safeSuspendIO, this does not switch dispatcher, so the task runs on the caller's
        // context; if the time limit passes first, the result is null as well.
        return withTimeoutOrNull(timeoutMillis) {
            try {
                task()
            } catch (e: IllegalArgumentException) {
                logError("Invalid argument provided: ${e.message}", e)
                null
            } catch (e: SecurityException) {
                logError("Security exception occurred: ${e.message}", e)
                null
            } catch (e: JsonParseException) {
                logError("Error parsing JSON: ${e.message}", e)
                null
            } catch (e: NullPointerException) {
                logError("Unexpected null value: ${e.message}", e)
                null
            } catch (e: IllegalStateException) {
                logError("Illegal state detected: ${e.message}", e)
                null
            } catch (e: IOException) {
                logError("I/O error occurred: ${e.message}", e)
                null
            } catch (e: TimeoutException) {
                logError("Timeout while fetching data: ${e.message}", e)
                null
            } catch (e: Exception) {
                logError("General error fetching data: ${e.message}", e)
                null
            }
        }
    }
}
