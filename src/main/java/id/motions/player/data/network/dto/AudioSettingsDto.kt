/*
 * Serializable audio settings read from the adzan_muted, pre_adzan and volume keys.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode as not muted, a null pre-adzan value and volume 70.
 */
@Serializable
data class AudioSettingsDto(
    @SerialName("adzan_muted")
    val adzanMuted: Boolean = false,
    @SerialName("pre_adzan")
    val preAdzan: String? = null,
    val volume: Int = 70
)
