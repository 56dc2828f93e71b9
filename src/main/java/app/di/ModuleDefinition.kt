/*
 * Each instance keeps a fixed index that picks what invoke returns: the FirebaseDatabase instance,
 * a new WebViewModel, or one of seven AES values from BaseConfig. The companion exposes one
 * instance per index, 0 through 8. AppModule casts each of them to the type it registers.
 */
package app.di

import com.dev.core.domain.repository.MainRepository
import com.google.firebase.database.FirebaseDatabase
import com.ixreren.vb68.data.BaseConfig
import com.ixreren.vb68.presentation.viewmodel.WebViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Koin definition bodies, chosen by index.
class ModuleDefinition(private val index: Int) :
    (Scope, ParametersHolder) -> Any {
  override fun invoke(
      scope: Scope,
      holder: ParametersHolder,
  ): Any =
      when (index) {
        0 -> FirebaseDatabase.getInstance()
        // MainRepository is resolved only when Koin runs this definition, so a loaded module must
        // declare it or the call throws.
        1 -> WebViewModel(scope.get<MainRepository>())
        2 -> BaseConfig.aesKey
        3 -> BaseConfig.aesIv
        4 -> BaseConfig.aesUrl
        5 -> BaseConfig.aesUrl1
        6 -> BaseConfig.aesUrl2
        7 -> BaseConfig.aesUrl3
        else -> BaseConfig.aesUrl4
      }

  companion object {
    val firebaseDatabaseDefinition: (Scope, ParametersHolder) -> Any = ModuleDefinition(0)
    val webViewModelDefinition: (Scope, ParametersHolder) -> Any = ModuleDefinition(1)
    val aesKeyDefinition: (Scope, ParametersHolder) -> Any = ModuleDefinition(2)
    val aesIvDefinition: (Scope, ParametersHolder) -> Any = ModuleDefinition(3)
    val aesUrlDefinition: (Scope, ParametersHolder) -> Any = ModuleDefinition(4)
    val aesUrl1Definition: (Scope, ParametersHolder) -> Any = ModuleDefinition(5)
    val aesUrl2Definition: (Scope, ParametersHolder) -> Any = ModuleDefinition(6)
    val aesUrl3Definition: (Scope, ParametersHolder) -> Any = ModuleDefinition(7)
    /**
     * Index 8 reaches BaseConfig.aesUrl4 through the else arm, and any other unlisted index would
     * too.
     */
    val aesUrl4Definition: (Scope, ParametersHolder) -> Any = ModuleDefinition(8)
  }
}
