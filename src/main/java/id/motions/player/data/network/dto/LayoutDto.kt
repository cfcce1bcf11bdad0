/*
 * Groups section and interval settings; if either is missing from the input, it decodes to a
 * default-constructed instance.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class LayoutDto(
    val sections: LayoutSectionsDto = LayoutSectionsDto(),
    val intervals: LayoutIntervalsDto = LayoutIntervalsDto(),
)
