/*
 * Computes a day's prayer schedule from coordinates, a calculation method, per-prayer minute
 * adjustments and optional per-date overrides using the adhan library, then formats each time as
 * "HH:MM" at a fixed whole-hour UTC offset. The offset comes from an explicit timezone id when one
 * resolves, otherwise from longitude bands. compute builds the DaySchedule and stores the offset
 * hours in it. Callers then pass those offset hours to nowToLocalMinutes and feed the result to
 * nextPrayer, so both sides read the clock at the same offset.
 */
package id.motions.player.core

import com.batoulapps.adhan.CalculationMethod
import com.batoulapps.adhan.CalculationParameters
import com.batoulapps.adhan.Coordinates
import com.batoulapps.adhan.Madhab
import com.batoulapps.adhan.PrayerTimes
import com.batoulapps.adhan.data.DateComponents
import id.motions.player.data.network.dto.PrayerOverrideDto
import id.motions.player.data.network.dto.PrayerSettingsDto
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Menghitung jadwal sholat dari lat/lng lokal.
 */
object PrayerEngine {

    // ── Timezone ──────────────────────────────────────────────────────────────

    private data class TzInfo(val offsetHours: Int, val label: String)

    /**
     * Longitude bands: below 115 gives +7, below 127 gives +8, anything else gives +9; e.g. 106.8
     * resolves to +7 "WIB".
     */
    private fun tzFromLongitude(lng: Double): TzInfo = when {
        lng < 115.0 -> TzInfo(7, "WIB")
        lng < 127.0 -> TzInfo(8, "WITA")
        else        -> TzInfo(9, "WIT")
    }

    private fun resolveTz(timezone: String?, lng: Double): TzInfo {
        if (!timezone.isNullOrBlank()) {
            val tz = TimeZone.getTimeZone(timezone)
            // TimeZone.getTimeZone returns GMT for unrecognised ids, so a GMT result is accepted
            // only when "GMT" itself was requested; anything else falls back to longitude.
            if (tz.id != "GMT" || timezone.equals("GMT", ignoreCase = true)) {
                // rawOffset ignores daylight saving, and integer division truncates fractional
                // offsets, e.g. +5:30 becomes 5 with the label "UTC+5".
                val offsetHours = tz.rawOffset / 3_600_000
                val label = when (offsetHours) {
                    7 -> "WIB"; 8 -> "WITA"; 9 -> "WIT"
                    else -> "UTC${if (offsetHours >= 0) "+$offsetHours" else "$offsetHours"}"
                }
                return TzInfo(offsetHours, label)
            }
        }
        return tzFromLongitude(lng)
    }

    // ── Method ────────────────────────────────────────────────────────────────

