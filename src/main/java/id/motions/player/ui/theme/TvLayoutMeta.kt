/*
 * Holds one TV layout's stored id, display name and description.
 */
package id.motions.player.ui.theme

data class TvLayoutMeta(val id: String, val name: String, val description: String)
