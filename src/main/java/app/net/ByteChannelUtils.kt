/*
 * Wraps a ByteReadChannel so that a reader gets the same bytes while a listener hears the running
 * count. The copy is done by a writer coroutine through a buffer borrowed from a pool.
 */
package app.net

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.pool.ByteArrayPool
import io.ktor.utils.io.readAvailable
import io.ktor.utils.io.writer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.GlobalScope

// Copies this channel into a new one, reporting the bytes copied so far to the listener.
internal fun ByteReadChannel.observable(context: CoroutineContext, contentLength: Long?, listener: suspend (bytes: Long, totalBytes: Long) -> Unit): ByteReadChannel {
    val src = this

    return GlobalScope.writer(context, true) {
        var cur = 0L
        // -1 tells the listener that the total size is unknown.
        val total = contentLength ?: -1L
        val array = ByteArrayPool.borrow()

        try {
            while (!src.isClosedForRead) {
                // Each chunk is written in full before the listener hears the new total. With
                // chunks of 4096 and 100 bytes and a length of 4196, it hears (4096, 4196) and
                // then (4196, 4196).
                val rc = src.readAvailable(array)
                channel.writeFully(array, 0, rc)
                cur += rc
                listener(cur, total)
            }

            val cause = src.closedCause
            // Closing the copy with the source's cause passes a failed read on to whoever reads
            // the copy.
            channel.close(cause)

            // A successful empty copy never enters the loop, so report progress once here.
            if (cause == null && cur == 0L) {
                listener(cur, total)
            }
        } finally {
            // The borrowed array goes back to the pool even when the copy fails.
            ByteArrayPool.recycle(array)
        }
    }.channel
}
