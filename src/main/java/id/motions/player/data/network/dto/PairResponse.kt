/*
 * Serializable response holding data and message; neither has a default, so decoding fails if
 * either key is absent.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PairResponse(
    val data: PairData,
    val message: String,
)