    private fun methodParams(method: String): CalculationParameters = when (method) {
        "MWL" -> CalculationMethod.MUSLIM_WORLD_LEAGUE.parameters
        "ISNA" -> CalculationMethod.NORTH_AMERICA.parameters
        "Makkah" -> CalculationMethod.UMM_AL_QURA.parameters
        "Egyptian" -> CalculationMethod.EGYPTIAN.parameters
        "Karachi" -> CalculationMethod.KARACHI.parameters
        "Tehran" -> CalculationMethod.OTHER.parameters.also { it.fajrAngle = 17.7; it.ishaAngle = 14.0 }
        "Jafari" -> CalculationMethod.OTHER.parameters.also { it.fajrAngle = 16.0; it.ishaAngle = 14.0 }
        else -> CalculationMethod.OTHER.parameters.also { it.fajrAngle = 20.0; it.ishaAngle = 18.0 }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun two(n: Int) = n.toString().padStart(2, '0')

    /**
     * A missing or non-numeric hour or minute part counts as 0.
     */
    fun addMinutes(hhmm: String, minutes: Int): String {
        val parts = hhmm.split(":")
        val h = parts[0].toIntOrNull() ?: 0
        val m = parts.getOrNull(1)?.toIntOrNull() ?: 0
        var total = h * 60 + m + minutes
        // The double modulo keeps negative totals in range: "00:10" minus 20 gives -10, which
        // becomes 1430, i.e. "23:50".
        total = ((total % 1440) + 1440) % 1440
        return "${two(total / 60)}:${two(total % 60)}"
    }

    /**
     * Unlike addMinutes there is no wrap, so "25:00" yields 1500.
     */
    fun parseMinutes(hhmm: String): Int {
        val parts = hhmm.split(":")
        return (parts[0].toIntOrNull() ?: 0) * 60 + (parts.getOrNull(1)?.toIntOrNull() ?: 0)
    }

    // ── Core compute ──────────────────────────────────────────────────────────

    private val PRAYER_ROWS = listOf(
        "fajr"    to "Subuh",
        "dhuhr"   to "Dzuhur",
        "asr"     to "Ashar",
        "maghrib" to "Maghrib",
        "isha"    to "Isya",
    )

    /**
     * Hitung jadwal sholat untuk [now] (default: sekarang).
     * Return null kalau lat/lng tidak tersedia.
     */
    fun compute(
        settings: PrayerSettingsDto,
        lat: Double?,
        lng: Double?,
        overrides: List<PrayerOverrideDto> = emptyList(),
        now: Date = Date(),
        timezone: String? = null,
    ): DaySchedule? {
        if (lat == null || lng == null) return null

        val tz = resolveTz(timezone, lng)
        // Shifting epoch millis by the offset and reading a UTC calendar yields local wall-clock
        // fields independent of the device timezone; e.g. 20:00 UTC at +7 reads as 03:00 on the
        // next day.
        val offsetMs = tz.offsetHours * 3_600_000L

        // Hitung tanggal lokal
        val localMs = now.time + offsetMs
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC")).also { it.timeInMillis = localMs }
        val year  = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH) + 1
        val day   = cal.get(Calendar.DAY_OF_MONTH)
        // Must match overrideDate exactly in yyyy-MM-dd form; when several overrides share a date,
        // find takes the first.
        val todayStr = "${year.toString().padStart(4, '0')}-${two(month)}-${two(day)}"

        val override = overrides.find { it.overrideDate == todayStr }

        // Bangun parameter
        val params = methodParams(settings.calculationMethod).also { p ->
            p.madhab = if (settings.asrJuristic == "hanafi") Madhab.HANAFI else Madhab.SHAFI
            // Keys missing from settings.adjustments mean a 0-minute adjustment.
            p.adjustments.fajr    = settings.adjustments["fajr"]    ?: 0
            p.adjustments.sunrise = settings.adjustments["sunrise"] ?: 0
            p.adjustments.dhuhr   = settings.adjustments["dhuhr"]   ?: 0
            p.adjustments.asr     = settings.adjustments["asr"]     ?: 0
            p.adjustments.maghrib = settings.adjustments["maghrib"] ?: 0
            p.adjustments.isha    = settings.adjustments["isha"]    ?: 0
        }

        val pt = PrayerTimes(
            Coordinates(lat, lng),
            DateComponents(year, month, day),
            params,
        )
        val base = mapOf(
            "fajr"    to pt.fajr,
            "sunrise" to pt.sunrise,
            "dhuhr"   to pt.dhuhr,
            "asr"     to pt.asr,
            "maghrib" to pt.maghrib,
            "isha"    to pt.isha,
        )

        // Applies the same offset shift as the date calculation, so times and date agree.
        fun fmt(d: Date): String {
            val lms = d.time + offsetMs
            val c = Calendar.getInstance(TimeZone.getTimeZone("UTC")).also { it.timeInMillis = lms }
            return "${two(c.get(Calendar.HOUR_OF_DAY))}:${two(c.get(Calendar.MINUTE))}"
        }

        fun timeOf(key: String): String {
            // An override replaces a time only where timeFor returns non-null; base[key] exists
            // for every key passed here, because all PRAYER_ROWS keys and "sunrise" are in base.
            override?.let { ov -> return ov.timeFor(key) ?: fmt(base[key]!!) }
            return fmt(base[key]!!)
        }

        val rows = PRAYER_ROWS.map { (key, label) ->
            val adzan = timeOf(key)
            // An interval of 0 or less means no iqamah; e.g. adzan "04:35" with 10 gives "04:45".
            val iqamahInterval = settings.iqamaIntervals[key] ?: 0
            PrayerRow(
                key   = key,
                label = label,
                adzan = adzan,
                iqamah = if (iqamahInterval > 0) addMinutes(adzan, iqamahInterval) else null,
            )
        }

        val imsak = if (settings.imsakEnabled) {
            // Imsak starts from the possibly overridden fajr time and wraps past midnight through
            // addMinutes.
            addMinutes(timeOf("fajr"), -settings.imsakOffset)
        } else null

        val syuruq = if (settings.syuruqEnabled) timeOf("sunrise") else null

        return DaySchedule(rows, imsak, syuruq, tz.label, tz.offsetHours)
    }

    /**
     * Hitung next prayer dari jadwal hari ini.
     * @param nowMins menit sejak midnight (waktu lokal)
     */
    fun nextPrayer(schedule: DaySchedule, nowMins: Int): NextPrayer? {
        // Relies on rows being in chronological order; an adzan exactly at nowMins counts as
        // already passed.
        for (row in schedule.rows) {
            val m = parseMinutes(row.adzan)
            if (m > nowMins) {
                return NextPrayer(row.label, m, (m - nowMins).toDuration(DurationUnit.MINUTES))
            }
        }
        // Semua sudah lewat → Fajr besok
        val fajrRow = schedule.rows.firstOrNull { it.key == "fajr" } ?: return null
        // E.g. now 20:00 (1200) and fajr "04:30" (270): 1440 - 1200 + 270 = 510 minutes.
        val tomorrowMins = 1440 - nowMins + parseMinutes(fajrRow.adzan)
        return NextPrayer(fajrRow.label, parseMinutes(fajrRow.adzan), tomorrowMins.toDuration(DurationUnit.MINUTES))
    }

    /** Konversi [now] ke menit sejak midnight sesuai timezone ([utcOffsetHours]). */
    fun nowToLocalMinutes(now: Date, utcOffsetHours: Int): Int {
        // Uses the same shift-then-read-UTC technique as compute; pass the schedule's offset hours
        // so the comparison in nextPrayer lines up.
        val offsetMs = utcOffsetHours * 3_600_000L
        val localMs  = now.time + offsetMs
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC")).also { it.timeInMillis = localMs }
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)
    }

    /** Konversi [now] ke detik sejak midnight sesuai timezone. */
    fun nowToLocalSeconds(now: Date, utcOffsetHours: Int): Int {
        // Same shift as nowToLocalMinutes, with seconds included.
        val offsetMs = utcOffsetHours * 3_600_000L
        val localMs  = now.time + offsetMs
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC")).also { it.timeInMillis = localMs }
        return c.get(Calendar.HOUR_OF_DAY) * 3600 +
               c.get(Calendar.MINUTE) * 60 +
               c.get(Calendar.SECOND)
    }
}
