/*
 * Carries integer intervals for each layout decoded with kotlinx.serialization, using each default
 * when its key is absent.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only imageGallery maps to a different JSON key, image_gallery.
 */
@Serializable
data class LayoutIntervalsDto(
    val main: Int = 30,
    @SerialName("image_gallery") val imageGallery: Int = 15,
    val lectures: Int = 20,
    val transactions: Int = 20,
    val video: Int = 30,
    val campaign: Int = 20,
)
