/*
 * Serializable asset record; when decoding, only id and url are required, the rest have defaults.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AssetDto(
    val id: Int,
    val category: String = "",
    val url: String,
    val size: Long = 0L,
    val checksum: String? = null
)
