/*
 * Builds named coroutine dispatchers with a fixed parallelism, backed by CloseableDispatcher, and
 * holds a no-op function.
 */
package app.net

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The result is also Closeable; closing it shuts its thread pool.
 */
internal fun Dispatchers.createDispatcher(parallelism: Int, dispatcherName: String): CoroutineDispatcher = CloseableDispatcher(parallelism, dispatcherName)

internal fun doNothing() {}
