/*
 * Describes one campaign as decoded from JSON by kotlinx.serialization, mapping snake_case keys
 * onto Kotlin properties.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and title must be present; any other absent key takes its default, so a missing status
 * decodes as "active".
 */
@Serializable
data class CampaignDto(
    val id: Int,
    val title: String,
    val slug: String = "",
    val description: String? = null,
    @SerialName("target_amount") val targetAmount: Long = 0,
    val collected: Long = 0,
    val percent: Int = 0,
    val supporters: Int = 0,
    @SerialName("starts_at") val startsAt: String? = null,
    val deadline: String? = null,
    val status: String = "active",
    @SerialName("cover_url") val coverUrl: String? = null,
)
