package de.dalrovia.android.libutil.lifecycle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * LifecycleObserver to register and unregister a BroadcastReceiver
 * as soon as the [onStart] and [onStop] lifecycle events occur.
 */
class BroadcastReceiverLifecycleObserver(
    private val receiver: BroadcastReceiver?,
    private val context: Context?,
    private val intentFilter: IntentFilter?,
    private val permission: String? = null
): LifecycleObserver {

    /**
     * Register the BroadcastReceiver.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // With a null context nothing is registered. The null scheduler runs onReceive on the main
        // thread.
        context?.registerReceiver(
            receiver,
            intentFilter,
            permission,
            null
        )
    }

    /**
     * Unregister the BroadcastReceiver.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Unregistering a receiver that was never registered throws, so a stop without a matching
        // start is ignored.
        try {
            context?.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // The receiver was not registered.
        }
    }
}
