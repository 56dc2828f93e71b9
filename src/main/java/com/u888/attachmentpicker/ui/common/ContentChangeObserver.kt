/*
 * Relays content resolver changes to a list of callbacks. register subscribes this observer for a
 * Uri and its descendants, onChange runs every callback on the main thread, and dispose clears the
 * callbacks, cancels any pending run and unregisters.
 */
package com.u888.attachmentpicker.ui.common

import android.content.ContentResolver
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class ContentChangeObserver(
    open val contentResolver: ContentResolver,
    handler: Handler = Handler(Looper.getMainLooper())
) : ContentObserver(handler) {

    private val observers = ArrayList<() -> Unit>()
    private var syncJob: Job? = null

    fun observe(observer: () -> Unit) {
        observers.add(observer)
    }

    /**
     * Removes the first equal entry, so callers must pass the same function instance given to
     * observe.
     */
    fun removeObserver(observer: () -> Unit) {
        observers.remove(observer)
    }

    fun register(uri: Uri) =
        contentResolver.registerContentObserver(uri, true, this)

    fun dispose() {
        observers.clear()
        syncJob?.cancel()
        syncJob = null
        contentResolver.unregisterContentObserver(this)
    }

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        // For example, three changes that arrive before the dispatched job starts leave only the
        // last job, so the callbacks run once.
        syncJob?.cancel()
        // Notify the observers on the main thread, replacing any pending run
        syncJob = CoroutineScope(Dispatchers.Main).launch {
            observers.forEach { it() }
        }
    }

}
