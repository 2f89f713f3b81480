package model

import kotlinx.serialization.Serializable

/**
 * The error body of the CSS API, such as {"code": "invalid_grant"}.
 */
@Serializable
data class BasicError(val code: String)
