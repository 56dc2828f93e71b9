/*
 * Builds a DownloadWebView for Koin from the Context found in the calling scope. It passes along
 * the app name and the failure and success messages for saving an image, all read from string
 * resources. The ParametersHolder is not used.
 */
package app.di

import android.content.Context
import com.dev.core.common.webview.DownloadWebView
import com.ixreren.vb68.R
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class DownloadWebViewFactory :
    (Scope, ParametersHolder) -> DownloadWebView {
  override fun invoke(
      scope: Scope,
      holder: ParametersHolder,
  ): DownloadWebView {
    // A Context must be registered in the Koin graph, because Koin's get throws when no definition
    // is found.
    val context = scope.get<Context>()
    val appName = context.getString(R.string.app_name)
    val stringSaveImageFailure =
        context.getString(R.string.str_error_save_image)
    val stringSaveImageSuccess = context.getString(R.string.smg_success_image)
    return DownloadWebView(context, appName, stringSaveImageFailure, stringSaveImageSuccess)
  }

  companion object {
    val instance: (Scope, ParametersHolder) -> DownloadWebView = DownloadWebViewFactory()
  }
}
