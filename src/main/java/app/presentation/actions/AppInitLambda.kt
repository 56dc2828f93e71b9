/*
 * Runs one application start-up step per instance, chosen by an integer kind: app config,
 * Firebase, analytics listening, Koin dependency injection, or a connectivity check with
 * Crashlytics collection. The secondary constructor lets callers choose the step through the Type
 * enum instead of a raw number.
 */
package app.presentation.actions

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dev.core.di.coreModule
import com.u888.attachmentpicker.AttachmentPicker
import com.ixreren.vb68.data.BaseConfig
import com.ixreren.vb68.data.viewModelModule
import com.ixreren.vb68.presentation.MainApp
import com.ixreren.vb68.presentation.helper.AnalyticsHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

// kind selects which app start-up step runs
class AppInitLambda(private val app: MainApp, private val kind: Int) : () -> Unit {
    // MainApp names the steps; each Type runs the kind of its ordinal.
    enum class Type { WEB_CACHE, APP_SETTINGS, ON_CONFIGURATION_CHANGED, IMAGE_LOADER, NOTIFICATION_MESSAGE }

    /**
     * Type.IMAGE_LOADER has ordinal 3, so invoke starts Koin; reordering the enum changes which
     * step each constant runs.
     */
    constructor(app: MainApp, type: Type) : this(app, type.ordinal)

    override fun invoke() {
        // Any kind other than 0 to 3, including negative values, falls to the else branch.
        when (kind) {
            0 -> BaseConfig.init(app)
            1 -> FirebaseApp.initializeApp(app)
            2 -> AnalyticsHelper.listen(app)
            3 -> startKoin {
                androidContext(app)
                modules(viewModelModule, AttachmentPicker.module, coreModule)
            }
            else -> {
                app.checkInternet()
                FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = true
            }
        }
    }
}
