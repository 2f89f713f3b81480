package app.net

import content.Payload

internal object EmptyContent : Payload.WithoutBody() {
    private val contentLength: Long = 0L

    /**
     * Reports zero rather than null, so the length is known.
     */
    override fun length(): Long? = contentLength

    override fun toString(): String = "EmptyContent"
}
