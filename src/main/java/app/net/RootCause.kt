package app.net

import java.util.concurrent.CancellationException

// Unwraps nested cancellations down to the first cause that is not one.
internal fun Throwable.rootCause(): Throwable {
    var current: Throwable? = this

    while (current is CancellationException) {
        // A cancellation that is its own cause would loop forever; return the original.
        if (current == current.cause) return this
        current = current.cause
    }

    return current ?: this
}
