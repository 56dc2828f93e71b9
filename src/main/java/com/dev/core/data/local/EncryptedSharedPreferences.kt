package com.dev.core.data.local

import android.content.Context
import android.content.SharedPreferences

/**
 * AppCache's store: SharedPreferences under CoreApp.encryptedSharedPreferencesName, set up by
 * init from CoreApp.onCreate.
 */
object EncryptedSharedPreferences {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context, name: String) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    fun getStringSet(key: String): Set<String>? = prefs.getStringSet(key, null)

    fun getLong(key: String, default: Long): Long = prefs.getLong(key, default)

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun saveString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun saveStringSet(key: String, value: HashSet<String>) = prefs.edit().putStringSet(key, value).apply()

    fun saveLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun saveBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun clear() = prefs.edit().clear().apply()
}
