package com.ixreren.vb68.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.webview.tasks.CheckInternetFlow
import app.webview.tasks.LoadUrlTask
import com.dev.core.domain.repository.MainRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class WebViewModel(val repository: MainRepository) : ViewModel() {
    val tag = "WebViewModel"
    var skipLoadUrl = false

    // LiveData without a start value: nothing is delivered before the first fetch, and a
    // repeated error is delivered again.
    val urlState = MutableLiveData<String>()
    val urlErrorState = MutableLiveData<Boolean>()
    val internetState = MutableLiveData<Boolean>()

    val urlLiveData: LiveData<String> = urlState
    val allUrlError: LiveData<Boolean> = urlErrorState
    val errorInternet: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(internetState) { if (!it) value = it }
    }

    val urlFlow = urlState.asFlow()
    val urlErrorFlow = urlErrorState.asFlow()
    val urlCheckFlow = MutableSharedFlow<String>()

    fun loadUrl() {
        viewModelScope.launch { LoadUrlTask(this@WebViewModel).run() }
    }

    fun checkInternet() {
        viewModelScope.launch { CheckInternetFlow(this@WebViewModel).run() }
    }

    suspend fun checkUrlActive(url: String) = repository.checkUrlActive(url)
}
