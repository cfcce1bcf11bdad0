package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One calendar event; times are wall-clock strings ("yyyy-MM-dd HH:mm:ss" or ISO with 'T').
 */
@Serializable
data class EventDto(
    val id: Int,
    val title: String,
    val description: String? = null,
    @SerialName("starts_at") val startsAt: String,
    @SerialName("ends_at") val endsAt: String? = null,
    val location: String? = null,
)
