/*
 * Registers a broadcast receiver at run time through ContextCompat, always with the exported flag,
 * so broadcasts sent by other apps or the system can reach it.
 */
package compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

object ReceiverRegistrar {
    /**
     * Exported, because the download-complete broadcast comes from the system's download provider.
     */
    fun register(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
    }
}
