/*
 * Lists authentication analytics events, each with the event name string sent to Firebase
 * Analytics.
 */
package app.analytics

internal enum class AuthEvent(val value: String) {
    GET_AUTH_TOKEN_PROGRESS(value = "get_auth_token_progress")
}
