/*
 * Serializable fund record from network data; only name must be present, since type and balance
 * have defaults.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class FundSummaryDto(
    val name: String,
    val type: String = "",
    val balance: Long = 0,
)
