package oauth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The OAuth token response.
 */
@Serializable
data class AuthToken(
    @SerialName("access_token")
    val accessToken: String,
    @SerialName("refresh_token")
    val refreshToken: String? = null
)
