/*
 * Fetches the URL from the repository on the IO dispatcher and publishes it to urlState; a null
 * result instead sets urlErrorState and records a screen view, passing the view model's tag as
 * both arguments.
 */
package app.webview.tasks

import com.dev.core.utils.d
import com.ixreren.vb68.presentation.helper.AnalyticsHelper
import com.ixreren.vb68.presentation.viewmodel.WebViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadUrlTask(
    private val viewModel: WebViewModel,
) {
    suspend fun run() {
        val res = withContext(Dispatchers.IO) { viewModel.repository.fetchUrl() }
        if (res != null) {
            d("WebViewModel", "loadUrl: $res")
            viewModel.urlState.value = res
        } else {
            d("WebViewModel", "ALL_LINK_ERROR")
            viewModel.urlErrorState.value = true
            AnalyticsHelper.trackScreen(viewModel.tag, viewModel.tag)
        }
    }
}
