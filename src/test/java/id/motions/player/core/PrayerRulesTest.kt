/*
 * Checks PrayerEngine's day computation from the settings, coordinates, dated overrides and time
 * zone. It also covers how the timezone label is chosen, how the next prayer is found, including
 * the wrap to tomorrow, and how the TV layout and theme names resolve. The fixed instant now keeps
 * every result independent of the date the tests run on.
 */
package id.motions.player.core

import id.motions.player.data.network.dto.PrayerOverrideDto
import id.motions.player.data.network.dto.PrayerSettingsDto
import id.motions.player.ui.theme.resolveTvLayout
import id.motions.player.ui.theme.resolveTvTheme

import java.util.Date

import kotlin.time.Duration.Companion.minutes

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules the main screen rests on (job 4). */
class PrayerRulesTest {
    // 2026-12-18 03:00 UTC, 10:00 in Jakarta.
    private val now = Date(1_797_562_800_000L)
    /**
     * Imsak is enabled with an offset of 10, so imsak is expected 10 minutes before fajr: 04:05
     * gives 03:55.
     */
    private val settings = PrayerSettingsDto(imsakEnabled = true, imsakOffset = 10, syuruqEnabled = true)

    @Test fun computeAppliesTodaysOverrideAndDerivesImsakAndSyuruq() {
        // Only the override dated on now's Jakarta day applies. The 2026-12-17 fajr of 03:00 must
        // be ignored.
        val overrides = listOf(
            PrayerOverrideDto("2026-12-17", fajr = "03:00"),
            PrayerOverrideDto("2026-12-18", fajr = "04:05", sunrise = "05:30"),
        )
        // This run has no overrides, and its dhuhr is the baseline. Today's override leaves dhuhr
        // unset, so dhuhr must stay as computed.
        val computed = PrayerEngine.compute(settings, -6.2, 106.8, emptyList(), now, "Asia/Jakarta")!!
        val day = PrayerEngine.compute(settings, -6.2, 106.8, overrides, now, "Asia/Jakarta")!!
        assertEquals("04:05", day.rows.first { it.key == "fajr" }.adzan)
        assertEquals(computed.rows.first { it.key == "dhuhr" }.adzan, day.rows.first { it.key == "dhuhr" }.adzan)
        assertEquals("03:55", day.imsak)
        // Syuruq comes straight from the override's sunrise of 05:30 rather than being computed.
        assertEquals("05:30", day.sunrise)
        assertEquals(listOf("Subuh", "Dzuhur", "Ashar", "Maghrib", "Isya"), day.rows.map { it.label })
    }

    @Test fun timezoneLabelComesFromTheZoneElseFromLongitude() {
        // A zone with an Indonesian name gets that name. Dubai has none, so it is labelled by its
        // offset.
        assertEquals("WITA", PrayerEngine.compute(settings, -8.6, 115.2, now = now, timezone = "Asia/Makassar")!!.timezoneLabel)
        assertEquals("UTC+4", PrayerEngine.compute(settings, 25.2, 55.3, now = now, timezone = "Asia/Dubai")!!.timezoneLabel)
        // An unknown zone id falls back to the longitude: 140.7 / 15 is about 9.4, expected as
        // offset 9 and label WIT.
        val fallback = PrayerEngine.compute(settings, -2.5, 140.7, now = now, timezone = "Nowhere/Unknown")!!
        assertEquals("WIT", fallback.timezoneLabel)
        assertEquals(9, fallback.utcOffsetHours)
        // A missing latitude gives no schedule at all.
        assertNull(PrayerEngine.compute(settings, null, 106.8, now = now))
    }

    @Test fun nextPrayerAfterIshaIsTomorrowsFajr() {
        val day = DaySchedule(
            listOf(PrayerRow("fajr", "Subuh", "04:30", null), PrayerRow("isha", "Isya", "19:00", null)),
            null, null, "WIB", 7,
        )
        // The minute argument is minutes since midnight. At 18:00 (1080), Isya at 19:00 (1140) is
        // 60 minutes away.
        assertEquals(NextPrayer("Isya", 1140, 60.minutes), PrayerEngine.nextPrayer(day, 18 * 60))
        // At 23:00 (1380) every prayer has passed, so tomorrow's Subuh at 270 is chosen: 1440 −
        // 1380 + 270 = 330 minutes.
        assertEquals(NextPrayer("Subuh", 270, 330.minutes), PrayerEngine.nextPrayer(day, 23 * 60))
    }

    @Test fun unknownLayoutAndThemeFallBackToTheDefaults() {
        assertEquals("panorama", resolveTvLayout("panorama"))
        assertEquals("klasik", resolveTvLayout("spiral"))
        assertEquals("safir", resolveTvTheme("safir").id)
        // Matching is case-sensitive: "Safir" falls back to the default zamrud, the same as null.
        assertEquals("zamrud", resolveTvTheme("Safir").id)
        assertEquals("zamrud", resolveTvTheme(null).id)
    }
}
