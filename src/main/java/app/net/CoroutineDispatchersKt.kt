package app.net

import kotlinx.coroutines.f1_2
import kotlinx.coroutines.l0_2

/**
 * The result is also Closeable; closing it shuts its thread pool.
 */
internal fun f1_2.createDispatcher(parallelism: Int, dispatcherName: String): l0_2 = CloseableDispatcher(parallelism, dispatcherName)

internal fun doNothing() {}
