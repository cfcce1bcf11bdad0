/*
 * Describes the full sync payload as one kotlinx.serialization object that groups the mosque, its
 * prayer settings and lists of displayable content, with snake_case JSON keys mapped by
 * SerialName.
 */
package id.motions.player.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only mosque and prayerSettings lack defaults, so a payload missing any other key still decodes,
 * with empty lists, default player settings, a null finance summary and needsResync false.
 */
@Serializable
data class FullSyncData(
    val mosque: MosqueDto,
    @SerialName("prayer_settings") val prayerSettings: PrayerSettingsDto,
    @SerialName("prayer_overrides") val prayerOverrides: List<PrayerOverrideDto> = emptyList(),
    val marquees: List<MarqueeDto> = emptyList(),
    val lectures: List<LectureDto> = emptyList(),
    val announcements: List<AnnouncementDto> = emptyList(),
    @SerialName("player_settings") val playerSettings: PlayerSettingsDto = PlayerSettingsDto(),
    val assets: List<AssetDto> = emptyList(),
    @SerialName("duty_today") val dutyToday: List<DutyDto> = emptyList(),
    val campaigns: List<CampaignDto> = emptyList(),
    @SerialName("finance_summary") val financeSummary: FinanceSummaryDto? = null,
    // Kalender kejadian.
    val events: List<EventDto> = emptyList(),
    @SerialName("needs_resync") val needsResync: Boolean = false
)
