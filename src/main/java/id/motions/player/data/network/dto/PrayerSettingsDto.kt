/*
 * Holds prayer-time settings read from JSON through kotlinx.serialization, with each snake_case
 * key mapped to a camelCase property. Every property has a default, so a missing key takes the
 * value shown here.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because every parameter has a default, an empty JSON object still decodes. Both maps are empty
 * when their keys are absent, and the two Friday fields stay null unless the JSON supplies them.
 */
@Serializable
data class PrayerSettingsDto(
    @SerialName("calculation_method") val calculationMethod: String = "Kemenag",
    @SerialName("asr_juristic") val asrJuristic: String = "standard",
    @SerialName("adjustments") val adjustments: Map<String, Int> = emptyMap(),
    @SerialName("imsak_enabled") val imsakEnabled: Boolean = false,
    @SerialName("imsak_offset") val imsakOffset: Int = 10,
    @SerialName("syuruq_enabled") val syuruqEnabled: Boolean = false,
    @SerialName("iqama_intervals") val iqamaIntervals: Map<String, Int> = emptyMap(),
    @SerialName("before_adzan_countdown") val beforeAdzanCountdown: Int = 10,
    @SerialName("prayer_silent_duration") val prayerSilentDuration: Int = 15,
    @SerialName("friday_first_adzan_offset") val fridayFirstAdzanOffset: Int? = null,
    @SerialName("friday_khutbah_start") val fridayKhutbahStart: String? = null,
)
