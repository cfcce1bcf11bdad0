/*
 * Runs the AssetCacheDao operations as SQL statements on connections from a RoomDatabase. Each
 * query method prepares a statement, binds arguments by 1-based position and steps through the
 * rows. It maps the columns into AssetCacheEntity objects and closes the statement in a finally
 * block, even if binding or mapping throws. Read methods pass read-only with no transaction to
 * performSuspending, and write methods pass writable inside a transaction. A single insert
 * adapter, built in init, serves every upsert.
 */
package id.motions.player.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import id.motions.player.data.local.entity.AssetCacheEntity

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class AssetCacheDao_Impl(
  __db: RoomDatabase,
) : AssetCacheDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every upsert, so the insert SQL and its binding rules live
   * in one place.
   */
  private val __insertAdapterOfAssetCacheEntity: EntityInsertAdapter<AssetCacheEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAssetCacheEntity = object : EntityInsertAdapter<AssetCacheEntity>() {
      // OR REPLACE means a row that clashes on a unique key is removed and the new row is inserted
      // in its place.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `asset_cache` (`url`,`local_path`,`checksum`,`size_bytes`,`last_used_ms`,`updated_at`) VALUES (?,?,?,?,?,?)"

      // Positions 1 to 6 must follow the column list in the INSERT. checksum is the only nullable
      // field, so a null value is bound as SQL NULL.
      protected override fun bind(statement: SQLiteStatement, entity: AssetCacheEntity) {
        statement.bindText(1, entity.url)
        statement.bindText(2, entity.localPath)
        val _tmpChecksum: String? = entity.checksum
        if (_tmpChecksum == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpChecksum)
        }
        statement.bindLong(4, entity.sizeBytes)
        statement.bindLong(5, entity.lastUsedMs)
        statement.bindText(6, entity.updatedAt)
      }
    }
  }

  /**
   * Passes false for read-only and true for in-transaction, so the write runs on a writable
   * connection inside a transaction.
   */
  public override suspend fun upsert(entry: AssetCacheEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfAssetCacheEntity.insert(_connection, entry)
  }

  public override suspend fun getByUrl(url: String): AssetCacheEntity? {
    val _sql: String = "SELECT * FROM asset_cache WHERE url = ? LIMIT 1"
    // Passes true for read-only and false for in-transaction, because this method only reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, url)
        // Columns are looked up by name and not by position, so a column that is missing from the
        // result throws instead of being read from the wrong place.
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "local_path")
        val _columnIndexOfChecksum: Int = getColumnIndexOrThrow(_stmt, "checksum")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "size_bytes")
        val _columnIndexOfLastUsedMs: Int = getColumnIndexOrThrow(_stmt, "last_used_ms")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: AssetCacheEntity?
        if (_stmt.step()) {
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpChecksum: String?
          if (_stmt.isNull(_columnIndexOfChecksum)) {
            _tmpChecksum = null
          } else {
            _tmpChecksum = _stmt.getText(_columnIndexOfChecksum)
          }
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpLastUsedMs: Long
          _tmpLastUsedMs = _stmt.getLong(_columnIndexOfLastUsedMs)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          _result =
              AssetCacheEntity(_tmpUrl,_tmpLocalPath,_tmpChecksum,_tmpSizeBytes,_tmpLastUsedMs,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement on both the normal path and the exception
        // path.
        _stmt.close()
      }
    }
  }

  public override suspend fun allOrderByLastUsedAsc(): List<AssetCacheEntity> {
    val _sql: String = "SELECT * FROM asset_cache ORDER BY last_used_ms ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "local_path")
        val _columnIndexOfChecksum: Int = getColumnIndexOrThrow(_stmt, "checksum")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "size_bytes")
        val _columnIndexOfLastUsedMs: Int = getColumnIndexOrThrow(_stmt, "last_used_ms")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<AssetCacheEntity> = mutableListOf()
        // Rows come in ascending last_used_ms order. For example, values 20, 5 and 9 come back as
        // 5, 9, 20, and an empty table gives an empty list.
        while (_stmt.step()) {
          val _item: AssetCacheEntity
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpChecksum: String?
          if (_stmt.isNull(_columnIndexOfChecksum)) {
            _tmpChecksum = null
          } else {
            _tmpChecksum = _stmt.getText(_columnIndexOfChecksum)
          }
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpLastUsedMs: Long
          _tmpLastUsedMs = _stmt.getLong(_columnIndexOfLastUsedMs)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          _item =
              AssetCacheEntity(_tmpUrl,_tmpLocalPath,_tmpChecksum,_tmpSizeBytes,_tmpLastUsedMs,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun totalSizeBytes(): Long {
    val _sql: String = "SELECT COALESCE(SUM(size_bytes), 0) FROM asset_cache"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long
        // The aggregate returns one row, read from column 0. For example, sizes 100 and 250 give
        // 350, and an empty table gives 0.
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(url: String) {
    val _sql: String = "DELETE FROM asset_cache WHERE url = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, url)
        // A single step runs the delete. An unknown URL deletes nothing and does not throw.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateLastUsed(url: String, nowMs: Long) {
    val _sql: String = "UPDATE asset_cache SET last_used_ms = ? WHERE url = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The binding order must match the placeholders: nowMs fills the SET value and url fills
        // the WHERE value.
        _stmt.bindLong(_argIndex, nowMs)
        _argIndex = 2
        _stmt.bindText(_argIndex, url)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every field binds directly as text or a long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
