package retry

/**
 * How often a failed request is tried again.
 */
enum class RetryPolicy {
    /** Each request is tried once. */
    NONE
}
