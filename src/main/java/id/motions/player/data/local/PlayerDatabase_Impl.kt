package id.motions.player.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import id.motions.player.data.local.dao.AssetCacheDao
import id.motions.player.data.local.dao.AssetCacheDao_Impl
import id.motions.player.data.local.dao.MosqueConfigDao
import id.motions.player.data.local.dao.MosqueConfigDao_Impl
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PlayerDatabase_Impl : PlayerDatabase() {
  private val _mosqueConfigDao: Lazy<MosqueConfigDao> = lazy {
    MosqueConfigDao_Impl(this)
  }

  private val _assetCacheDao: Lazy<AssetCacheDao> = lazy {
    AssetCacheDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
        "b151264658716ebbbc99b3587e319970", "d9179e13fde678ed57fceaa3a734b076") {
      public override fun createAllTables(connection: SQLiteConnection): Unit {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `mosque_config` (`id` INTEGER NOT NULL, `mosque_name` TEXT NOT NULL, `mosque_id` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `timezone` TEXT, `prayer_settings_json` TEXT NOT NULL, `overrides_json` TEXT NOT NULL, `marquees_json` TEXT NOT NULL, `lectures_json` TEXT NOT NULL, `announcements_json` TEXT NOT NULL, `player_settings_json` TEXT NOT NULL, `assets_json` TEXT NOT NULL, `duty_today_json` TEXT NOT NULL, `campaigns_json` TEXT NOT NULL, `finance_summary_json` TEXT, `events_json` TEXT NOT NULL, `synced_at` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `asset_cache` (`url` TEXT NOT NULL, `local_path` TEXT NOT NULL, `checksum` TEXT, `size_bytes` INTEGER NOT NULL, `last_used_ms` INTEGER NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`url`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b151264658716ebbbc99b3587e319970')")
      }

      public override fun dropAllTables(connection: SQLiteConnection): Unit {
        connection.execSQL("DROP TABLE IF EXISTS `mosque_config`")
        connection.execSQL("DROP TABLE IF EXISTS `asset_cache`")
      }

      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      public override fun onOpen(connection: SQLiteConnection): Unit {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsMosqueConfig: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMosqueConfig.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsMosqueConfig.put("mosque_name", TableInfo.Column("mosque_name", "TEXT", true, 0,
            null, 1))
        _columnsMosqueConfig.put("mosque_id", TableInfo.Column("mosque_id", "INTEGER", true, 0,
            null, 1))
        _columnsMosqueConfig.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null,
            1))
        _columnsMosqueConfig.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null,
            1))
        _columnsMosqueConfig.put("timezone", TableInfo.Column("timezone", "TEXT", false, 0, null,
            1))
        _columnsMosqueConfig.put("prayer_settings_json", TableInfo.Column("prayer_settings_json",
            "TEXT", true, 0, null, 1))
        _columnsMosqueConfig.put("overrides_json", TableInfo.Column("overrides_json", "TEXT", true,
            0, null, 1))
        _columnsMosqueConfig.put("marquees_json", TableInfo.Column("marquees_json", "TEXT", true, 0,
            null, 1))
        _columnsMosqueConfig.put("lectures_json", TableInfo.Column("lectures_json", "TEXT", true, 0,
            null, 1))
        _columnsMosqueConfig.put("announcements_json", TableInfo.Column("announcements_json", "TEXT",
            true, 0, null, 1))
        _columnsMosqueConfig.put("player_settings_json", TableInfo.Column("player_settings_json",
            "TEXT", true, 0, null, 1))
        _columnsMosqueConfig.put("assets_json", TableInfo.Column("assets_json", "TEXT", true, 0,
            null, 1))
        _columnsMosqueConfig.put("duty_today_json", TableInfo.Column("duty_today_json", "TEXT", true,
            0, null, 1))
        _columnsMosqueConfig.put("campaigns_json", TableInfo.Column("campaigns_json", "TEXT", true,
            0, null, 1))
        _columnsMosqueConfig.put("finance_summary_json", TableInfo.Column("finance_summary_json",
            "TEXT", false, 0, null, 1))
        _columnsMosqueConfig.put("events_json", TableInfo.Column("events_json", "TEXT", true, 0,
            null, 1))
        _columnsMosqueConfig.put("synced_at", TableInfo.Column("synced_at", "TEXT", true, 0, null,
            1))
        val _foreignKeysMosqueConfig: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMosqueConfig: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMosqueConfig: TableInfo = TableInfo("mosque_config", _columnsMosqueConfig,
            _foreignKeysMosqueConfig, _indicesMosqueConfig)
        val _existingMosqueConfig: TableInfo = read(connection, "mosque_config")
        if (!_infoMosqueConfig.equals(_existingMosqueConfig)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |mosque_config(id.motions.player.data.local.entity.MosqueConfigEntity).
              | Expected:
              |""".trimMargin() + _infoMosqueConfig + """
              |
              | Found:
              |""".trimMargin() + _existingMosqueConfig)
        }
        val _columnsAssetCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAssetCache.put("url", TableInfo.Column("url", "TEXT", true, 1, null, 1))
        _columnsAssetCache.put("local_path", TableInfo.Column("local_path", "TEXT", true, 0, null,
            1))
        _columnsAssetCache.put("checksum", TableInfo.Column("checksum", "TEXT", false, 0, null, 1))
        _columnsAssetCache.put("size_bytes", TableInfo.Column("size_bytes", "INTEGER", true, 0, null,
            1))
        _columnsAssetCache.put("last_used_ms", TableInfo.Column("last_used_ms", "INTEGER", true, 0,
            null, 1))
        _columnsAssetCache.put("updated_at", TableInfo.Column("updated_at", "TEXT", true, 0, null,
            1))
        val _foreignKeysAssetCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAssetCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAssetCache: TableInfo = TableInfo("asset_cache", _columnsAssetCache,
            _foreignKeysAssetCache, _indicesAssetCache)
        val _existingAssetCache: TableInfo = read(connection, "asset_cache")
        if (!_infoAssetCache.equals(_existingAssetCache)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |asset_cache(id.motions.player.data.local.entity.AssetCacheEntity).
              | Expected:
              |""".trimMargin() + _infoAssetCache + """
              |
              | Found:
              |""".trimMargin() + _existingAssetCache)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "mosque_config", "asset_cache")
  }

  public override fun clearAllTables() {
    super.performClear(false, "mosque_config", "asset_cache")
  }

  protected override
      fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    _typeConvertersMap.put(MosqueConfigDao::class, MosqueConfigDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AssetCacheDao::class, AssetCacheDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun mosqueConfigDao(): MosqueConfigDao = _mosqueConfigDao.value

  public override fun assetCacheDao(): AssetCacheDao = _assetCacheDao.value
}
