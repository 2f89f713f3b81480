/*
 * Builds immutable ktor Headers from a block that fills a HeadersBuilder.
 */
package app.net

import io.ktor.http.Headers
import io.ktor.http.HeadersBuilder

/**
 * The block runs once on a fresh builder before build is called.
 */
internal inline fun buildHeaders(block: (HeadersBuilder) -> Unit): Headers {
    val builder = HeadersBuilder()
    block(builder)
    return builder.build()
}
