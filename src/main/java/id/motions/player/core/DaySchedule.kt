/*
 * Bundles one day's prayer rows with optional imsak, sunrise and timezone data.
 */
package id.motions.player.core

data class DaySchedule(
    val rows: List<PrayerRow>,
    val imsak: String?,
    val sunrise: String?,
    val timezoneLabel: String,
    val utcOffsetHours: Int
)
