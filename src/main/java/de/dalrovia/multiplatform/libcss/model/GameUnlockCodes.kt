/*
 * Serializable unlock record whose snake_case JSON keys map to camelCase properties via
 * SerialName.
 */
package de.dalrovia.multiplatform.libcss.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GameUnlockCodes(
    @SerialName("registration_number")
    val registrationNumber: String?,
    @SerialName("updated_at")
    val updatedAt: String?,
    @SerialName("gamebundle_codes")
    val gameBundleCodes: List<GameBundleCode>?
)
