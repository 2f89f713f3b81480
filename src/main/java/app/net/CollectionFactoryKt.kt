package app.net

import io.ktor.util.collections.b_2
import io.ktor.util.collections.c_2
import platform.PlatformFlags

internal fun <V : Any> createList(): MutableList<V> {
    // The flag is checked on every call, not cached.
    return if (PlatformFlags.Global.isConcurrent()) {
        b_2<V>()
    } else {
        ArrayList<V>()
    }
}

internal fun <K : Any, V> createMap(): MutableMap<K, V> {
    return if (PlatformFlags.Global.isConcurrent()) {
        c_2<K, V>()
    } else {
        // Keeps iteration in insertion order.
        LinkedHashMap<K, V>()
    }
}
