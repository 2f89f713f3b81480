/*
 * Serializable file record nested in Document, with a Long size; every field may be null.
 */
package de.dalrovia.multiplatform.libcss.model

import kotlinx.serialization.Serializable

@Serializable
data class File (
    val uid: Int?,
    val referenceUid: Int?,
    val name: String?,
    val title: String?,
    val description: String?,
    val mimeType: String?,
    val url: String?,
    val size: Long?
)
