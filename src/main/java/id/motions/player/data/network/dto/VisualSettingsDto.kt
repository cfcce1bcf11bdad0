/*
 * Serializable visual settings; every field has a default, so JSON missing any key still decodes.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VisualSettingsDto(
    @SerialName("logo_url")
    val logoUrl: String? = null,

    val theme: String? = null,
    val layout: String? = null,

    val backgrounds: Map<String, String?> = emptyMap()
)
