/*
 * Application entry point that names the encrypted shared preferences store. On creation it runs
 * the start-image and image-URL setup, followed by the app initialization steps, each wrapped in
 * its own tryCatch call.
 */
package com.ixreren.vb68.presentation

import app.presentation.actions.AppInitLambda
import app.presentation.actions.SetImageUrlLambda
import app.presentation.actions.SetStartImageLambda
import com.dev.core.CoreApp
import com.ixreren.vb68.presentation.helper.tryCatch

class MainApp : CoreApp() {
    override val encryptedSharedPreferencesName: String
        get() = "88clbSharedPrefs"

    override fun onCreate() {
        super.onCreate()

        // The steps run in this order, starting after CoreApp's own onCreate.
        tryCatch(SetStartImageLambda)
        tryCatch(SetImageUrlLambda)
        tryCatch(AppInitLambda(this, AppInitLambda.Type.WEB_CACHE))
        tryCatch(AppInitLambda(this, AppInitLambda.Type.APP_SETTINGS))
        tryCatch(AppInitLambda(this, AppInitLambda.Type.ON_CONFIGURATION_CHANGED))

        tryCatch(AppInitLambda(this, AppInitLambda.Type.IMAGE_LOADER))

        tryCatch(AppInitLambda(this, AppInitLambda.Type.NOTIFICATION_MESSAGE))
    }
}
