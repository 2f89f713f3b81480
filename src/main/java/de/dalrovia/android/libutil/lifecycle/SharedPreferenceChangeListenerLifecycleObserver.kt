package de.dalrovia.android.libutil.lifecycle

import android.content.SharedPreferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * LifecycleObserver to register and unregister a
 * OnSharedPreferenceChangeListener as soon as the [onResume]
 * and [onPause] lifecycle events occur.
 */
class SharedPreferenceChangeListenerLifecycleObserver(
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener,
    private val preferences: SharedPreferences
): LifecycleObserver {

    /**
     * Register the Listener.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Changes are only delivered between resume and pause.
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Unregister the Listener.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Changes made while paused are not reported and are not replayed on the next resume.
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
