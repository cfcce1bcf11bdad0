/*
 * Converts the sync payload to one stored row and back again. Mosque scalars map to their own
 * columns, and each list or nested settings object is stored as a JSON string. The two functions
 * mirror each other through the shared Json instance, so a field added to one must also be added
 * to the other.
 */
package id.motions.player.data.local.mapper

import id.motions.player.data.local.entity.MosqueConfigEntity
import id.motions.player.data.network.dto.FinanceSummaryDto
import id.motions.player.data.network.dto.FullSyncData
import id.motions.player.data.network.dto.MosqueDto

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * ignoreUnknownKeys lets stored JSON that holds extra keys still decode, and encodeDefaults writes
 * default-valued properties so that they are present in every column.
 */
val mapperJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

/**
 * The id is fixed at 1, so every sync yields the same primary key. A missing financeSummary leaves
 * the column null rather than storing encoded JSON.
 */
fun FullSyncData.toEntity(syncedAt: String) = MosqueConfigEntity(
    id = 1,
    mosqueName = mosque.name,
    mosqueId = mosque.id,
    latitude = mosque.latitude,
    longitude = mosque.longitude,
    timezone = mosque.timezone,
    prayerSettingsJson = mapperJson.encodeToString(prayerSettings),
    overridesJson = mapperJson.encodeToString(prayerOverrides),
    marqueesJson = mapperJson.encodeToString(marquees),
    lecturesJson = mapperJson.encodeToString(lectures),
    announcementsJson = mapperJson.encodeToString(announcements),
    playerSettingsJson = mapperJson.encodeToString(playerSettings),
    assetsJson = mapperJson.encodeToString(assets),
    dutyTodayJson = mapperJson.encodeToString(dutyToday),
    campaignsJson = mapperJson.encodeToString(campaigns),
    financeSummaryJson = financeSummary?.let { mapperJson.encodeToString(it) },
    eventsJson = mapperJson.encodeToString(events),
    syncedAt = syncedAt,
)

/**
 * A malformed or mismatched JSON column makes decodeFromString throw, so the whole conversion
 * fails rather than a single field. A null finance column gives a null summary.
 */
fun MosqueConfigEntity.toFullSyncData() = FullSyncData(
    mosque = MosqueDto(
        id = mosqueId,
        name = mosqueName,
        latitude = latitude,
        longitude = longitude,
        timezone = timezone,
    ),
    prayerSettings = mapperJson.decodeFromString(prayerSettingsJson),
    prayerOverrides = mapperJson.decodeFromString(overridesJson),
    marquees = mapperJson.decodeFromString(marqueesJson),
    lectures = mapperJson.decodeFromString(lecturesJson),
    announcements = mapperJson.decodeFromString(announcementsJson),
    playerSettings = mapperJson.decodeFromString(playerSettingsJson),
    assets = mapperJson.decodeFromString(assetsJson),
    dutyToday = mapperJson.decodeFromString(dutyTodayJson),
    campaigns = mapperJson.decodeFromString(campaignsJson),
    financeSummary = financeSummaryJson?.let { mapperJson.decodeFromString<FinanceSummaryDto>(it) },
    events = mapperJson.decodeFromString(eventsJson),
)
