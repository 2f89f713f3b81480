/*
 * Lets a MaterialDialog have several dismiss callbacks: each one is kept in dismissListeners, and
 * the dialog's single dismiss listener runs them all in the order they were added.
 */
package app.dialog

import com.afollestad.materialdialogs.MaterialDialog

fun MaterialDialog.onDismiss(
    callback: (MaterialDialog) -> Unit,
): MaterialDialog = apply {
    dismissListeners.add(callback)

    // Each call re-installs the listener, which then runs every callback added so far.
    setOnDismissListener {
        dismissListeners.invokeAll(this)
    }
}

fun List<(MaterialDialog) -> Unit>.invokeAll(
    dialog: MaterialDialog,
) {
    for (f in this) {
        f(dialog)
    }
}
