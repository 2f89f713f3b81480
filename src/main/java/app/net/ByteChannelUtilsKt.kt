package app.net

import io.ktor.utils.io.h_2
import io.ktor.utils.io.j_2
import io.ktor.utils.io.o_2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.q1_2
import pool.BufferPools

// Copies this channel into a new one, reporting the bytes copied so far to the listener.
internal fun h_2.observable(context: CoroutineContext, contentLength: Long?, listener: suspend (bytes: Long, totalBytes: Long) -> Unit): h_2 {
    val src = this

    return o_2.b(q1_2.n, context, true) {
        var cur = 0L
        // -1 tells the listener that the total size is unknown.
        val total = contentLength ?: -1L
        val buffer = BufferPools.byteArrayPool()
        val array = buffer.borrow()

        try {
            while (!src.o()) {
                val rc = j_2.c(src, array)
                a().g(array, 0, rc)
                cur += rc
                listener(cur, total)
            }

            val cause = src.b()
            a().c(cause)

            // A successful empty copy never enters the loop, so report progress once here.
            if (cause == null && cur == 0L) {
                listener(cur, total)
            }
        } finally {
            // The borrowed array goes back to the pool even when the copy fails.
            buffer.recycle(array)
        }
    }.a()
}
