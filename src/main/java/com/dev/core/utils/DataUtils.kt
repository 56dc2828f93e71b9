package com.dev.core.utils

/**
 * The server's routing lists and bottom bar flag, set by MainRepository from the fetched config.
 */
object DataUtils {
    var linkOpenBrowser: List<String> = ArrayList()
    var linkOpenBrowserDetail: List<String> = ArrayList()
    var linkOpenTabAgent: List<String> = ArrayList()
    var linkOpenTabDetailAgent: List<String> = ArrayList()
    var linkOpenTabNoneAgent: List<String> = ArrayList()
    var linkOpenTabDetailNoneAgent: List<String> = ArrayList()

    var showBottom = true
}
