/*
 * Keeps the config in a single row with id 0. upsert replaces that row, get reads it, and observe
 * emits it again after each change. After clear, get returns null and observe emits null.
 */
package id.motions.player.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import id.motions.player.data.local.entity.MosqueConfigEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface MosqueConfigDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: MosqueConfigEntity)

    /**
     * The row has to be written with id 0, or this query will not find it.
     */
    @Query("SELECT * FROM mosque_config WHERE id = 0")
    suspend fun get(): MosqueConfigEntity?

    @Query("DELETE FROM mosque_config")
    suspend fun clear()

    /** Emits the stored config each time it changes. */
    @Query("SELECT * FROM mosque_config WHERE id = 0")
    fun observe(): Flow<MosqueConfigEntity?>
}
