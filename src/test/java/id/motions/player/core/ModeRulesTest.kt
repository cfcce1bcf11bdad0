/*
 * Checks the pure rule objects behind the display, with no Android, network or database state.
 * ModeSelector picks the active prayer mode from a day schedule and a clock in seconds since
 * midnight. SectionRotator builds a rotation plan from the layout and the available content, then
 * maps elapsed seconds to a section. GalleryTiming sets slide and section lengths, and
 * AudioPlanner turns a change from one mode to the next into a sound action. The helpers day and
 * secs turn rows and "HH:MM" strings into the inputs these rules take.
 */
package id.motions.player.core

import id.motions.player.data.network.dto.AudioSettingsDto
import id.motions.player.data.network.dto.LayoutDto
import id.motions.player.data.network.dto.LayoutIntervalsDto
import id.motions.player.data.network.dto.LayoutSectionsDto

import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules prayer modes, audio and content rotation rest on (jobs 5 and 6). */
class ModeRulesTest {
    /**
     * Wraps the rows in a DaySchedule with both middle fields null, label WIB and offset 7.
     */
    private fun day(vararg rows: PrayerRow) = DaySchedule(rows.toList(), null, null, "WIB", 7)
    /**
     * Turns "HH:MM" into seconds since midnight; "18:08" is 1088 minutes, which gives 65280 s.
     */
    private fun secs(hhmm: String) = PrayerEngine.parseMinutes(hhmm) * 60

    @Test fun modeSelectorPrefersIqamahAndHandlesSilentAndMidnight() {
        // Maghrib has its adzan at 18:00 and iqamah at 18:10, and Isya has 18:15 and 18:25, so
        // their windows overlap around 18:08.
        val schedule = day(PrayerRow("maghrib", "Maghrib", "18:00", "18:10"), PrayerRow("isha", "Isya", "18:15", "18:25"))
        // At 18:08 Maghrib's iqamah wins over Isya's countdown.
        assertEquals(ActiveMode.Iqama("Maghrib", 120), ModeSelector.select(schedule, secs("18:08"), 10, 15))
        // 600 s is the span from 18:30 to 18:40, the first time asserted to be back in Main.
        assertEquals(ActiveMode.PrayerSilent("Isya", 600), ModeSelector.select(schedule, secs("18:30"), 10, 15))
        assertEquals(ActiveMode.Main, ModeSelector.select(schedule, secs("18:40"), 10, 15))

        // Subuh's only time is 00:10 and it has no iqamah, so a query from the evening before must
        // count past midnight.
        val midnight = day(PrayerRow("fajr", "Subuh", "00:10", null))
        // From 23:55 to 00:10 the next day is 15 minutes, which is 900 s. At 23:30 the gap is 40
        // minutes, outside the 30 passed, so Main is expected.
        assertEquals(ActiveMode.BeforeAdzan("Subuh", 900), ModeSelector.select(midnight, secs("23:55"), 30, 15))
        assertEquals(ActiveMode.Main, ModeSelector.select(midnight, secs("23:30"), 30, 15))
    }

    @Test fun planLeavesOutSectionsWithoutContentAndFallsBackToMain() {
        val layout = LayoutDto(
            LayoutSectionsDto(main = false, imageGallery = true, lectures = true, video = true, events = false),
            LayoutIntervalsDto(imageGallery = 10, lectures = 3),
        )
        // Video is switched on, but no video count is passed, so it gets no entry. Events are
        // switched off, so they are left out even though hasEvents is true.
        val plan = SectionRotator.buildPlan(layout, galleryCount = 8, hasLectures = true, hasAnnouncements = true, hasEvents = true)
        // The gallery gets 16 s rather than its 10 s interval: eight slides at two seconds each.
        // Lectures' interval of 3 comes out as 5, and announcements, which have no interval, get
        // 20.
        assertEquals(
            listOf(
                RotationEntry(DisplaySection.GALLERY, 16),
                RotationEntry(DisplaySection.LECTURES, 5),
                RotationEntry(DisplaySection.ANNOUNCEMENTS, 20),
            ),
            plan.entries,
        )
        // One cycle is 16 + 5 + 20 = 41 s, so 58 s is 17 s into the next cycle, past the gallery's
        // 16 s, which lands in LECTURES.
        assertEquals(DisplaySection.LECTURES, SectionRotator.sectionAt(plan, 41 + 17))
        val empty = SectionRotator.buildPlan(LayoutDto(LayoutSectionsDto(main = false)), hasLectures = false)
        // When no section has content, the plan falls back to a single 30-second MAIN entry.
        assertEquals(listOf(RotationEntry(DisplaySection.MAIN, 30)), empty.entries)
        // An empty plan still answers MAIN rather than failing on the empty list.
        assertEquals(DisplaySection.MAIN, SectionRotator.sectionAt(LayoutPlan(emptyList()), 12))
    }

    @Test fun galleryTimingKeepsTwoSecondSlides() {
        // 15 s over 3 slides gives 5 s per slide.
        assertEquals(5_000L, GalleryTiming.gallerySlideMs(15, 3))
        // 10 s over 10 slides would be 1 s per slide, so the slide length is held at 2 s and the
        // section grows to 20 s.
        assertEquals(2_000L, GalleryTiming.gallerySlideMs(10, 10))
        assertEquals(20, GalleryTiming.gallerySectionSecs(10, 10))
        // Zero slides gives 0 ms instead of dividing by zero.
        assertEquals(0L, GalleryTiming.gallerySlideMs(10, 0))
    }

    @Test fun audioPlannerFollowsTheSettingsAndIgnoresRepeats() {
        val before = ActiveMode.BeforeAdzan("Ashar", 600)
        val iqama = ActiveMode.Iqama("Ashar", 600)
        val on = AudioSettingsDto(preAdzan = "beep")
        // plan takes the previous mode, the new mode and the settings. Entering BeforeAdzan plays
        // the pre-adzan tone only when preAdzan is set.
        assertEquals(AudioAction.PLAY_PRE_ADZAN, AudioPlanner.plan(ActiveMode.Main, before, on))
        assertEquals(AudioAction.NONE, AudioPlanner.plan(ActiveMode.Main, before, AudioSettingsDto()))
        // The same mode with only its remaining time changed counts as a repeat and does nothing.
        assertEquals(AudioAction.NONE, AudioPlanner.plan(before, before.copy(remaining = 599), on))
        // Going from BeforeAdzan to Iqama plays the adzan, unless adzanMuted is set.
        assertEquals(AudioAction.PLAY_ADZAN, AudioPlanner.plan(before, iqama, on))
        assertEquals(AudioAction.NONE, AudioPlanner.plan(before, iqama, AudioSettingsDto(adzanMuted = true)))
        // Leaving Iqama for PrayerSilent stops the audio.
        assertEquals(AudioAction.STOP, AudioPlanner.plan(iqama, ActiveMode.PrayerSilent("Ashar", 900), on))
    }
}
