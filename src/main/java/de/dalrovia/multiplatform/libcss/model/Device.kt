/*
 * Serializable device record that nests a whole Category and File values for logo and image, with
 * every field allowed to be null.
 */
package de.dalrovia.multiplatform.libcss.model

import kotlinx.serialization.Serializable

@Serializable
data class Device(
        val uid: Int?,
        val pid: Int?,
        val name: String?,
        val logo: File?,
        val image: File?,
        val description: String?,
        val build: String?,
        val approvalNumber: Int?,
        val archive: Boolean?,
        val category: Category?
)
