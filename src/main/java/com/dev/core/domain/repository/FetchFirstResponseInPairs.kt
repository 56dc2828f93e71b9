/*
 * Walks the URLs in pairs, fetching both of a pair concurrently with a timeout each. It returns
 * the first non-null result in list order, or null once every pair has failed.
 */
package com.dev.core.domain.repository

import com.dev.core.domain.models.FetchModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun CoroutineScope.fetchFirstResponseInPairs(
    urls: List<String>,
    timeoutMillis: Long,
    repository: MainRepository
): FetchModel? {
    val groupSize = 2
    for (chunk in urls.chunked(groupSize)) {

        val deferredResults = chunk.map { url ->
            async {
                // A null from the timeout or from safeFetch counts as no result.
                withTimeoutOrNull(timeoutMillis) {
                    repository.safeFetch {
                        repository.api.fetchData(url).data
                    }
                }
            }
        }

        var finalResult: FetchModel? = null
        for (deferred in deferredResults) {
            val result = deferred.await()
            if (finalResult == null && result != null) {
                finalResult = result
                break
            }
        }

        if (finalResult != null) {
            // The pair's other request may still be running when the first one succeeded, so both
            // are cancelled before returning.
            deferredResults.forEach { it.cancel() }
            return finalResult
        }
    }
    return null
}
