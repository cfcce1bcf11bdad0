/*
 * Decodes which layout sections are switched on, with absent keys taking the defaults shown and
 * imageGallery read from the image_gallery key.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only main defaults to true, while absent announcements and events stay null rather than false.
 */
@Serializable
data class LayoutSectionsDto(
    val main: Boolean = true,
    @SerialName("image_gallery") val imageGallery: Boolean = false,
    val lectures: Boolean = false,
    val transactions: Boolean = false,
    val video: Boolean = false,
    val campaign: Boolean = false,
    val announcements: Boolean? = null,
    val events: Boolean? = null
)
