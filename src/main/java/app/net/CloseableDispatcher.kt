/*
 * Wraps a fixed-size coroutine thread pool as a dispatcher that can be shut down. Every dispatch
 * and dispatch check is delegated to a blocking-task view of the pool, capped at parallelism
 * threads. Closing is guarded by an atomic flag, so the pool is closed at most once.
 */
package app.net

import java.io.Closeable
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.scheduling.ExperimentalCoroutineDispatcher

internal class CloseableDispatcher constructor(
    parallelism: Int,
    dispatcherName: String
) : CoroutineDispatcher(), Closeable {
    @Volatile
    private var _closed = 0 // 0 -- open, 1 -- closed

    private val threadPool = ExperimentalCoroutineDispatcher(parallelism, parallelism, dispatcherName)
    private val dispatcher = threadPool.blocking(parallelism)

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        dispatcher.dispatch(context, block)
    }

    override fun isDispatchNeeded(context: CoroutineContext): Boolean = dispatcher.isDispatchNeeded(context)

    override fun close() {
        // Atomically flips the flag from 0 to 1, so repeated or concurrent close calls see 1 and
        // return without closing the pool again.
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
