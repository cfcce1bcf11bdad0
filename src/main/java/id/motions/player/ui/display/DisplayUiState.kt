/*
 * Models the display screen as exactly one of three states: loading, an error, or ready with a
 * full snapshot of the day's schedule, active mode, clock and synced content. Ready has only
 * read-only properties, so an update means building a new value, usually through the generated
 * copy.
 */
package id.motions.player.ui.display

import id.motions.player.core.ActiveMode
import id.motions.player.core.DaySchedule
import id.motions.player.core.DisplaySection
import id.motions.player.core.LayoutPlan
import id.motions.player.data.network.dto.AnnouncementDto
import id.motions.player.data.network.dto.AssetDto
import id.motions.player.data.network.dto.CampaignDto
import id.motions.player.data.network.dto.DutyDto
import id.motions.player.data.network.dto.EventDto
import id.motions.player.data.network.dto.FinanceSummaryDto
import id.motions.player.data.network.dto.FullSyncData
import id.motions.player.data.network.dto.LectureDto
import id.motions.player.data.network.dto.MarqueeDto
import id.motions.player.data.network.dto.PlayerSettingsDto

/**
 * Sealed, so a when over these three cases can be exhaustive without an else branch.
 */
sealed class DisplayUiState {
    /**
     * Singleton with no payload.
     */
    data object Loading : DisplayUiState()
    /**
     * Only the first six parameters are required; the rest default to empty lists, null, false,
     * the MAIN section, zero rotation and a 2000 ms slide interval.
     */
    data class Ready(
        val mosqueName: String,
        val schedule: DaySchedule,
        val activeMode: ActiveMode,
        val nowSecs: Int,
        val marquees: List<MarqueeDto>,
        val syncData: FullSyncData,
        val playerSettings: PlayerSettingsDto = PlayerSettingsDto(),
        val isStale: Boolean = false,
        val layoutPlan: LayoutPlan = LayoutPlan(entries = emptyList()),
        val activeSection: DisplaySection = DisplaySection.MAIN,
        val rotationElapsed: Int = 0,
        /** Interval antar gallery slide dalam ms. */
        val gallerySlideMs: Long = 2_000L,
        val isFriday: Boolean = false,
        val assets: List<AssetDto> = emptyList(),
        val lectures: List<LectureDto> = emptyList(),
        val fridayKhutbahStart: String? = null,
        val dutyToday: List<DutyDto> = emptyList(),
        val campaigns: List<CampaignDto> = emptyList(),
        val financeSummary: FinanceSummaryDto? = null,
        val announcements: List<AnnouncementDto> = emptyList(),
        val events: List<EventDto> = emptyList(),
    ) : DisplayUiState()
    /**
     * isUnauthorized defaults to false, so ordinary failures need only a message.
     */
    data class Error(val message: String, val isUnauthorized: Boolean = false) : DisplayUiState()
}
