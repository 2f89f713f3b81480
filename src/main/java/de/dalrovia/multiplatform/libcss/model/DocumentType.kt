/*
 * Serializable record for a Document's type; all three fields may be null.
 */
package de.dalrovia.multiplatform.libcss.model

import kotlinx.serialization.Serializable

@Serializable
data class DocumentType (
    val uid: Int?,
    val pid: Int?,
    val title: String?
)
