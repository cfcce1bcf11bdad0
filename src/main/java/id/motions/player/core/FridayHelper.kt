/*
 * Decides whether an instant is Friday locally by shifting it by whole hours and reading the
 * weekday from a UTC calendar; the zone-name overload resolves an hour offset first.
 */
package id.motions.player.core

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object FridayHelper {
    fun isFriday(now: Date, utcOffsetHours: Int): Boolean {
        // Example: 23:00 UTC Thursday with offset 7 becomes 06:00 Friday.
        val local = Date(now.time + utcOffsetHours * 60 * 60 * 1000L)
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { time = local }
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY
    }

    fun isFriday(now: Date, timezone: String?, utcOffsetHours: Int): Boolean {
        // Zona tak dikenal jatuh ke "GMT"; saat itu pakai offset cadangan
        val zoneOffset = timezone?.takeIf { it.isNotBlank() }
            ?.let { zoneId ->
                val tz = TimeZone.getTimeZone(zoneId)
                (tz.id != "GMT" || zoneId.equals("GMT", ignoreCase = true))
                    .takeIf { ok -> ok }
                    ?.let { _ -> tz.rawOffset / (60 * 60 * 1000) }
            }
            ?: utcOffsetHours
        // A null or blank zone name also falls back to utcOffsetHours.
        return isFriday(now, zoneOffset)
    }
}
