package app.net

import config.Config
import app.net.ConfigBuilder

/**
 * The block runs once on a fresh builder before build is called.
 */
internal inline fun buildConfig(block: (ConfigBuilder) -> Unit): Config {
    val builder = ConfigBuilder()
    block(builder)
    return builder.build()
}
