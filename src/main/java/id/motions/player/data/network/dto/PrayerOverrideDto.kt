package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Manual prayer times for one date ("yyyy-MM-dd"); each time is "HH:MM", and a null time keeps the
 * computed one.
 */
@Serializable
data class PrayerOverrideDto(
    @SerialName("override_date") val overrideDate: String,
    val fajr: String? = null,
    val sunrise: String? = null,
    val dhuhr: String? = null,
    val asr: String? = null,
    val maghrib: String? = null,
    val isha: String? = null,
) {
    /** The overridden "HH:MM" for [key] (fajr, sunrise, dhuhr, asr, maghrib, isha), or null. */
    fun timeFor(key: String): String? = when (key) {
        "fajr" -> fajr
        "sunrise" -> sunrise
        "dhuhr" -> dhuhr
        "asr" -> asr
        "maghrib" -> maghrib
        "isha" -> isha
        else -> null
    }
}
