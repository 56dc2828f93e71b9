/*
 * Holds the event streams each view model shares, plus helpers that run a SuspensionResult in a
 * coroutine and route it. Success goes through an optional map to onSuccess, and Failure goes to
 * onFailure, which by default posts the throwable on errorObs. Messages set through showMessage
 * and showMessageWithFormat appear on messageObs and messageWithFormatObs, which BaseFragment
 * turns into on-screen messages.
 */
package com.u888.attachmentpicker.ui.base

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.u888.attachmentpicker.data.response.SuspensionResult
import com.u888.attachmentpicker.ui.util.SingleLiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {

    /**
     * Events
     * */

    private val errorEvent = SingleLiveEvent<Throwable>()
    val errorObs: LiveData<Throwable> get() = errorEvent

    private val messageEvent = SingleLiveEvent<Int>()
    val messageObs: LiveData<Int> get() = messageEvent

    private val messageWithFormatEvent = SingleLiveEvent<Pair<Int, List<Any>>>()
    val messageWithFormatObs: LiveData<Pair<Int, List<Any>>> get() = messageWithFormatEvent

    /**
     * Suspension Result
     * */

    fun <Data, TransformedData> executeSuspensionResult(
        suspensionResult: suspend CoroutineScope.() -> SuspensionResult<Data>,
        scope: CoroutineScope = viewModelScope,
        map: suspend CoroutineScope.(Data) -> TransformedData,
        onFailure: (Throwable) -> Unit = ::handleError,
        onSuccess: (TransformedData) -> Unit
    ) {
        // map runs before onSuccess, and only a Failure result reaches onFailure; an exception
        // thrown inside suspensionResult or map is not caught here.
        scope.launch {
            when (val result = suspensionResult()) {
                is SuspensionResult.Success -> onSuccess(map(result.data))
                is SuspensionResult.Failure -> onFailure(result.exception)
            }
        }
    }

    fun <Data> executeSuspensionResult(
        suspensionResult: suspend CoroutineScope.() -> SuspensionResult<Data>,
        scope: CoroutineScope = viewModelScope,
        onFailure: (Throwable) -> Unit = ::handleError,
        onSuccess: (Data) -> Unit
    ) {
        scope.launch {
            when (val result = suspensionResult()) {
                is SuspensionResult.Success -> onSuccess(result.data)
                is SuspensionResult.Failure -> onFailure(result.exception)
            }
        }
    }

    // Default failure handler; the failure goes to errorObs
    private fun handleError(throwable: Throwable) { errorEvent.postValue(throwable) }

    /**
     * Extensions
     * */

    fun <T> SuspensionResult<T>.dataOr(default: () -> T) = when (this) {
        is SuspensionResult.Success -> data
        is SuspensionResult.Failure -> default()
    }

    /**
     * The flow is collected until viewModelScope is cancelled, which happens when the view model
     * is cleared.
     */
    fun <T> Flow<T>.launchInViewModelScope() = launchIn(viewModelScope)

    fun showMessage(@StringRes message: Int) { messageEvent.value = message }

    /**
     * The values are copied into a list, so a format id with 3 and "a" gives Pair(id, listOf(3,
     * "a")). Unlike handleError, which posts, both message setters assign value directly, so they
     * must run on the main thread.
     */
    fun showMessageWithFormat(@StringRes messageFormat: Int, vararg formatValue: Any) {
        messageWithFormatEvent.value = Pair(messageFormat, formatValue.toList())
    }

}
