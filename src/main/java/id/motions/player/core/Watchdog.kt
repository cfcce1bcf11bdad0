/*
 * Decides whether the last sync is too old by parsing its UTC timestamp and comparing its age with
 * a threshold; a missing, blank or unparseable timestamp always counts as stale.
 */
package id.motions.player.core

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object Watchdog {

    fun isStale(syncedAtIso: String?, nowMs: Long, thresholdMs: Long): Boolean {
        if (syncedAtIso.isNullOrBlank()) return true
        val syncedMs = parseIso(syncedAtIso) ?: return true
        return (nowMs - syncedMs) > thresholdMs
    }

    internal fun parseIso(isoStr: String): Long? {
        return try {
            // Every "Z" is removed and only the first 19 characters are kept, so fractional
            // seconds and any offset are dropped and the time is always read as UTC.
            val cleaned = isoStr.trim().replace("Z", "").take(19) // get YYYY-MM-DDTHH:mm:ss
            val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            fmt.timeZone = TimeZone.getTimeZone("UTC")
            fmt.parse(cleaned)?.time
        } catch (e: Exception) {
            null
        }
    }
}
