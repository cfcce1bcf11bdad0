/*
 * Room table row describing one cached asset, keyed by its URL, with local path, checksum, size
 * and last-use time.
 */
package id.motions.player.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "asset_cache")
data class AssetCacheEntity(
    @PrimaryKey val url: String,
    val localPath: String,
    val checksum: String?,
    val sizeBytes: Long,
    val lastUsedMs: Long,
    val updatedAt: String,
)
