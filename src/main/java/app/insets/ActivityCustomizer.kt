package app.insets

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Only call the callback if [activity] is at least created right now
 *
 * Creates a [MaterialDialog] for [activity], binds it to [activity] and passes it to [customize].
 *
 * Returns null if [activity] is null or not yet created.
 */
fun createCustomized(
    activity: ComponentActivity?,
    customize: (MaterialDialog) -> Unit
): MaterialDialog? {
    if (activity != null) {
        val lifecycle = activity.lifecycle
        // INITIALIZED and DESTROYED are both below CREATED, so a destroyed activity also gets
        // null.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            return null
        }
        return MaterialDialog(activity).also {
            // Binding comes before the callback, so the callback receives a dialog that is already
            // bound.
            it.lifecycleOwner(activity)
            customize(it)
        }
    }
    return null
}
