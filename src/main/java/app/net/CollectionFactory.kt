/*
 * Picks the collection type by platform: the concurrent ktor collections on native, and the plain
 * standard ones everywhere else.
 */
package app.net

import io.ktor.util.PlatformUtils
import io.ktor.util.collections.ConcurrentList
import io.ktor.util.collections.ConcurrentMap

/**
 * On JVM and Android this returns an ArrayList, which does no locking of its own.
 */
internal fun <V : Any> createList(): MutableList<V> {
    // The flag is checked on every call, not cached.
    return if (PlatformUtils.IS_NATIVE) {
        ConcurrentList<V>()
    } else {
        ArrayList<V>()
    }
}

internal fun <K : Any, V : Any> createMap(): MutableMap<K, V> {
    return if (PlatformUtils.IS_NATIVE) {
        ConcurrentMap<K, V>()
    } else {
        // Keeps iteration in insertion order.
        LinkedHashMap<K, V>()
    }
}
