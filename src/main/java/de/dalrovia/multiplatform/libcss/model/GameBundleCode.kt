/*
 * Serializable pair of a bundle name and its code; both may be null.
 */
package de.dalrovia.multiplatform.libcss.model

import kotlinx.serialization.Serializable

@Serializable
data class GameBundleCode(
    val name: String?,
    val code: String?
)
