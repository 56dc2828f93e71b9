package com.u888.attachmentpicker.data.response

/**
 * The outcome of a suspending data call: its data, or the exception it threw.
 */
sealed class SuspensionResult<out T> {
    data class Success<out T>(val data: T) : SuspensionResult<T>()
    data class Failure(val exception: Throwable) : SuspensionResult<Nothing>()

    companion object {
        suspend fun <T> create(block: suspend () -> T): SuspensionResult<T> = try {
            Success(block())
        } catch (e: Exception) {
            Failure(e)
        }
    }
}
