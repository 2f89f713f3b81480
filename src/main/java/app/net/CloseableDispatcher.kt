package app.net

import java.io.Closeable
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.l0_2
import kotlinx.coroutines.scheduling.c_2

internal class CloseableDispatcher constructor(
    parallelism: Int,
    dispatcherName: String
) : l0_2(), Closeable {
    /**
     * Changed only through CLOSED_UPDATER, which requires a volatile Int field.
     */
    @Volatile
    private var _closed = 0 // 0 -- open, 1 -- closed

    private val threadPool = c_2(parallelism, parallelism, dispatcherName)
    private val dispatcher = threadPool.d0(parallelism)

    override fun O(context: CoroutineContext, block: Runnable) {
        dispatcher.O(context, block)
    }

    override fun Y(context: CoroutineContext): Boolean = dispatcher.Y(context)

    override fun close() {
        // Only the first close shuts the pool; later or concurrent calls return at once.
        if (!CLOSED_UPDATER.compareAndSet(this, 0, 1)) {
            return
        }

        threadPool.close()
    }

    private companion object {
        private val CLOSED_UPDATER = AtomicIntegerFieldUpdater
            .newUpdater(CloseableDispatcher::class.java, CloseableDispatcher::_closed.name)
    }
}
