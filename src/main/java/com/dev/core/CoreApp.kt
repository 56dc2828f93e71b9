package com.dev.core

import android.app.Application
import com.dev.core.data.local.AppCache
import com.dev.core.data.local.EncryptedSharedPreferences
import com.dev.core.utils.Ipv4All

abstract class CoreApp : Application() {
    abstract val encryptedSharedPreferencesName: String

    var startTime = 0L

    override fun onCreate() {
        super.onCreate()
        app = this
        startTime = System.currentTimeMillis()
        EncryptedSharedPreferences.init(this, encryptedSharedPreferencesName)
    }

    /**
     * A new device address means the cached config and the last good link may not work on this
     * network, so both are dropped and the next fetch races the config URLs again.
     */
    fun checkInternet() {
        if (AppCache.isIpChange(getIpv4Address())) {
            AppCache.saveLinkOld(null)
            AppCache.saveDataFetchCache(null)
        }
    }

    companion object {
        private lateinit var app: CoreApp

        fun getIpv4Address(): String = Ipv4All().getIPAddress(app)
    }
}
