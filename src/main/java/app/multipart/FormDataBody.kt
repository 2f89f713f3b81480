/*
 * Encodes the form parameters once, at construction, as URL-encoded UTF-8 bytes and sends them as
 * an HTTP body whose length and content type match those bytes.
 */
package app.multipart

import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.formUrlEncode
import io.ktor.http.withCharset
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.core.toByteArray

/**
 * A custom form data body, URL-encoded as UTF-8
 */
class FormDataBody(private val formData: Parameters) : OutgoingContent.ByteArrayContent() {
    private val content: ByteArray = formData.formUrlEncode().toByteArray(Charsets.UTF_8)

    /**
     * Returns the same array on every call rather than encoding again.
     */
    override fun bytes(): ByteArray {
        return content
    }

    /**
     * Taken from the encoded byte count, so it matches what bytes() returns.
     */
    override val contentLength: Long = content.size.toLong()

    override val contentType: ContentType =
        ContentType.Application.FormUrlEncoded.withCharset(
            Charsets.UTF_8
        )
}
