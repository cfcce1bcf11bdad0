/*
 * Keeps one process-wide PlayerDatabase: init builds it once under a lock, and db returns it or
 * throws IllegalStateException until init or setForTest has stored an instance.
 */
package id.motions.player.data.local

import android.content.Context
import androidx.room.Room

/**
 * Singleton provider untuk akses PlayerDatabase.
 * Inisialisasi dari Application via init(context).
 */
object DatabaseModule {

    @Volatile
    private var _db: PlayerDatabase? = null

    val db: PlayerDatabase
        get() = checkNotNull(_db) { "DatabaseModule belum diinisialisasi. Panggil init() dari Application." }

    fun init(context: Context): PlayerDatabase {
        if (_db != null) return _db!!
        return synchronized(this) {
            // Rechecked inside the lock so two threads that both passed the first check build only
            // one database.
            if (_db != null) return _db!!
            Room.databaseBuilder(
                context.applicationContext,
                PlayerDatabase::class.java,
                "motions_player.db",
            )
                .fallbackToDestructiveMigration(dropAllTables = true)
                .build()
                .also { _db = it }
        }
    }

    /** Ganti instance database untuk testing. */
    internal fun setForTest(db: PlayerDatabase) { _db = db }
}
