package app.dialog

import com.afollestad.materialdialogs.MaterialDialog as ListScreenHost

fun ListScreenHost.onDismiss(
    callback: (ListScreenHost) -> Unit,
): ListScreenHost = apply {
    dismissListeners.add(callback)

    // Each call re-installs the listener, which then runs every callback added so far.
    setOnDismissListener {
        dismissListeners.invokeAll(this)
    }
}

fun List<(ListScreenHost) -> Unit>.invokeAll(
    dialog: ListScreenHost,
) {
    for (f in this) {
        f(dialog)
    }
}
