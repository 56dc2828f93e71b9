/*
 * Runs the repository's internet check on the IO dispatcher, publishes the result to internetState
 * and, on success, loads the URL unless skipLoadUrl is set.
 */
package app.webview.tasks

import com.dev.core.utils.d
import com.ixreren.vb68.presentation.viewmodel.WebViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CheckInternetFlow(
    private val viewModel: WebViewModel,
) {
    suspend fun run() {
        val checkUrl = withContext(Dispatchers.IO) { viewModel.repository.checkInternet() }
        d("WebViewModel", "checkInternet: $checkUrl")
        if (checkUrl != null) {
            viewModel.internetState.value = true
            if (!viewModel.skipLoadUrl) viewModel.loadUrl()
        } else {
            viewModel.internetState.value = false
        }
        // Reset after every check, so a skip applies to one run only.
        viewModel.skipLoadUrl = false
    }
}
