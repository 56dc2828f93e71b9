/*
 * Tries URLs two at a time, fetching both of a pair concurrently with a timeout each, and moves to
 * the next pair only when that pair gives no value. The first non-null result is stored, under the
 * mutex, in the caller's shared Ref and returned.
 */
package com.dev.core.domain.repository

import com.dev.core.domain.models.FetchModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref

internal suspend fun CoroutineScope.fetchFastestResponseInPairs(
    urls: List<String>,
    finalResult: Ref.ObjectRef<FetchModel?>,
    timeoutMillis: Long,
    mutex: Mutex,
    repository: MainRepository
): FetchModel? {
    // chunked(2) makes pairs plus a trailing single: five URLs give [a,b],[c,d],[e]. An empty list
    // returns null.
    for (chunk in urls.chunked(2)) {
        val deferredResults = chunk.map { url ->
            async {
                val result = withTimeoutOrNull(timeoutMillis) {
                    repository.safeFetch {
                        repository.api.fetchData(url).data
                    }
                }

                mutex.withLock {
                    // Only the first non-null result is kept; if the Ref already held a value on
                    // entry, it is never overwritten and is returned after the first pair.
                    if (finalResult.element == null && result != null) {
                        finalResult.element = result
                        coroutineContext.cancelChildren()
                    }
                }

                result
            }
        }

        // Awaits in list order, so a slow first URL is waited for even if the second has already
        // finished.
        for (deferred in deferredResults) {
            if (deferred.await() != null) break
        }

        if (finalResult.element != null) return finalResult.element
    }
    return null
}
