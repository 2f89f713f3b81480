/*
 * Serializable category record; every field, the logo File included, may be null.
 */
package de.dalrovia.multiplatform.libcss.model

import kotlinx.serialization.Serializable

@Serializable
data class Category(
        val uid: Int?,
        val pid: Int?,
        val name: String?,
        val logo: File?
)
