package id.motions.player.data.network.dto

import kotlinx.serialization.Serializable

/**
 * One entry of today's duty roster: who ([name]) does which duty ([role], e.g. Imam, Muadzin).
 */
@Serializable
data class DutyDto(
    val role: String,
    val name: String,
)
