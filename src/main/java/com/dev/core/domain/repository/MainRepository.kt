/*
 * Loads a remote configuration model, keeps it for a short window, copies its decrypted link lists
 * into DataUtils, and then looks for a reachable address among its backup links. fetchUrl drives
 * the path: fetchDataAndCache picks either the cached model or a race of api.fetch calls,
 * applyDataCache and AppCache store the result, and checkAllUrlsOptimized tries each decrypted
 * backup link rewritten to an m. host. Shared state lives in AppCache (login time, old link,
 * cached model) and in DataUtils fields. The init block seeds the login time that the two-minute
 * staleness check measures from. Several other fetch and domain-check strategies sit beside the
 * main path.
 */
package com.dev.core.domain.repository

import android.content.Context
import com.dev.core.data.local.AppCache
import com.dev.core.data.remote.Api
import com.dev.core.domain.models.FetchModel
import com.dev.core.utils.AESEncryption
import com.dev.core.utils.DataUtils
import com.dev.core.utils.toArrayListUsingJson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import retrofit2.awaitResponse
import java.net.URL
import java.util.Date

/**
 * The configuration endpoints are raced in the order url2, url, url4, url1; each list below is
 * built from that same order.
 */
class MainRepository(
    private val url: String = "",
    private val url1: String = "",
    private val url2: String = "",
    private val url3: String = "",
    private val url4: String = "",
    client: OkHttpClient,
    private val decode: AESEncryption,
    internal val api: Api,
    private val context: Context
) : BaseRepository(context, client) {

    /**
     * Target of checkPing and so of checkInternet, checked as given without the mobile-host
     * rewrite.
     */
    private val urlToCheck = "https://dns.google/"

    init {
        // -1 is the value for no stored login time; the first construction stores the current time
        // so isDataStale has a start point.
        if (AppCache.getTimeLoginOld() == -1L) {
            AppCache.saveTimeLogin()
        }

    }

    /**
     * Reuses the cached model while it is fresh and falls back to the network when none is cached.
     * Whatever is returned is pushed into DataUtils and written back to AppCache, even when it
     * came from the cache.
     */
    private suspend fun fetchDataAndCache(): FetchModel? {
        return safeSuspendIO {
            (if (!isDataStale()) {
                AppCache.dataFetchCache() ?: fetchFastestResponse()
            } else {
                // Clearing first also resets the login time to now, so a successful refetch starts
                // a new two-minute window.
                clearCache()
                fetchFastestResponse()
            })?.also {
                applyDataCache(it)
                AppCache.saveDataFetchCache(it)
            }
        }
    }

    private fun clearCache() {
        AppCache.saveLinkOld(null)
        AppCache.saveTimeLogin()
        AppCache.saveDataFetchCache(null)
    }

    // Cached data counts as stale two minutes after the stored login time.
    private fun isDataStale(): Boolean {
        // Example: a login stored at 1,000,000 ms is stale at 1,120,001 ms or later; -1 never
        // counts as stale.
        val timeLoginOld = AppCache.getTimeLoginOld()
        return timeLoginOld != -1L && (Date().time - timeLoginOld > 120_000L)
    }


    /**
     * Starts one IO call per endpoint and keeps the first successful body that arrived within 7 s.
     * The mutex makes only one call able to set responseCache. coroutineScope waits for every
     * launched call, so the result is returned after the slowest call ends, not the fastest.
     */
    private suspend fun fetchFastestResponseWithMutex(): FetchModel? {
        val urls = listOf(url2, url, url4, url1)
        val mutex = Mutex()
        var responseCache: FetchModel? = null
        val responseTimeout = 7000L
        return coroutineScope {
            urls.forEach { url ->
                if (responseCache != null) return@forEach
                launch(Dispatchers.IO) {
                    val start = System.currentTimeMillis()
                    val call = api.fetch(url)
                    runCatching { call.execute() }.getOrNull()?.run {
                        val data = body()
                        if (isSuccessful && data != null) {
                            mutex.withLock {
                                if (responseCache == null &&
                                    System.currentTimeMillis() - start <= responseTimeout
                                ) {
                                    responseCache = data
                                }
                            }
                        }
                    }
                }
            }
            responseCache
        }
    }


    /**
     * Runs up to three rounds. Each round starts all four calls and then awaits them in list
     * order, so the winner is the first endpoint in the list with a usable body, not the first to
     * answer.
     */
    private suspend fun fetchFastestResponseWithRetry(): FetchModel? {
        val urls = listOf(url2, url, url4, url1)
        val callTimeout: Long = 5000 // dùng 1 tham số duy nhất: 5 giây
        val maxRetry = 3
        repeat(maxRetry) { attempt ->
            val result = coroutineScope {
                val deferred = mutableListOf<Deferred<Pair<String, FetchModel?>>>()
                urls.forEach { url ->
                    deferred.add(async(Dispatchers.IO) {
                        try {
                            val start = System.currentTimeMillis()
                            val response = api.fetch(url).execute()
                            val data = if (response.isSuccessful) {
                                response.body()?.takeIf {
                                    // A body that arrives after 5 s is discarded as if the call
                                    // had failed.
                                    System.currentTimeMillis() - start <= callTimeout
                                }
                            } else null
                            url to data
                        } catch (e: Exception) {
                            url to null
                        }
                    })
                }
                var winnerUrl: String? = null
                var winnerData: FetchModel? = null
                for (task in deferred) {
                    val (url, data) = task.await()
                    if (data != null) {
                        winnerUrl = url
                        winnerData = data
                        break // Dừng khi có kết quả thành công
                    }
                }
                if (winnerUrl != null && winnerData != null) {
                    return@coroutineScope winnerData
                }
                null
            }
            // A null result starts the next round; after three empty rounds the method returns
            // null.
            if (result != null) return result
            println("Retry attempt: ${attempt + 1}")
        }
        return null
    }

    /**
     * Races all endpoints and returns the first body to arrive. Failed calls suspend until
     * cancelled, so if every call fails, the race ends only when the 7 s timeout expires and the
     * result is null.
     */
    private suspend fun fetchFastestResponse(): FetchModel? {
        val urls = listOf(url2, url, url4, url1)
        return coroutineScope {
            withTimeoutOrNull(7000L) {
                val deferredResults = urls.map { url ->
                    async {
                        val response = runCatching { api.fetch(url).awaitResponse() }.getOrNull()
                        // A failed call or a missing body never completes with a value, so it
                        // neither wins nor ends the race.
                        response?.body() ?: awaitCancellation()
                    }
                }
                selectFastestResponse(deferredResults)
            }
        }
    }

    /**
     * Awaits in list order, not completion order, so a slow early entry delays the answer even
     * when a later one is done; an exception from any awaited entry is thrown out of the scope.
     */
    internal suspend fun <T> List<Deferred<Pair<String, T>>>.findFirstSuccessfulUrl(): String? =
        coroutineScope {
            for (deferred in this@findFirstSuccessfulUrl) {
                val (url, data) = deferred.await()
                if (data != null) return@coroutineScope url
            }
            null
        }

    /**
     * Any Exception from fetchAction is printed and turned into null.
     */
    internal suspend fun <T> safeFetch(fetchAction: suspend () -> T): T? {
        return try {
            fetchAction()
        } catch (e: Exception) {
            println("Fetch failed: ${e.message}")
            null
        }
    }

    // Returns the first deferred to complete and cancels all of them afterwards.
    internal suspend fun selectFastestResponse(deferredResults: List<Deferred<FetchModel>>): FetchModel =
        try {
            // Each onAwait clause competes; the first deferred to complete supplies the value, and
            // the finally block also cancels everything when select throws.
            select<FetchModel> {
                deferredResults.forEach { deferred ->
                    deferred.onAwait { result ->
                        deferredResults.forEach { if (it != deferred) it.cancel() }
                        result
                    }
                }
            }
        } finally {
            deferredResults.forEach { it.cancel() }
        }


    /**
     * showBottom is true only when show_view_bottom is exactly "0". A missing field, or one that
     * fails to decrypt, becomes "" before the JSON list conversion.
     */
    private fun applyDataCache(mData: FetchModel) {
        DataUtils.showBottom = mData.show_view_bottom == "0"
        DataUtils.linkOpenBrowser = decryptedL(mData.link_open_browser).toArrayListUsingJson()
        DataUtils.linkOpenBrowserDetail =
            decryptedL(mData.link_open_browser_detail).toArrayListUsingJson()
        DataUtils.linkOpenTabAgent = decryptedL(mData.link_open_tab_agent).toArrayListUsingJson()
        DataUtils.linkOpenTabDetailAgent =
            decryptedL(mData.link_open_tab_detail_agent).toArrayListUsingJson()
        DataUtils.linkOpenTabNoneAgent =
            decryptedL(mData.link_open_tab_none_agent).toArrayListUsingJson()
        DataUtils.linkOpenTabDetailNoneAgent =
            decryptedL(mData.link_open_tab_detail_none_agent).toArrayListUsingJson()
    }

    /**
     * Checks the URLs one at a time in order, because each async is awaited before the next one
     * starts. firstNotNullOfOrNull stops at the first non-null checkDomain result. A cancelled
     * check counts as null, and URLs reached after the scope stops being active are skipped.
     */
    private suspend fun checkAllUrlsOptimized(urls: List<String>): String? =
        safeSuspendIO {
            coroutineScope {
                urls.firstNotNullOfOrNull { url ->
                    if (isActive) {
                        val finalResult = async {
                            checkDomain(convertToMobileUrl(url))
                        }
                        try {
                            finalResult.await()
                        } catch (e: CancellationException) {
                            finalResult.cancel()
                            null
                        }
                    } else null
                }
            }
        }

    /**
     * Checks the URLs in groups of three, awaited in order. Example with seven URLs: 1–3 are
     * started and awaited, then 4–6, then 7 is awaited after the loop. When a group yields a hit,
     * its unfinished tasks are cancelled and no further URLs start.
     */
    private suspend fun checkAllUrlsInBatches(urls: List<String>): String? = safeSuspendIO {
        coroutineScope {
            var result: String? = null
            var activeDeferreds = mutableListOf<Deferred<String?>>()
            for (url in urls) {
                val deferred = async { checkDomain(convertToMobileUrl(url)) }
                activeDeferreds.add(deferred)
                if (activeDeferreds.size >= 3) { // Giới hạn 3 URL đồng thời
                    for (d in activeDeferreds) {
                        val res = d.await()
                        if (res != null) {
                            result = res
                            break
                        }
                    }
                    activeDeferreds.forEach { it.cancel() } // Hủy các task còn lại
                    activeDeferreds = mutableListOf()
                    if (result != null) break
                }
            }
            // Kiểm tra các task còn lại
            if (result == null) {
                for (d in activeDeferreds) {
                    val res = d.await()
                    if (res != null) {
                        result = res
                        break
                    }
                }
            }
            activeDeferreds.forEach { it.cancel() } // Hủy tất cả task còn sót
            result
        }
    }

    /**
     * The flow is lazy and sequential: each URL is converted and checked only when the previous
     * one gave null, and first() stops collection at the first hit. The whole search returns null
     * once timeoutMillis passes.
     */
    private suspend fun checkAllUrlsFlow(urls: List<String>, timeoutMillis: Long = 5000L): String? = withTimeoutOrNull(timeoutMillis) {
        // Tạo một flow để phát các URL đã chuyển đổi
        flow {
            urls.forEach { url ->
                emit(convertToMobileUrl(url))
            }
        }.map { convertedUrl ->
            // Ánh xạ từng URL sang kết quả kiểm tra domain
            checkDomain(convertedUrl)
        }.filterNotNull() // Lọc bỏ các kết quả null
            .first() // Lấy kết quả đầu tiên thành công
    }

    /**
     * Converts every URL up front, then checks them in order until one returns a non-null result.
     */
    private suspend fun checkAllUrls(
        urls: List<String>,
    ): String? = safeSuspendIO {
        coroutineScope {
            urls
                .map { convertToMobileUrl(it) }
                .firstNotNullOfOrNull { url ->
                    checkDomain(url)
                }
        }
    }

    private suspend fun checkPing(): String? = checkDomain(urlToCheck)

    internal fun convertToMobileUrl(urlString: String): String =
        try {
            val url = URL(urlString)
            val host = url.host
            val newHost = when {
                host.startsWith("m.") -> host
                host.startsWith("www.") -> host.replaceFirst("www.", "m.")
                else -> "m.$host"
            }
            // Replaces the first place the host text appears in the full string, which keeps the
            // scheme, path and query.
            urlString.replaceFirst(host, newHost).also {
                logUrlCheck("Converted URL: $it", true)
            }
        } catch (e: Exception) {
            logError("Invalid URL: $urlString", e)
            urlString
        }

    suspend fun checkUrlActive(urlString: String): String? = checkDomain(convertToMobileUrl(urlString))


    suspend fun checkInternet(): String? {
        return checkPing()
    }

    private fun decrypted(set: String) = safeDecrypt({ decode.decrypt(set) })

    /**
     * Null input and decryption failures both give "", so callers always get a string.
     */
    private fun decryptedL(set: String?): String =
        set?.let { runCatching { decode.decrypt(it) }.getOrDefault("") } ?: ""

    /**
     * Returns null when no model could be loaded; otherwise link_backup is decrypted into a list,
     * and the first URL that checkDomain accepts is returned, in its m. form.
     */
    suspend fun fetchUrl(): String? {
        return safeSuspendIO {
            fetchDataAndCache()?.let { data ->
                val decrypted = decrypted(data.link_backup ?: "").toArrayListUsingJson()
                checkAllUrlsOptimized(decrypted)
            }
        }
    }

}
