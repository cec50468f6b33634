/*
 * Implements DeviceCalibrationDao on top of a RoomDatabase using Room's statement-level API. The
 * insert adapter is built once in init and reused for each write. Reads prepare, bind and step one
 * statement inside performSuspending, then map the row by column name.
 */
package com.caltatix.app.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("ClassName", "WildcardImport", "NAME_SHADOWING", "UNCHECKED_CAST",
    "DEPRECATION", "UNREACHABLE_CODE")
class DeviceCalibrationDao_Impl(
  __db: RoomDatabase,
) : DeviceCalibrationDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDeviceCalibration: EntityInsertAdapter<DeviceCalibration>
  init {
    this.__db = __db
    this.__insertAdapterOfDeviceCalibration = object : EntityInsertAdapter<DeviceCalibration>() {
      // INSERT OR REPLACE keeps one row per deviceAddress, matching the REPLACE strategy declared
      // on the interface.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `device_calibrations` (`deviceAddress`,`offsetDb`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DeviceCalibration) {
        statement.bindText(1, entity.deviceAddress)
        // The Float offset is stored through a double binding and is read back with
        // getDouble().toFloat() in getCalibration.
        statement.bindDouble(2, entity.offsetDb.toDouble())
      }
    }
  }

  /**
   * The flags ask for a writable connection inside a transaction, whereas getCalibration asks for
   * a read-only one without a transaction.
   */
  public override suspend fun insertCalibration(calibration: DeviceCalibration): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDeviceCalibration.insert(_connection, calibration)
  }

  public override suspend fun getCalibration(deviceAddress: String): DeviceCalibration? {
    val _sql: String = "SELECT * FROM device_calibrations WHERE deviceAddress = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, deviceAddress)
        // Column positions are looked up by name, and the call throws if the result has no such
        // column.
        val _columnIndexOfDeviceAddress: Int = getColumnIndexOrThrow(_stmt, "deviceAddress")
        val _columnIndexOfOffsetDb: Int = getColumnIndexOrThrow(_stmt, "offsetDb")
        val _result: DeviceCalibration?
        if (_stmt.step()) {
          val _tmpDeviceAddress: String
          _tmpDeviceAddress = _stmt.getText(_columnIndexOfDeviceAddress)
          val _tmpOffsetDb: Float
          _tmpOffsetDb = _stmt.getDouble(_columnIndexOfOffsetDb).toFloat()
          _result = DeviceCalibration(_tmpDeviceAddress,_tmpOffsetDb)
        } else {
          _result = null
        }
        _result
      } finally {
        // The statement is closed even when binding or reading throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
