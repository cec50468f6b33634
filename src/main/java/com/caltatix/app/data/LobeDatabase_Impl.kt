package com.caltatix.app.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.Lazy
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class LobeDatabase_Impl : LobeDatabase() {
  private val _bluetoothSessionDao: Lazy<BluetoothSessionDao> = lazy {
    BluetoothSessionDao_Impl(this)
  }


  private val _deviceCalibrationDao: Lazy<DeviceCalibrationDao> = lazy {
    DeviceCalibrationDao_Impl(this)
  }


  override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate1 = object : RoomOpenDelegate(3, "fb0869b4ff563c10d2c673b64c656721",
        "04e9dd856e90a74c0a54438ef7216cf9") {
      public override fun createAllTables(connection: SQLiteConnection): Unit {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `bluetooth_sessions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceName` TEXT NOT NULL, `deviceAddress` TEXT NOT NULL, `connectTime` INTEGER NOT NULL, `disconnectTime` INTEGER, `durationMillis` INTEGER NOT NULL, `sourceAppName` TEXT, `sourcePackageName` TEXT, `averageVolumeLevel` REAL NOT NULL, `estimatedDbSpl` REAL NOT NULL, `deviceType` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `device_calibrations` (`deviceAddress` TEXT NOT NULL, `offsetDb` REAL NOT NULL, PRIMARY KEY(`deviceAddress`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fb0869b4ff563c10d2c673b64c656721')")
      }

      public override fun dropAllTables(connection: SQLiteConnection): Unit {
        connection.execSQL("DROP TABLE IF EXISTS `bluetooth_sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `device_calibrations`")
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
        val _columnsBluetoothSessions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBluetoothSessions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsBluetoothSessions.put("deviceName", TableInfo.Column("deviceName", "TEXT", true, 0,
            null, 1))
        _columnsBluetoothSessions.put("deviceAddress", TableInfo.Column("deviceAddress", "TEXT",
            true, 0, null, 1))
        _columnsBluetoothSessions.put("connectTime", TableInfo.Column("connectTime", "INTEGER",
            true, 0, null, 1))
        _columnsBluetoothSessions.put("disconnectTime", TableInfo.Column("disconnectTime",
            "INTEGER", false, 0, null, 1))
        _columnsBluetoothSessions.put("durationMillis", TableInfo.Column("durationMillis",
            "INTEGER", true, 0, null, 1))
        _columnsBluetoothSessions.put("sourceAppName", TableInfo.Column("sourceAppName", "TEXT",
            false, 0, null, 1))
        _columnsBluetoothSessions.put("sourcePackageName", TableInfo.Column("sourcePackageName",
            "TEXT", false, 0, null, 1))
        _columnsBluetoothSessions.put("averageVolumeLevel", TableInfo.Column("averageVolumeLevel",
            "REAL", true, 0, null, 1))
        _columnsBluetoothSessions.put("estimatedDbSpl", TableInfo.Column("estimatedDbSpl", "REAL",
            true, 0, null, 1))
        _columnsBluetoothSessions.put("deviceType", TableInfo.Column("deviceType", "TEXT", true, 0,
            null, 1))
        val _foreignKeysBluetoothSessions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBluetoothSessions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBluetoothSessions: TableInfo = TableInfo("bluetooth_sessions",
            _columnsBluetoothSessions, _foreignKeysBluetoothSessions, _indicesBluetoothSessions)
        val _existingBluetoothSessions: TableInfo? =
            TableInfo.read(connection, "bluetooth_sessions")
        if (!_infoBluetoothSessions.equals(_existingBluetoothSessions)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |bluetooth_sessions(com.caltatix.app.data.BluetoothSession).
              | Expected:
              |""".trimMargin() + _infoBluetoothSessions + """
              |
              | Found:
              |""".trimMargin() + _existingBluetoothSessions)
        }
        val _columnsDeviceCalibrations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDeviceCalibrations.put("deviceAddress", TableInfo.Column("deviceAddress", "TEXT",
            true, 1, null, 1))
        _columnsDeviceCalibrations.put("offsetDb", TableInfo.Column("offsetDb", "REAL", true, 0,
            null, 1))
        val _foreignKeysDeviceCalibrations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDeviceCalibrations: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDeviceCalibrations: TableInfo = TableInfo("device_calibrations",
            _columnsDeviceCalibrations, _foreignKeysDeviceCalibrations, _indicesDeviceCalibrations)
        val _existingDeviceCalibrations: TableInfo? =
            TableInfo.read(connection, "device_calibrations")
        if (!_infoDeviceCalibrations.equals(_existingDeviceCalibrations)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |device_calibrations(com.caltatix.app.data.DeviceCalibration).
              | Expected:
              |""".trimMargin() + _infoDeviceCalibrations + """
              |
              | Found:
              |""".trimMargin() + _existingDeviceCalibrations)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate1
  }

  protected override
      fun createInvalidationTracker(): InvalidationTracker = run {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    InvalidationTracker(this, _shadowTablesMap, _viewTables, "bluetooth_sessions",
        "device_calibrations")
  }

  public override fun clearAllTables(): Unit {
    super.performClear(false, "bluetooth_sessions", "device_calibrations")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(BluetoothSessionDao::class, BluetoothSessionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DeviceCalibrationDao::class, DeviceCalibrationDao_Impl.getRequiredConverters())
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

  public override fun bluetoothSessionDao(): BluetoothSessionDao = _bluetoothSessionDao.value

  public override fun deviceCalibrationDao(): DeviceCalibrationDao = _deviceCalibrationDao.value
}
