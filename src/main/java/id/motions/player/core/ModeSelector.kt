package id.motions.player.core

import kotlin.ranges.coerceIn

object ModeSelector {

    /**
     * @param nowSecs              current time of day in seconds (0..86399)
     * @param beforeAdzanCountdown minutes before adzan to trigger BeforeAdzan mode
     * @param prayerSilentDuration minutes to keep prayerSilent after iqamah
     */
    fun select(
        schedule: DaySchedule,
        nowSecs: Int,
        beforeAdzanCountdown: Int,
        prayerSilentDuration: Int,
    ): ActiveMode {
        data class Candidate(val label: String, val remaining: Int)

        // Countdown is clamped to 0..60 minutes, so windowStart is never below -3600 and a window
        // wraps past midnight at most once.
        val beforeAdzanSecs = beforeAdzanCountdown.coerceIn(0, 60) * 60
        val silentSecs = prayerSilentDuration * 60

        // 1) Iqamah / Prayer-silent — strict priority. Wins even while ANY other prayer is in BeforeAdzan.
        for (row in schedule.rows) {
            val adzan = PrayerEngine.parseMinutes(row.adzan) * 60
            val iqamahTxt = row.iqamah ?: continue
            val iqamah = PrayerEngine.parseMinutes(iqamahTxt) * 60
            // The iqamah check runs before any BeforeAdzan check, so a prayer between adzan and
            // iqamah wins over another prayer's countdown. Rows without iqamah never enter Iqama
            // or PrayerSilent.
            if (nowSecs in adzan until iqamah) {
                return ActiveMode.Iqama(row.label, iqamah - nowSecs)
            }
            if (nowSecs in iqamah until (iqamah + silentSecs)) {
                return ActiveMode.PrayerSilent(row.label, iqamah + silentSecs - nowSecs)
            }
        }

        // 2) BeforeAdzan — closest upcoming adzan within beforeAdzanSecs wall-clock window.
        //    Supports overnight wrap.
        var best: Candidate? = null
        for (row in schedule.rows) {
            val adzan = PrayerEngine.parseMinutes(row.adzan) * 60
            val windowStart = adzan - beforeAdzanSecs
            val inWindow: Boolean
            val remaining: Int
            if (windowStart >= 0) {
                inWindow = nowSecs in windowStart until adzan
                remaining = adzan - nowSecs
            } else {
                // Window wraps: covers [86400 + windowStart, 86400) and [0, adzan).
                inWindow = nowSecs >= (86400 + windowStart) || nowSecs < adzan
                // Inside a wrapped window, a time before midnight counts forward through midnight.
                // Example: adzan 00:10 (600s), now 23:55 (86100s) gives 86400 - 86100 + 600 = 900s
                // remaining.
                remaining = if (nowSecs < adzan) adzan - nowSecs else (86400 - nowSecs) + adzan
            }
            // Among overlapping windows the smallest remaining wins; on a tie the earlier row is
            // kept.
            if (inWindow && (best == null || remaining < best.remaining)) {
                best = Candidate(row.label, remaining)
            }
        }
        best?.let { return ActiveMode.BeforeAdzan(it.label, it.remaining) }

        return ActiveMode.Main
    }
}
