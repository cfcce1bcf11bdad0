/*
 * Serializable request body for pairing by code; deviceId is sent under the key device_id, and
 * name may be left null.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PairRequest(
    val code: String,
    @SerialName("device_id") val deviceId: String,
    val name: String? = null,
)
