/*
 * Room table row holding a mosque's configuration, with nested settings, schedules and content
 * lists stored as JSON text columns.
 */
package id.motions.player.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id defaults to 1, so configs built without an explicit id share one key, and several list
 * columns default to an empty JSON array.
 */
@Entity(tableName = "mosque_config")
data class MosqueConfigEntity(
    @PrimaryKey val id: Int = 1,
    val mosqueName: String,
    val mosqueId: Int,
    val latitude: Double?,
    val longitude: Double?,
    val timezone: String?,
    val prayerSettingsJson: String,
    val overridesJson: String,
    val marqueesJson: String,
    val lecturesJson: String,
    val announcementsJson: String,
    val playerSettingsJson: String,
    val assetsJson: String,
    val dutyTodayJson: String = "[]",
    val campaignsJson: String = "[]",
    val financeSummaryJson: String? = null,
    val eventsJson: String = "[]",
    val syncedAt: String,
)
