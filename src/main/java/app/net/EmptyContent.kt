/*
 * Request body with no content, whose length is reported as zero bytes.
 */
package app.net

import io.ktor.http.content.OutgoingContent

internal object EmptyContent : OutgoingContent.NoContent() {
    override val contentLength: Long = 0L

    override fun toString(): String = "EmptyContent"
}
