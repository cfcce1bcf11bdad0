/*
 * Decoded delta sync reply; since every field has a default, the JSON may omit any of them, which
 * leaves data null.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeltaSyncResponse(
    val data: FullSyncData? = null,
    val unchanged: Boolean = false,
    @SerialName("synced_at") val syncedAt: String = "",
    val message: String = "",
)
