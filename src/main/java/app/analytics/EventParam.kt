/*
 * Parameter keys for analytics events; each value is the Bundle key used.
 */
package app.analytics

internal enum class EventParam(val value: String) {
    CODE_LOCATION(value = "code_location"),
    HINT(value = "hint"),
}
