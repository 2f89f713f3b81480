package app.net

import io.ktor.http.Headers as Config
import io.ktor.http.HeadersBuilder as ConfigBuilder

/**
 * The block runs once on a fresh builder before build is called.
 */
internal inline fun buildConfig(block: (ConfigBuilder) -> Unit): Config {
    val builder = ConfigBuilder()
    block(builder)
    return builder.build()
}
