/*
 * Holds one marquee message decoded from JSON; a missing priority becomes 0 and a missing
 * is_active becomes true.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MarqueeDto(
    val id: Int,
    val text: String,
    val priority: Int = 0,
    @SerialName("is_active") val isActive: Boolean = true,
)
