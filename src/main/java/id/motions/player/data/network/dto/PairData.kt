/*
 * Holds a pairing result: a token, its type and a device.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON key token_type maps to tokenType; every field is required.
 */
@Serializable
data class PairData(
    val token: String,
    @SerialName("token_type") val tokenType: String,
    val device: DeviceDto,
)
