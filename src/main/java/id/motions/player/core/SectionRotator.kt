/*
 * Builds an ordered rotation plan of display sections, each with a duration in seconds, and finds
 * which section is showing at a given elapsed time. buildPlan adds a section only when the layout
 * enables it and the caller reports content for it. Sections are added in a fixed order: main,
 * gallery, lectures, transactions, campaign, video, announcements, events. sectionAt then walks
 * that same order to place an elapsed time within one repeating cycle.
 */
package id.motions.player.core

import id.motions.player.data.network.dto.LayoutDto

object SectionRotator {

    /**
     * Floor applied to every layout-configured interval, including the computed gallery time;
     * announcements and events skip it and use DEFAULT_SECTION_SECS.
     */
    private const val MIN_INTERVAL_SECS = 5

    // Fixed duration for announcements and events
    private const val DEFAULT_SECTION_SECS = 20

    fun buildPlan(
        layout: LayoutDto,
        galleryCount: Int = 0,
        hasLectures: Boolean,
        hasTransactions: Boolean = false,
        hasCampaigns: Boolean = false,
        hasVideo: Boolean = false,
        hasAnnouncements: Boolean = false,
        hasEvents: Boolean = false
    ): LayoutPlan {
        val entries = mutableListOf<RotationEntry>()
        // A zero or negative count hides the gallery even when the layout enables it.
        val hasGallery = galleryCount > 0

        if (layout.sections.main)
            entries.add(
                RotationEntry(
                    DisplaySection.MAIN,
                    layout.intervals.main.coerceAtLeast(MIN_INTERVAL_SECS)
                )
            )

        // The gallery's time comes from GalleryTiming, which gets the layout interval and the
        // image count, and is then floored at MIN_INTERVAL_SECS.
        if (layout.sections.imageGallery && hasGallery) entries.add(
            RotationEntry(
                DisplaySection.GALLERY,
                GalleryTiming.gallerySectionSecs(
                    layout.intervals.imageGallery,
                    galleryCount
                ).coerceAtLeast(MIN_INTERVAL_SECS)
            )
        )
        if (layout.sections.lectures && hasLectures) {
            entries.add(
                RotationEntry(
                    DisplaySection.LECTURES,
                    layout.intervals.lectures.coerceAtLeast(MIN_INTERVAL_SECS)
                )
            )
        }
        if (layout.sections.transactions && hasTransactions) entries.add(
            RotationEntry(
                DisplaySection.TRANSACTIONS,
                layout.intervals.transactions.coerceAtLeast(MIN_INTERVAL_SECS)
            )
        )
        if (layout.sections.campaign && hasCampaigns) entries.add(
            RotationEntry(
                DisplaySection.CAMPAIGN,
                layout.intervals.campaign.coerceAtLeast(MIN_INTERVAL_SECS)
            )
        )

        if (layout.sections.video && hasVideo) {
            entries.add(
                RotationEntry(
                    DisplaySection.VIDEO,
                    layout.intervals.video.coerceAtLeast(MIN_INTERVAL_SECS)
                )
            )
        }

        // Konstanta 20s; aktif kecuali dinonaktifkan secara eksplisit
        if (layout.sections.announcements != false && hasAnnouncements) {
            entries.add(
                RotationEntry(
                    DisplaySection.ANNOUNCEMENTS,
                    DEFAULT_SECTION_SECS
                )
            )
        }

        // Konstanta 20s; aktif kecuali dinonaktifkan secara eksplisit
        if (layout.sections.events != false && hasEvents) {
            entries.add(
                RotationEntry(
                    DisplaySection.EVENTS,
                    DEFAULT_SECTION_SECS
                )
            )
        }

        // This fallback adds MAIN even when the layout disables it, so a plan from buildPlan
        // always has at least one entry.
        if (entries.isEmpty()) {
            entries.add(
                RotationEntry(
                    DisplaySection.MAIN,
                    layout.intervals.main.coerceAtLeast(MIN_INTERVAL_SECS)
                )
            )
        }

        return LayoutPlan(entries)
    }

    /**
     * Example: entries MAIN 10 and GALLERY 15 with a cycle of 25 and an elapsed time of 37 give
     * pos 12. The cursor reaches 10, which is not above 12, then 25, which is, so the result is
     * GALLERY.
     */
    fun sectionAt(plan: LayoutPlan, elapsedSecs: Int): DisplaySection {
        if (plan.entries.isEmpty()) return DisplaySection.MAIN
        // The floor of 1 keeps the modulo from dividing by zero when the cycle duration is zero or
        // negative.
        val cycle = plan.cycleDurationSecs.coerceAtLeast(1)
        // A negative elapsed time is treated as the start of the cycle.
        val pos = elapsedSecs.coerceAtLeast(0) % cycle
        var cursor = 0
        for (entry in plan.entries) {
            cursor += entry.durationSecs
            if (pos < cursor) return entry.section
        }
        // Reached only when pos is not below the sum of the entry durations, which can happen if
        // cycleDurationSecs is larger than that sum.
        return plan.entries.last().section
    }
}
