/*
 * Holds a mosque record decoded with kotlinx.serialization.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.Serializable

/**
 * Only id and name are required; the other fields fall back to their defaults when absent.
 */
@Serializable
data class MosqueDto(
    val id: Int,
    val name: String,
    val slug: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val timezone: String? = null,
)
