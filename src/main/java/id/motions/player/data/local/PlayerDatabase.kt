/*
 * Declares the Room database over the mosque_config and asset_cache entities at schema version 4;
 * Room generates the subclass that creates both tables.
 */
package id.motions.player.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import id.motions.player.data.local.dao.AssetCacheDao
import id.motions.player.data.local.dao.MosqueConfigDao
import id.motions.player.data.local.entity.AssetCacheEntity
import id.motions.player.data.local.entity.MosqueConfigEntity

/**
 * Room database utama Motions Player.
 */
@Database(
    entities = [
        MosqueConfigEntity::class,
        AssetCacheEntity::class,
    ],
    version = 4,
    exportSchema = true,
)
abstract class PlayerDatabase : RoomDatabase() {
    /**
     * Each DAO accessor returns one lazily created instance.
     */
    abstract fun mosqueConfigDao(): MosqueConfigDao
    abstract fun assetCacheDao(): AssetCacheDao
}
