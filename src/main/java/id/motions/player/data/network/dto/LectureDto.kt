/*
 * Holds one lecture decoded by kotlinx.serialization from snake_case JSON; start and end times
 * stay unparsed strings.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LectureDto(
    val id: Int,
    val title: String,
    @SerialName("speaker_name") val speakerName: String? = null,
    @SerialName("starts_at") val startsAt: String,
    @SerialName("ends_at") val endsAt: String,
    val location: String? = null,
)
