/*
 * Wraps a full-sync payload with its sync time and a message.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails without a data key, the only property that has no default.
 */
@Serializable
data class FullSyncResponse(
    val data: FullSyncData,
    @SerialName("synced_at") val syncedAt: String = "",
    val message: String = ""
)
