/*
 * Stores and reads a single mosque configuration row in the Room table mosque_config. Writes go
 * through one insert adapter whose query uses INSERT OR REPLACE, so an entity whose id already
 * exists replaces that row. Both reads select only the row with id 1 and map its eighteen columns
 * back into a MosqueConfigEntity, or return null when that row is absent. observe wraps the query
 * in a Flow that re-runs whenever mosque_config changes, while get reads once. clear empties the
 * table, which makes observe emit null.
 */
package id.motions.player.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import id.motions.player.data.local.entity.MosqueConfigEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Silences compiler warnings about the underscore-prefixed locals and the declare-then-assign
 * pattern used in the query bodies.
 */
@Suppress("ConvertSecondaryConstructorToPrimary", "NAME_SHADOWING",
    "UNNECESSARY_NOT_NULL_ASSERTION", "UNCHECKED_CAST", "LocalVariableName")
public class MosqueConfigDao_Impl(
  private val db: RoomDatabase,
) : MosqueConfigDao {
  /**
   * Caches the insert query and its binder so that each upsert reuses the same column-to-parameter
   * mapping.
   */
  private val insertAdapter: EntityInsertAdapter<MosqueConfigEntity> = object :
      EntityInsertAdapter<MosqueConfigEntity>() {
    // The ordered column list fixes each placeholder's index; bind must use the same order, so
    // adding a column means changing both.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `mosque_config` (`id`,`mosque_name`,`mosque_id`,`latitude`,`longitude`,`timezone`,`prayer_settings_json`,`overrides_json`,`marquees_json`,`lectures_json`,`announcements_json`,`player_settings_json`,`assets_json`,`duty_today_json`,`campaigns_json`,`finance_summary_json`,`events_json`,`synced_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Parameter indices are 1-based and follow the column list in createQuery. The id is at 1, the
    // JSON blobs are at 7 to 17, and synced_at is at 18.
    protected override fun bind(statement: SQLiteStatement, entity: MosqueConfigEntity) {
      // Int fields are widened to Long because SQLite binds integers only as 64-bit values; the
      // reads narrow them back with toInt.
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.mosqueName)
      statement.bindLong(3, entity.mosqueId.toLong())
      val _tmpLatitude: Double? = entity.latitude
      // Nullable fields bind an explicit SQL NULL instead of a value. For example, an entity with
      // latitude = null leaves parameter 4 NULL, and the reads then return null for it.
      if (_tmpLatitude == null) {
        statement.bindNull(4)
      } else {
        statement.bindDouble(4, _tmpLatitude)
      }
      val _tmpLongitude: Double? = entity.longitude
      if (_tmpLongitude == null) {
        statement.bindNull(5)
      } else {
        statement.bindDouble(5, _tmpLongitude)
      }
      val _tmpTimezone: String? = entity.timezone
      if (_tmpTimezone == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpTimezone)
      }
      // The non-null JSON columns are bound directly; only financeSummaryJson among the JSON
      // fields is nullable and gets a null check below.
      statement.bindText(7, entity.prayerSettingsJson)
      statement.bindText(8, entity.overridesJson)
      statement.bindText(9, entity.marqueesJson)
      statement.bindText(10, entity.lecturesJson)
      statement.bindText(11, entity.announcementsJson)
      statement.bindText(12, entity.playerSettingsJson)
      statement.bindText(13, entity.assetsJson)
      statement.bindText(14, entity.dutyTodayJson)
      statement.bindText(15, entity.campaignsJson)
      val _tmpFinanceSummaryJson: String? = entity.financeSummaryJson
      if (_tmpFinanceSummaryJson == null) {
        statement.bindNull(16)
      } else {
        statement.bindText(16, _tmpFinanceSummaryJson)
      }
      statement.bindText(17, entity.eventsJson)
      statement.bindText(18, entity.syncedAt)
    }
  }

  /**
   * Runs the insert as a write (isReadOnly = false) inside a transaction (inTransaction = true),
   * so observers of mosque_config are notified after it commits. Because the reads only select id
   * = 1, an entity must carry id 1 to be visible to observe and get.
   */
  public override suspend fun upsert(entity: MosqueConfigEntity): Unit = performSuspending(db,
      false, true) { _connection ->
    insertAdapter.insert(_connection, entity)
  }

  /**
   * Returns a Flow that runs the block once on collection and again each time mosque_config is
   * invalidated by a write, such as upsert or clear. It emits null while no row has id 1.
   */
  public override fun observe(): Flow<MosqueConfigEntity?> {
    // LIMIT 1 caps the result at one row, so a single step() call is enough.
    val _sql: String = "SELECT * FROM mosque_config WHERE id = 1 LIMIT 1"
    // Passing mosque_config as the only watched table means changes to other tables never trigger
    // a re-query.
    return createFlow(db, false, arrayOf("mosque_config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name because SELECT * gives no fixed positions. A missing
        // column, for example after a schema change without a migration, throws here before any
        // row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMosqueName: Int = getColumnIndexOrThrow(_stmt, "mosque_name")
        val _columnIndexOfMosqueId: Int = getColumnIndexOrThrow(_stmt, "mosque_id")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfTimezone: Int = getColumnIndexOrThrow(_stmt, "timezone")
        val _columnIndexOfPrayerSettingsJson: Int = getColumnIndexOrThrow(_stmt, "prayer_settings_json")
        val _columnIndexOfOverridesJson: Int = getColumnIndexOrThrow(_stmt, "overrides_json")
        val _columnIndexOfMarqueesJson: Int = getColumnIndexOrThrow(_stmt, "marquees_json")
        val _columnIndexOfLecturesJson: Int = getColumnIndexOrThrow(_stmt, "lectures_json")
        val _columnIndexOfAnnouncementsJson: Int = getColumnIndexOrThrow(_stmt, "announcements_json")
        val _columnIndexOfPlayerSettingsJson: Int = getColumnIndexOrThrow(_stmt,
            "player_settings_json")
        val _columnIndexOfAssetsJson: Int = getColumnIndexOrThrow(_stmt, "assets_json")
        val _columnIndexOfDutyTodayJson: Int = getColumnIndexOrThrow(_stmt, "duty_today_json")
        val _columnIndexOfCampaignsJson: Int = getColumnIndexOrThrow(_stmt, "campaigns_json")
        val _columnIndexOfFinanceSummaryJson: Int = getColumnIndexOrThrow(_stmt,
            "finance_summary_json")
        val _columnIndexOfEventsJson: Int = getColumnIndexOrThrow(_stmt, "events_json")
        val _columnIndexOfSyncedAt: Int = getColumnIndexOrThrow(_stmt, "synced_at")
        val _result: MosqueConfigEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // Narrowing back to Int is lossless for values that were written from Int fields by
          // bind.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpMosqueName: String
          _tmpMosqueName = _stmt.getText(_columnIndexOfMosqueName)
          val _tmpMosqueId: Int
          _tmpMosqueId = _stmt.getLong(_columnIndexOfMosqueId).toInt()
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpTimezone: String?
          if (_stmt.isNull(_columnIndexOfTimezone)) {
            _tmpTimezone = null
          } else {
            _tmpTimezone = _stmt.getText(_columnIndexOfTimezone)
          }
          val _tmpPrayerSettingsJson: String
          _tmpPrayerSettingsJson = _stmt.getText(_columnIndexOfPrayerSettingsJson)
          val _tmpOverridesJson: String
          _tmpOverridesJson = _stmt.getText(_columnIndexOfOverridesJson)
          val _tmpMarqueesJson: String
          _tmpMarqueesJson = _stmt.getText(_columnIndexOfMarqueesJson)
          val _tmpLecturesJson: String
          _tmpLecturesJson = _stmt.getText(_columnIndexOfLecturesJson)
          val _tmpAnnouncementsJson: String
          _tmpAnnouncementsJson = _stmt.getText(_columnIndexOfAnnouncementsJson)
          val _tmpPlayerSettingsJson: String
          _tmpPlayerSettingsJson = _stmt.getText(_columnIndexOfPlayerSettingsJson)
          val _tmpAssetsJson: String
          _tmpAssetsJson = _stmt.getText(_columnIndexOfAssetsJson)
          val _tmpDutyTodayJson: String
          _tmpDutyTodayJson = _stmt.getText(_columnIndexOfDutyTodayJson)
          val _tmpCampaignsJson: String
          _tmpCampaignsJson = _stmt.getText(_columnIndexOfCampaignsJson)
          val _tmpFinanceSummaryJson: String?
          if (_stmt.isNull(_columnIndexOfFinanceSummaryJson)) {
            _tmpFinanceSummaryJson = null
          } else {
            _tmpFinanceSummaryJson = _stmt.getText(_columnIndexOfFinanceSummaryJson)
          }
          val _tmpEventsJson: String
          _tmpEventsJson = _stmt.getText(_columnIndexOfEventsJson)
          val _tmpSyncedAt: String
          _tmpSyncedAt = _stmt.getText(_columnIndexOfSyncedAt)
          // Arguments are positional and must match the entity constructor's parameter order,
          // which here mirrors the column order of the insert.
          _result = MosqueConfigEntity(_tmpId,_tmpMosqueName,_tmpMosqueId,_tmpLatitude,_tmpLongitude,_tmpTimezone,_tmpPrayerSettingsJson,_tmpOverridesJson,_tmpMarqueesJson,_tmpLecturesJson,_tmpAnnouncementsJson,_tmpPlayerSettingsJson,_tmpAssetsJson,_tmpDutyTodayJson,_tmpCampaignsJson,_tmpFinanceSummaryJson,_tmpEventsJson,_tmpSyncedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same mapping as observe, but only once. It reads inside performSuspending as
   * read-only (true) and without a transaction (false), and returns null when no row has id 1.
   */
  public override suspend fun get(): MosqueConfigEntity? {
    val _sql: String = "SELECT * FROM mosque_config WHERE id = 1 LIMIT 1"
    // Because this read is not wrapped in a transaction, a concurrent upsert either lands fully
    // before this single SELECT or fully after it.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMosqueName: Int = getColumnIndexOrThrow(_stmt, "mosque_name")
        val _columnIndexOfMosqueId: Int = getColumnIndexOrThrow(_stmt, "mosque_id")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfTimezone: Int = getColumnIndexOrThrow(_stmt, "timezone")
        val _columnIndexOfPrayerSettingsJson: Int = getColumnIndexOrThrow(_stmt, "prayer_settings_json")
        val _columnIndexOfOverridesJson: Int = getColumnIndexOrThrow(_stmt, "overrides_json")
        val _columnIndexOfMarqueesJson: Int = getColumnIndexOrThrow(_stmt, "marquees_json")
        val _columnIndexOfLecturesJson: Int = getColumnIndexOrThrow(_stmt, "lectures_json")
        val _columnIndexOfAnnouncementsJson: Int = getColumnIndexOrThrow(_stmt, "announcements_json")
        val _columnIndexOfPlayerSettingsJson: Int = getColumnIndexOrThrow(_stmt,
            "player_settings_json")
        val _columnIndexOfAssetsJson: Int = getColumnIndexOrThrow(_stmt, "assets_json")
        val _columnIndexOfDutyTodayJson: Int = getColumnIndexOrThrow(_stmt, "duty_today_json")
        val _columnIndexOfCampaignsJson: Int = getColumnIndexOrThrow(_stmt, "campaigns_json")
        val _columnIndexOfFinanceSummaryJson: Int = getColumnIndexOrThrow(_stmt,
            "finance_summary_json")
        val _columnIndexOfEventsJson: Int = getColumnIndexOrThrow(_stmt, "events_json")
        val _columnIndexOfSyncedAt: Int = getColumnIndexOrThrow(_stmt, "synced_at")
        // As in observe, a missing row gives null; only column indices resolved above are used to
        // read values.
        val _result: MosqueConfigEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpMosqueName: String
          _tmpMosqueName = _stmt.getText(_columnIndexOfMosqueName)
          val _tmpMosqueId: Int
          _tmpMosqueId = _stmt.getLong(_columnIndexOfMosqueId).toInt()
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpTimezone: String?
          if (_stmt.isNull(_columnIndexOfTimezone)) {
            _tmpTimezone = null
          } else {
            _tmpTimezone = _stmt.getText(_columnIndexOfTimezone)
          }
          val _tmpPrayerSettingsJson: String
          _tmpPrayerSettingsJson = _stmt.getText(_columnIndexOfPrayerSettingsJson)
          val _tmpOverridesJson: String
          _tmpOverridesJson = _stmt.getText(_columnIndexOfOverridesJson)
          val _tmpMarqueesJson: String
          _tmpMarqueesJson = _stmt.getText(_columnIndexOfMarqueesJson)
          val _tmpLecturesJson: String
          _tmpLecturesJson = _stmt.getText(_columnIndexOfLecturesJson)
          val _tmpAnnouncementsJson: String
          _tmpAnnouncementsJson = _stmt.getText(_columnIndexOfAnnouncementsJson)
          val _tmpPlayerSettingsJson: String
          _tmpPlayerSettingsJson = _stmt.getText(_columnIndexOfPlayerSettingsJson)
          val _tmpAssetsJson: String
          _tmpAssetsJson = _stmt.getText(_columnIndexOfAssetsJson)
          val _tmpDutyTodayJson: String
          _tmpDutyTodayJson = _stmt.getText(_columnIndexOfDutyTodayJson)
          val _tmpCampaignsJson: String
          _tmpCampaignsJson = _stmt.getText(_columnIndexOfCampaignsJson)
          val _tmpFinanceSummaryJson: String?
          if (_stmt.isNull(_columnIndexOfFinanceSummaryJson)) {
            _tmpFinanceSummaryJson = null
          } else {
            _tmpFinanceSummaryJson = _stmt.getText(_columnIndexOfFinanceSummaryJson)
          }
          val _tmpEventsJson: String
          _tmpEventsJson = _stmt.getText(_columnIndexOfEventsJson)
          val _tmpSyncedAt: String
          _tmpSyncedAt = _stmt.getText(_columnIndexOfSyncedAt)
          // Same positional construction as in observe, so a change to the entity's parameters
          // must be made in both places.
          _result = MosqueConfigEntity(_tmpId,_tmpMosqueName,_tmpMosqueId,_tmpLatitude,_tmpLongitude,_tmpTimezone,_tmpPrayerSettingsJson,_tmpOverridesJson,_tmpMarqueesJson,_tmpLecturesJson,_tmpAnnouncementsJson,_tmpPlayerSettingsJson,_tmpAssetsJson,_tmpDutyTodayJson,_tmpCampaignsJson,_tmpFinanceSummaryJson,_tmpEventsJson,_tmpSyncedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row in mosque_config, whatever its id, as a write inside a transaction. Any
   * active observe collectors then re-query and emit null.
   */
  public override suspend fun clear(): Unit {
    val _sql: String = "DELETE FROM mosque_config"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A DELETE produces no result rows, so the single step() runs the statement and its return
        // value is not needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the type converters this DAO needs; the list is empty because every column maps to a
   * String, Int or Double.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
