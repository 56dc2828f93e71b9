package app.di

import androidx.camera.core.impl.a_2
import com.dev.core.common.webview.DownloadWebView
import com.google.firebase.database.FirebaseDatabase
import com.ixreren.vb68.presentation.viewmodel.WebViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Definition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.core.registry.ScopeRegistry

// Registers the app's Koin definitions on the given module.
class AppModule : (Module) -> Unit {
  override fun invoke(module: Module) {
    // WebViewModel is a Factory, so every lookup builds a new instance, unlike the Singleton
    // definitions below.
    KoinDefinition(
        module,
        a_2.u(
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                WebViewModel::class,
                null,
                ModuleDefinition.webViewModelDefinition as Definition<WebViewModel>,
                Kind.Factory,
                emptyList(),
            ),
            module,
        ),
    )

    // Every AES value is registered as String, so its named qualifier is the only thing that tells
    // them apart. Callers must request the same name.
    run {
      val keyQualifier = named("key")
      // When the module is created at start, the definition is also queued for eager creation, so
      // BaseConfig.aesKey is read at startup rather than on first request.
      val keyDefinition =
          a_2.v(
              BeanDefinition(
                  ScopeRegistry.rootScopeQualifier,
                  String::class,
                  keyQualifier,
                  ModuleDefinition.aesKeyDefinition as Definition<String>,
                  Kind.Singleton,
                  emptyList(),
              ),
              module,
          ).also { if (module._createdAtStart) module.prepareForCreationAtStart(it) }

      KoinDefinition(module, keyDefinition)
    }

    run {
      val ivQualifier = named("iv")
      val ivDefinition =
          a_2.v(
              BeanDefinition(
                  ScopeRegistry.rootScopeQualifier,
                  String::class,
                  ivQualifier,
                  ModuleDefinition.aesIvDefinition as Definition<String>,
                  Kind.Singleton,
                  emptyList(),
              ),
              module,
          ).also { if (module._createdAtStart) module.prepareForCreationAtStart(it) }

      KoinDefinition(module, ivDefinition)
    }

    run {
      // The URL entries below repeat this pattern. Each qualifier must match its definition, as
      // url1 does with aesUrl1Definition, or callers silently receive another value.
      val urlQualifier = named("url")
      val urlDefinition =
          a_2.v(
              BeanDefinition(
                  ScopeRegistry.rootScopeQualifier,
                  String::class,
                  urlQualifier,
                  ModuleDefinition.aesUrlDefinition as Definition<String>,
                  Kind.Singleton,
                  emptyList(),
              ),
              module,
          ).also { if (module._createdAtStart) module.prepareForCreationAtStart(it) }

      KoinDefinition(module, urlDefinition)
    }

    run {
      val url1Qualifier = named("url1")
      val url1Definition =
          a_2.v(
              BeanDefinition(
                  ScopeRegistry.rootScopeQualifier,
                  String::class,
                  url1Qualifier,
                  ModuleDefinition.aesUrl1Definition as Definition<String>,
                  Kind.Singleton,
                  emptyList(),
              ),
              module,
          ).also { if (module._createdAtStart) module.prepareForCreationAtStart(it) }

      KoinDefinition(module, url1Definition)
    }

    run {
      val url2Qualifier = named("url2")
      val url2Definition =
          a_2.v(
              BeanDefinition(
                  ScopeRegistry.rootScopeQualifier,
                  String::class,
                  url2Qualifier,
                  ModuleDefinition.aesUrl2Definition as Definition<String>,
                  Kind.Singleton,
                  emptyList(),
              ),
              module,
          ).also { if (module._createdAtStart) module.prepareForCreationAtStart(it) }

      KoinDefinition(module, url2Definition)
    }

    run {
      val url3Qualifier = named("url3")
      val url3Definition =
          a_2.v(
              BeanDefinition(
                  ScopeRegistry.rootScopeQualifier,
                  String::class,
                  url3Qualifier,
                  ModuleDefinition.aesUrl3Definition as Definition<String>,
                  Kind.Singleton,
                  emptyList(),
              ),
              module,
          ).also { if (module._createdAtStart) module.prepareForCreationAtStart(it) }

      KoinDefinition(module, url3Definition)
    }

    run {
      val url4Qualifier = named("url4")
      val url4Definition =
          a_2.v(
              BeanDefinition(
                  ScopeRegistry.rootScopeQualifier,
                  String::class,
                  url4Qualifier,
                  ModuleDefinition.aesUrl4Definition as Definition<String>,
                  Kind.Singleton,
                  emptyList(),
              ),
              module,
          ).also { if (module._createdAtStart) module.prepareForCreationAtStart(it) }

      KoinDefinition(module, url4Definition)
    }

    run {
      // Singleton, so one DownloadWebView and the Context it captured are shared by all callers.
      val downloadDefinition =
          a_2.v(
              BeanDefinition(
                  ScopeRegistry.rootScopeQualifier,
                  DownloadWebView::class,
                  null,
                  DownloadWebViewFactory.instance,
                  Kind.Singleton,
                  emptyList(),
              ),
              module,
          ).also { if (module._createdAtStart) module.prepareForCreationAtStart(it) }

      KoinDefinition(module, downloadDefinition)
    }

    run {
      // Singleton, so Koin caches the default FirebaseDatabase instance after its first lookup.
      val firebaseDatabaseDefinition =
          a_2.v(
              BeanDefinition(
                  ScopeRegistry.rootScopeQualifier,
                  FirebaseDatabase::class,
                  null,
                  ModuleDefinition.firebaseDatabaseDefinition as Definition<FirebaseDatabase>,
                  Kind.Singleton,
                  emptyList(),
              ),
              module,
          ).also { if (module._createdAtStart) module.prepareForCreationAtStart(it) }

      KoinDefinition(module, firebaseDatabaseDefinition)
    }
  }

  companion object {
    val instance: (Module) -> Unit = AppModule()
  }
}
