/*
 * Fills a Koin module with the app's dependencies: a WebViewModel, seven AES strings told apart by
 * name qualifiers, a DownloadWebView and a FirebaseDatabase. Each ModuleDefinition function
 * returns Any, so it is cast to the typed Definition that Koin expects, and the suppression hides
 * those unchecked casts.
 */
package app.di

import com.dev.core.common.webview.DownloadWebView
import com.google.firebase.database.FirebaseDatabase
import com.ixreren.vb68.presentation.viewmodel.WebViewModel
import org.koin.core.definition.Definition
import org.koin.core.module.Module
import org.koin.core.qualifier.named

// Registers the app's Koin definitions on the given module.
@Suppress("UNCHECKED_CAST")
class AppModule : (Module) -> Unit {
  override fun invoke(module: Module) {
    // A factory gives each injection a new WebViewModel. The single entries below are built once
    // per Koin container and then reused.
    module.factory(definition = ModuleDefinition.webViewModelDefinition as Definition<WebViewModel>)

    // All seven values share the String type, so only these qualifier names let consumers pick
    // one. Renaming a qualifier means changing every injection site that uses it.
    module.single(named("key"), definition = ModuleDefinition.aesKeyDefinition as Definition<String>)
    module.single(named("iv"), definition = ModuleDefinition.aesIvDefinition as Definition<String>)

    module.single(named("url"), definition = ModuleDefinition.aesUrlDefinition as Definition<String>)
    module.single(named("url1"), definition = ModuleDefinition.aesUrl1Definition as Definition<String>)
    module.single(named("url2"), definition = ModuleDefinition.aesUrl2Definition as Definition<String>)
    module.single(named("url3"), definition = ModuleDefinition.aesUrl3Definition as Definition<String>)
    module.single(named("url4"), definition = ModuleDefinition.aesUrl4Definition as Definition<String>)

    // This factory is already typed as returning DownloadWebView, so it needs no cast.
    module.single<DownloadWebView>(definition = DownloadWebViewFactory.instance)

    module.single(definition = ModuleDefinition.firebaseDatabaseDefinition as Definition<FirebaseDatabase>)
  }

  companion object {
    val instance: (Module) -> Unit = AppModule()
  }
}
