/*
 * Holds app configuration: a Properties table filled from the config.properties asset by init, and
 * a set of string values that are each fetched from AesPropertyLookup once, on first read, then
 * cached. init must run before properties is read, or the table stays empty.
 */
package com.ixreren.vb68.data

import android.content.Context
import app.di.AesPropertyLookup
import java.io.IOException
import java.util.Properties

object BaseConfig {
    internal val properties = Properties()
    /**
     * Each lazy runs its lookup on the first get of the matching property. The cast throws
     * ClassCastException if the lookup returns something other than a String.
     */
    private val aesKeyLazy: Lazy<String> = lazy { AesPropertyLookup.keyLookup() as String }
    private val aesIvLazy: Lazy<String> = lazy { AesPropertyLookup.ivLookup() as String }
    private val aesUrlLazy: Lazy<String> = lazy { AesPropertyLookup.urlLookup() as String }
    private val aesUrl1Lazy: Lazy<String> = lazy { AesPropertyLookup.url1Lookup() as String }
    private val aesUrl2Lazy: Lazy<String> = lazy { AesPropertyLookup.url2Lookup() as String }
    private val aesUrl3Lazy: Lazy<String> = lazy { AesPropertyLookup.url3Lookup() as String }
    private val aesUrl4Lazy: Lazy<String> = lazy { AesPropertyLookup.url4Lookup() as String }

    val aesIv: String
        get() = aesIvLazy.value
    val aesKey: String
        get() = aesKeyLazy.value

    val aesUrl: String
        get() = aesUrlLazy.value

    val aesUrl1: String
        get() = aesUrl1Lazy.value

    val aesUrl2: String
        get() = aesUrl2Lazy.value

    val aesUrl3: String
        get() = aesUrl3Lazy.value

    val aesUrl4: String
        get() = aesUrl4Lazy.value

    fun init(context: Context) {
        try {
            // On IOException, such as a missing asset, the stack trace is printed and properties
            // is left as it was.
            context.assets.open("config.properties").use { properties.load(it) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
