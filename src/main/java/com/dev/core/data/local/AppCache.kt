/*
 * Keeps the app's flags, last IP, last link, login time and fetched data in
 * EncryptedSharedPreferences. Reads are synchronous, but each setter queues its write on ioScope
 * and returns at once, so a read right after a set can still return the earlier value. Both scopes
 * share one job, and cancelling it through clear() stops all later writes.
 */
package com.dev.core.data.local

import com.dev.core.domain.models.FetchModel
import com.google.gson.Gson
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object AppCache {
    private const val IP_START_ALL = "IP_START_ALL"
    private const val VPN_START_ALL = "VPN_START_ALL"
    private const val DNS_START_ALL = "DNS_START_ALL"
    private const val NOTIFICATION_START_ALL = "NOTIFICATION_START_ALL"
    private const val UPDATE_APP_ALL = "UPDATE_APP_ALL"
    private const val APP_FETCH_DATA_CACHE = "APP_FETCH_DATA_CACHE"
    private const val APP_LINK_DATA_CHECK_CACHE = "APP_LINK_DATA_CHECK_CACHE"
    private const val APP_LOGIN_OLD = "APP_LOGIN_OLD"
    private const val LINK_SUCCESS_OLD = "LINK_SUCCESS_OLD"

    /**
     * Parent of both scopes, so cancelling it cancels every pending and future launch from this
     * object.
     */
    private val job: CompletableJob = Job()
    private val ioContext: CoroutineContext = job + Dispatchers.IO
    private val uiContext: CoroutineContext = job + Dispatchers.Main
    private val ioScope = CoroutineScope(ioContext)
    private val uiScope = CoroutineScope(uiContext)


    /**
     * Held in memory only; no method here reads or writes it, and clearCache does not reset it.
     */
    var dataCache: FetchModel? = null


    /**
     * Separate from dataCache; when nothing is stored, the key yields null and Gson returns null
     * for a null string.
     */
    fun dataFetchCache(): FetchModel? {
        val json = EncryptedSharedPreferences.getString(APP_FETCH_DATA_CACHE, null)
        return Gson().fromJson(json, FetchModel::class.java)
    }

    /**
     * The list comes back in set order, without duplicates, because saveArrayList stores it as a
     * HashSet.
     */
    fun getArrayList(): ArrayList<String>? {
        val jsonSet = EncryptedSharedPreferences.getStringSet(APP_LINK_DATA_CHECK_CACHE)
        return if (jsonSet != null) ArrayList(jsonSet) else null
    }

    fun getIp(): String? {
        return EncryptedSharedPreferences.getString(IP_START_ALL, "")
    }

    fun getLinkOld(): String? {
        return EncryptedSharedPreferences.getString(LINK_SUCCESS_OLD, null)
    }

    /**
     * Returns -1 until saveTimeLogin has run once.
     */
    fun getTimeLoginOld(): Long {
        return EncryptedSharedPreferences.getLong(APP_LOGIN_OLD, -1L)
    }

    fun isCancelUpdate(): Boolean {
        return EncryptedSharedPreferences.getBoolean(UPDATE_APP_ALL, false)
    }

    /**
     * An empty stored value means no IP has been seen yet, so the first call records ip and
     * returns false. If A is stored, then a call with A returns false, and a call with B queues B
     * and returns true.
     */
    fun isIpChange(ip: String): Boolean {
        val localIp = getIp()
        if (localIp == "") {
            setIp(ip)
            return false
        }

        return if (ip != localIp) {
            setIp(ip)
            true
        } else {
            false
        }
    }

    fun isStartDns(): Boolean {
        return EncryptedSharedPreferences.getBoolean(DNS_START_ALL, false)
    }

    fun isStartNotification(): Boolean {
        return EncryptedSharedPreferences.getBoolean(NOTIFICATION_START_ALL, false)
    }

    fun isStartVPN(): Boolean {
        return EncryptedSharedPreferences.getBoolean(VPN_START_ALL, false)
    }

    /**
     * Example: ["a", "b", "a"] is stored as two entries, and their order is not kept.
     */
    fun saveArrayList(data: ArrayList<String>) {
        ioScope.launch { EncryptedSharedPreferences.saveStringSet(APP_LINK_DATA_CHECK_CACHE, data.toHashSet()) }
    }

    fun saveDataFetchCache(data: FetchModel?) {
        ioScope.launch {
            val json = Gson().toJson(data)
            EncryptedSharedPreferences.saveString(APP_FETCH_DATA_CACHE, json)
        }
    }

    fun saveLinkOld(data: String?) {
        ioScope.launch { EncryptedSharedPreferences.saveString(LINK_SUCCESS_OLD, data) }
    }

    /**
     * Stores wall-clock milliseconds at the time the coroutine runs, not when this method is
     * called.
     */
    fun saveTimeLogin() {
        ioScope.launch { EncryptedSharedPreferences.saveLong(APP_LOGIN_OLD, System.currentTimeMillis()) }
    }

    fun setCancelUpdate(isCancel: Boolean) {
        ioScope.launch { EncryptedSharedPreferences.saveBoolean(UPDATE_APP_ALL, isCancel) }
    }

    fun setDns(isBack: Boolean) {
        ioScope.launch { EncryptedSharedPreferences.saveBoolean(DNS_START_ALL, isBack) }
    }

    fun setIp(ip: String) {
        ioScope.launch { EncryptedSharedPreferences.saveString(IP_START_ALL, ip) }
    }

    fun setNotificationMain(isNotif: Boolean) {
        ioScope.launch { EncryptedSharedPreferences.saveBoolean(NOTIFICATION_START_ALL, isNotif) }
    }

    fun setVPN(isRemote: Boolean) {
        ioScope.launch { EncryptedSharedPreferences.saveBoolean(VPN_START_ALL, isRemote) }
    }

    /**
     * After this, every set and save call launches into a cancelled job and writes nothing. Reads
     * still work.
     */
    fun clear() {
        job.cancel()
    }

    fun clearCache() {
        EncryptedSharedPreferences.clear()
    }
}
