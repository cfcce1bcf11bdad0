/*
 * Decodes an API error body and picks a single message to show the user.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorResponse(
    val message: String = "",
    val errors: Map<String, List<String>> = emptyMap(),
) {
    /**
     * Tries the first "code" entry, then only the first field's list; if that list is empty, it
     * uses message, or a fixed default when message is blank.
     */
    fun firstErrorMessage(): String {
        errors["code"]?.firstOrNull()?.let { return it }
        errors.values.firstOrNull()?.firstOrNull()?.let { return it }
        return message.ifBlank { "Terjadi kesalahan." }
    }
}
