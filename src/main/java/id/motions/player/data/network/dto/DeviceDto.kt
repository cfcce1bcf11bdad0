/*
 * Device record decoded from JSON; no field has a default, so all four are required, and device_id
 * fills deviceId.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceDto(
    val id: Int,
    val name: String,
    @SerialName("device_id") val deviceId: String,
    val status: String,
)
