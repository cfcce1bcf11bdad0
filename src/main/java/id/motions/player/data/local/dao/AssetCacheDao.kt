/*
 * Stores cached assets keyed by URL, and reports their combined size and which were least recently
 * used. It also lets callers update an entry's last-used time or delete an entry.
 */
package id.motions.player.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import id.motions.player.data.local.entity.AssetCacheEntity

@Dao
interface AssetCacheDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entry: AssetCacheEntity)

    @Query("SELECT * FROM asset_cache WHERE url = :url LIMIT 1")
    suspend fun getByUrl(url: String): AssetCacheEntity?

    @Query("SELECT * FROM asset_cache ORDER BY last_used_ms ASC")
    suspend fun allOrderByLastUsedAsc(): List<AssetCacheEntity>

    /**
     * COALESCE makes an empty table report 0 instead of NULL.
     */
    @Query("SELECT COALESCE(SUM(size_bytes), 0) FROM asset_cache")
    suspend fun totalSizeBytes(): Long

    @Query("DELETE FROM asset_cache WHERE url = :url")
    suspend fun delete(url: String)

    /**
     * An unknown URL updates no row and raises no error.
     */
    @Query("UPDATE asset_cache SET last_used_ms = :nowMs WHERE url = :url")
    suspend fun updateLastUsed(url: String, nowMs: Long)
}
