/*
 * Serializable document record that nests a DocumentType, a File, and Category and Device lists;
 * every field accepts null.
 */
package de.dalrovia.multiplatform.libcss.model

import kotlinx.serialization.Serializable

@Serializable
data class Document (
    val uid: Int?,
    val pid: Int?,
    val title: String?,
    val archive: Boolean?,
    val content: String?,
    val createdAt: String?,
    val updatedAt: String?,
    val type: DocumentType?,
    val file: File?,
    val categories: List<Category>?,
    val devices: List<Device>?
)
