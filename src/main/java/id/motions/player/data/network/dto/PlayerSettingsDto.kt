/*
 * Serializable player settings grouping layout, visual and audio parts, with an optional second
 * layout.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys take these defaults, so friday_layout stays null when missing.
 */
@Serializable
data class PlayerSettingsDto(
    val layout: LayoutDto = LayoutDto(),
    val visual: VisualSettingsDto = VisualSettingsDto(),
    @SerialName("friday_layout") val fridayLayout: LayoutDto? = null,
    val audio: AudioSettingsDto = AudioSettingsDto()
)
