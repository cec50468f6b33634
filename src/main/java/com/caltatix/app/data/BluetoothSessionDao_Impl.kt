/*
 * Stores and reads BluetoothSession rows in the bluetooth_sessions SQLite table through a
 * RoomDatabase, implementing BluetoothSessionDao. Three statement adapters are built once in init.
 * Each holds the SQL for an insert, delete or update and the code that copies an entity's fields
 * into numbered parameters, and the suspend write methods run them inside a transaction. Every
 * read prepares a statement, binds its arguments, maps each result row into a BluetoothSession or
 * into an AppUsageStat or DayTotal aggregate, and closes the statement in a finally block. The
 * methods that return Flow run their query again each time the bluetooth_sessions table is written
 * through this database, so collectors receive a fresh list after every change.
 */
package com.caltatix.app.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
    "REMOVAL")
/**
 * Takes the database from its caller and keeps that one instance for every method. All reads and
 * writes therefore share the same connection handling and the same change tracking for the
 * bluetooth_sessions table.
 */
public class BluetoothSessionDao_Impl(
  __db: RoomDatabase,
) : BluetoothSessionDao {
  /**
   * Passed to every performSuspending and createFlow call. Those helpers choose a read-only or
   * writable connection and, for writes, wrap the block in a transaction.
   */
  private val __db: RoomDatabase

  /**
   * Runs the INSERT OR REPLACE statement. Its bind step fills parameters 1 to 11 in the same order
   * as the column list in createQuery, so adding or moving a column means changing the SQL and
   * bind together.
   */
  private val __insertAdapterOfBluetoothSession: EntityInsertAdapter<BluetoothSession>

  /**
   * Deletes by primary key only, so every field of the passed session except id is ignored.
   */
  private val __deleteAdapterOfBluetoothSession: EntityDeleteOrUpdateAdapter<BluetoothSession>

  /**
   * Rewrites every column of the row whose id matches the session's id, including columns whose
   * values have not changed.
   */
  private val __updateAdapterOfBluetoothSession: EntityDeleteOrUpdateAdapter<BluetoothSession>

  /**
   * Gives each of the four vals its only value. Kotlin requires them to be set here because they
   * are declared without initializers.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfBluetoothSession = object : EntityInsertAdapter<BluetoothSession>() {
      // OR REPLACE means a conflicting row is removed and the new one written in its place, so the
      // insert never fails on a duplicate key.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `bluetooth_sessions` (`id`,`deviceName`,`deviceAddress`,`connectTime`,`disconnectTime`,`durationMillis`,`sourceAppName`,`sourcePackageName`,`averageVolumeLevel`,`estimatedDbSpl`,`deviceType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BluetoothSession) {
        // Parameter 1 feeds nullif(?, 0). An id of 0 is sent as NULL rather than 0, so a new
        // session built with id 0 takes the key SQLite gives it. Any other id, for example 7, is
        // written as 7 and overwrites a stored row with id 7.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.deviceName)
        statement.bindText(3, entity.deviceAddress)
        statement.bindLong(4, entity.connectTime)
        // The nullable fields disconnectTime, sourceAppName and sourcePackageName are bound with
        // an explicit bindNull when absent. Non-null fields are bound directly.
        val _tmpDisconnectTime: Long? = entity.disconnectTime
        if (_tmpDisconnectTime == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpDisconnectTime)
        }
        statement.bindLong(6, entity.durationMillis)
        val _tmpSourceAppName: String? = entity.sourceAppName
        if (_tmpSourceAppName == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpSourceAppName)
        }
        val _tmpSourcePackageName: String? = entity.sourcePackageName
        if (_tmpSourcePackageName == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpSourcePackageName)
        }
        // Float values are widened to Double because SQLiteStatement binds only doubles. The reads
        // below narrow them back with toFloat, and since Float to Double is exact, the round trip
        // returns the same Float.
        statement.bindDouble(9, entity.averageVolumeLevel.toDouble())
        statement.bindDouble(10, entity.estimatedDbSpl.toDouble())
        statement.bindText(11, entity.deviceType)
      }
    }
    this.__deleteAdapterOfBluetoothSession = object : EntityDeleteOrUpdateAdapter<BluetoothSession>() {
      // A session whose id matches no row leaves the table unchanged, and no error is raised.
      protected override fun createQuery(): String = "DELETE FROM `bluetooth_sessions` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BluetoothSession) {
        // Only the key is bound, matching the single placeholder in the DELETE.
        statement.bindLong(1, entity.id.toLong())
      }
    }
    this.__updateAdapterOfBluetoothSession = object : EntityDeleteOrUpdateAdapter<BluetoothSession>() {
      // The SET list writes all eleven columns in the same order as the insert. The trailing WHERE
      // placeholder selects the row to change.
      protected override fun createQuery(): String =
          "UPDATE OR REPLACE `bluetooth_sessions` SET `id` = ?,`deviceName` = ?,`deviceAddress` = ?,`connectTime` = ?,`disconnectTime` = ?,`durationMillis` = ?,`sourceAppName` = ?,`sourcePackageName` = ?,`averageVolumeLevel` = ?,`estimatedDbSpl` = ?,`deviceType` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BluetoothSession) {
        // Parameters 1 to 11 mirror the insert adapter's binding exactly, so the two must stay in
        // step when columns change.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.deviceName)
        statement.bindText(3, entity.deviceAddress)
        statement.bindLong(4, entity.connectTime)
        val _tmpDisconnectTime: Long? = entity.disconnectTime
        if (_tmpDisconnectTime == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpDisconnectTime)
        }
        statement.bindLong(6, entity.durationMillis)
        val _tmpSourceAppName: String? = entity.sourceAppName
        if (_tmpSourceAppName == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpSourceAppName)
        }
        val _tmpSourcePackageName: String? = entity.sourcePackageName
        if (_tmpSourcePackageName == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpSourcePackageName)
        }
        statement.bindDouble(9, entity.averageVolumeLevel.toDouble())
        statement.bindDouble(10, entity.estimatedDbSpl.toDouble())
        statement.bindText(11, entity.deviceType)
        // Parameter 12 is the WHERE id = ? and takes the same id as parameter 1, so an update
        // never moves a row to a different key.
        statement.bindLong(12, entity.id.toLong())
      }
    }
  }

  /**
   * Runs with read-only false and in-transaction true, so the insert happens on a writable
   * connection inside a transaction. It returns the row id SQLite reports for the inserted row,
   * which callers can keep for later updates or deletes.
   */
  public override suspend fun insertSession(session: BluetoothSession): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfBluetoothSession.insertAndReturnId(_connection, session)
    _result
  }

  /**
   * The write runs in a transaction. Deleting a session whose id is absent completes without error
   * and changes nothing.
   */
  public override suspend fun deleteSession(session: BluetoothSession): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfBluetoothSession.handle(_connection, session)
  }

  /**
   * Replaces the stored row with the session's current field values. If no row has that id, zero
   * rows change and the call still returns normally.
   */
  public override suspend fun updateSession(session: BluetoothSession): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfBluetoothSession.handle(_connection, session)
  }

  /**
   * Returns the most recent still-connected session for one device address, or null when there is
   * none.
   */
  public override suspend fun getActiveSession(deviceAddress: String): BluetoothSession? {
    // An open session is one whose disconnectTime is still NULL. With two open rows for the same
    // address, say connectTime 100 and 250, ORDER BY connectTime DESC LIMIT 1 returns only the 250
    // one.
    val _sql: String = "SELECT * FROM bluetooth_sessions WHERE deviceAddress = ? AND disconnectTime IS NULL ORDER BY connectTime DESC LIMIT 1"
    // Runs on a read-only connection without a transaction, since a single SELECT needs none.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the prepared statement even when a column lookup or read throws.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, deviceAddress)
        // Columns are found by name because SELECT * returns them in table order. A renamed or
        // dropped column makes getColumnIndexOrThrow throw instead of silently reading the wrong
        // field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfDeviceAddress: Int = getColumnIndexOrThrow(_stmt, "deviceAddress")
        val _columnIndexOfConnectTime: Int = getColumnIndexOrThrow(_stmt, "connectTime")
        val _columnIndexOfDisconnectTime: Int = getColumnIndexOrThrow(_stmt, "disconnectTime")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _columnIndexOfSourceAppName: Int = getColumnIndexOrThrow(_stmt, "sourceAppName")
        val _columnIndexOfSourcePackageName: Int = getColumnIndexOrThrow(_stmt, "sourcePackageName")
        val _columnIndexOfAverageVolumeLevel: Int = getColumnIndexOrThrow(_stmt, "averageVolumeLevel")
        val _columnIndexOfEstimatedDbSpl: Int = getColumnIndexOrThrow(_stmt, "estimatedDbSpl")
        val _columnIndexOfDeviceType: Int = getColumnIndexOrThrow(_stmt, "deviceType")
        val _result: BluetoothSession?
        if (_stmt.step()) {
          val _tmpId: Int
          // The id column is read as a Long and narrowed to Int to match the entity's field type.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDeviceName: String
          _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          val _tmpDeviceAddress: String
          _tmpDeviceAddress = _stmt.getText(_columnIndexOfDeviceAddress)
          val _tmpConnectTime: Long
          _tmpConnectTime = _stmt.getLong(_columnIndexOfConnectTime)
          val _tmpDisconnectTime: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectTime)) {
            _tmpDisconnectTime = null
          } else {
            _tmpDisconnectTime = _stmt.getLong(_columnIndexOfDisconnectTime)
          }
          val _tmpDurationMillis: Long
          _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
          val _tmpSourceAppName: String?
          if (_stmt.isNull(_columnIndexOfSourceAppName)) {
            _tmpSourceAppName = null
          } else {
            _tmpSourceAppName = _stmt.getText(_columnIndexOfSourceAppName)
          }
          val _tmpSourcePackageName: String?
          if (_stmt.isNull(_columnIndexOfSourcePackageName)) {
            _tmpSourcePackageName = null
          } else {
            _tmpSourcePackageName = _stmt.getText(_columnIndexOfSourcePackageName)
          }
          val _tmpAverageVolumeLevel: Float
          // The stored double is narrowed back to the entity's Float, undoing the widening done
          // when binding.
          _tmpAverageVolumeLevel = _stmt.getDouble(_columnIndexOfAverageVolumeLevel).toFloat()
          val _tmpEstimatedDbSpl: Float
          _tmpEstimatedDbSpl = _stmt.getDouble(_columnIndexOfEstimatedDbSpl).toFloat()
          val _tmpDeviceType: String
          _tmpDeviceType = _stmt.getText(_columnIndexOfDeviceType)
          _result = BluetoothSession(_tmpId,_tmpDeviceName,_tmpDeviceAddress,_tmpConnectTime,_tmpDisconnectTime,_tmpDurationMillis,_tmpSourceAppName,_tmpSourcePackageName,_tmpAverageVolumeLevel,_tmpEstimatedDbSpl,_tmpDeviceType)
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
   * Lists every open session across all devices, newest connectTime first. The list is empty when
   * no row has a NULL disconnectTime.
   */
  public override suspend fun getActiveSessions(): List<BluetoothSession> {
    val _sql: String = "SELECT * FROM bluetooth_sessions WHERE disconnectTime IS NULL ORDER BY connectTime DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfDeviceAddress: Int = getColumnIndexOrThrow(_stmt, "deviceAddress")
        val _columnIndexOfConnectTime: Int = getColumnIndexOrThrow(_stmt, "connectTime")
        val _columnIndexOfDisconnectTime: Int = getColumnIndexOrThrow(_stmt, "disconnectTime")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _columnIndexOfSourceAppName: Int = getColumnIndexOrThrow(_stmt, "sourceAppName")
        val _columnIndexOfSourcePackageName: Int = getColumnIndexOrThrow(_stmt, "sourcePackageName")
        val _columnIndexOfAverageVolumeLevel: Int = getColumnIndexOrThrow(_stmt, "averageVolumeLevel")
        val _columnIndexOfEstimatedDbSpl: Int = getColumnIndexOrThrow(_stmt, "estimatedDbSpl")
        val _columnIndexOfDeviceType: Int = getColumnIndexOrThrow(_stmt, "deviceType")
        // Starts empty and is returned as is when no row matches, so callers get an empty list,
        // never null.
        val _result: MutableList<BluetoothSession> = mutableListOf()
        // Each step() advances to the next row, and the loop ends when step() returns false after
        // the last one.
        while (_stmt.step()) {
          val _item: BluetoothSession
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDeviceName: String
          _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          val _tmpDeviceAddress: String
          _tmpDeviceAddress = _stmt.getText(_columnIndexOfDeviceAddress)
          val _tmpConnectTime: Long
          _tmpConnectTime = _stmt.getLong(_columnIndexOfConnectTime)
          val _tmpDisconnectTime: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectTime)) {
            _tmpDisconnectTime = null
          } else {
            _tmpDisconnectTime = _stmt.getLong(_columnIndexOfDisconnectTime)
          }
          val _tmpDurationMillis: Long
          _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
          val _tmpSourceAppName: String?
          if (_stmt.isNull(_columnIndexOfSourceAppName)) {
            _tmpSourceAppName = null
          } else {
            _tmpSourceAppName = _stmt.getText(_columnIndexOfSourceAppName)
          }
          val _tmpSourcePackageName: String?
          if (_stmt.isNull(_columnIndexOfSourcePackageName)) {
            _tmpSourcePackageName = null
          } else {
            _tmpSourcePackageName = _stmt.getText(_columnIndexOfSourcePackageName)
          }
          val _tmpAverageVolumeLevel: Float
          _tmpAverageVolumeLevel = _stmt.getDouble(_columnIndexOfAverageVolumeLevel).toFloat()
          val _tmpEstimatedDbSpl: Float
          _tmpEstimatedDbSpl = _stmt.getDouble(_columnIndexOfEstimatedDbSpl).toFloat()
          val _tmpDeviceType: String
          _tmpDeviceType = _stmt.getText(_columnIndexOfDeviceType)
          _item = BluetoothSession(_tmpId,_tmpDeviceName,_tmpDeviceAddress,_tmpConnectTime,_tmpDisconnectTime,_tmpDurationMillis,_tmpSourceAppName,_tmpSourcePackageName,_tmpAverageVolumeLevel,_tmpEstimatedDbSpl,_tmpDeviceType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * createFlow runs the query when the Flow is collected and again each time the
   * bluetooth_sessions table is invalidated by a write. Each run emits a whole new list. The false
   * argument means the read runs outside a transaction.
   */
  public override fun getAllSessionsFlow(): Flow<List<BluetoothSession>> {
    // Selects every row with no filter, newest connectTime first.
    val _sql: String = "SELECT * FROM bluetooth_sessions ORDER BY connectTime DESC"
    return createFlow(__db, false, arrayOf("bluetooth_sessions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfDeviceAddress: Int = getColumnIndexOrThrow(_stmt, "deviceAddress")
        val _columnIndexOfConnectTime: Int = getColumnIndexOrThrow(_stmt, "connectTime")
        val _columnIndexOfDisconnectTime: Int = getColumnIndexOrThrow(_stmt, "disconnectTime")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _columnIndexOfSourceAppName: Int = getColumnIndexOrThrow(_stmt, "sourceAppName")
        val _columnIndexOfSourcePackageName: Int = getColumnIndexOrThrow(_stmt, "sourcePackageName")
        val _columnIndexOfAverageVolumeLevel: Int = getColumnIndexOrThrow(_stmt, "averageVolumeLevel")
        val _columnIndexOfEstimatedDbSpl: Int = getColumnIndexOrThrow(_stmt, "estimatedDbSpl")
        val _columnIndexOfDeviceType: Int = getColumnIndexOrThrow(_stmt, "deviceType")
        val _result: MutableList<BluetoothSession> = mutableListOf()
        while (_stmt.step()) {
          val _item: BluetoothSession
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDeviceName: String
          _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          val _tmpDeviceAddress: String
          _tmpDeviceAddress = _stmt.getText(_columnIndexOfDeviceAddress)
          val _tmpConnectTime: Long
          _tmpConnectTime = _stmt.getLong(_columnIndexOfConnectTime)
          val _tmpDisconnectTime: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectTime)) {
            _tmpDisconnectTime = null
          } else {
            _tmpDisconnectTime = _stmt.getLong(_columnIndexOfDisconnectTime)
          }
          val _tmpDurationMillis: Long
          _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
          val _tmpSourceAppName: String?
          if (_stmt.isNull(_columnIndexOfSourceAppName)) {
            _tmpSourceAppName = null
          } else {
            _tmpSourceAppName = _stmt.getText(_columnIndexOfSourceAppName)
          }
          val _tmpSourcePackageName: String?
          if (_stmt.isNull(_columnIndexOfSourcePackageName)) {
            _tmpSourcePackageName = null
          } else {
            _tmpSourcePackageName = _stmt.getText(_columnIndexOfSourcePackageName)
          }
          val _tmpAverageVolumeLevel: Float
          _tmpAverageVolumeLevel = _stmt.getDouble(_columnIndexOfAverageVolumeLevel).toFloat()
          val _tmpEstimatedDbSpl: Float
          _tmpEstimatedDbSpl = _stmt.getDouble(_columnIndexOfEstimatedDbSpl).toFloat()
          val _tmpDeviceType: String
          _tmpDeviceType = _stmt.getText(_columnIndexOfDeviceType)
          _item = BluetoothSession(_tmpId,_tmpDeviceName,_tmpDeviceAddress,_tmpConnectTime,_tmpDisconnectTime,_tmpDurationMillis,_tmpSourceAppName,_tmpSourcePackageName,_tmpAverageVolumeLevel,_tmpEstimatedDbSpl,_tmpDeviceType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives a one-time snapshot of the same query getAllSessionsFlow uses, suspending until the read
   * completes and not tracking later changes.
   */
  public override suspend fun getAllSessions(): List<BluetoothSession> {
    val _sql: String = "SELECT * FROM bluetooth_sessions ORDER BY connectTime DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfDeviceAddress: Int = getColumnIndexOrThrow(_stmt, "deviceAddress")
        val _columnIndexOfConnectTime: Int = getColumnIndexOrThrow(_stmt, "connectTime")
        val _columnIndexOfDisconnectTime: Int = getColumnIndexOrThrow(_stmt, "disconnectTime")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _columnIndexOfSourceAppName: Int = getColumnIndexOrThrow(_stmt, "sourceAppName")
        val _columnIndexOfSourcePackageName: Int = getColumnIndexOrThrow(_stmt, "sourcePackageName")
        val _columnIndexOfAverageVolumeLevel: Int = getColumnIndexOrThrow(_stmt, "averageVolumeLevel")
        val _columnIndexOfEstimatedDbSpl: Int = getColumnIndexOrThrow(_stmt, "estimatedDbSpl")
        val _columnIndexOfDeviceType: Int = getColumnIndexOrThrow(_stmt, "deviceType")
        val _result: MutableList<BluetoothSession> = mutableListOf()
        while (_stmt.step()) {
          val _item: BluetoothSession
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDeviceName: String
          _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          val _tmpDeviceAddress: String
          _tmpDeviceAddress = _stmt.getText(_columnIndexOfDeviceAddress)
          val _tmpConnectTime: Long
          _tmpConnectTime = _stmt.getLong(_columnIndexOfConnectTime)
          val _tmpDisconnectTime: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectTime)) {
            _tmpDisconnectTime = null
          } else {
            _tmpDisconnectTime = _stmt.getLong(_columnIndexOfDisconnectTime)
          }
          val _tmpDurationMillis: Long
          _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
          val _tmpSourceAppName: String?
          if (_stmt.isNull(_columnIndexOfSourceAppName)) {
            _tmpSourceAppName = null
          } else {
            _tmpSourceAppName = _stmt.getText(_columnIndexOfSourceAppName)
          }
          val _tmpSourcePackageName: String?
          if (_stmt.isNull(_columnIndexOfSourcePackageName)) {
            _tmpSourcePackageName = null
          } else {
            _tmpSourcePackageName = _stmt.getText(_columnIndexOfSourcePackageName)
          }
          val _tmpAverageVolumeLevel: Float
          _tmpAverageVolumeLevel = _stmt.getDouble(_columnIndexOfAverageVolumeLevel).toFloat()
          val _tmpEstimatedDbSpl: Float
          _tmpEstimatedDbSpl = _stmt.getDouble(_columnIndexOfEstimatedDbSpl).toFloat()
          val _tmpDeviceType: String
          _tmpDeviceType = _stmt.getText(_columnIndexOfDeviceType)
          _item = BluetoothSession(_tmpId,_tmpDeviceName,_tmpDeviceAddress,_tmpConnectTime,_tmpDisconnectTime,_tmpDurationMillis,_tmpSourceAppName,_tmpSourcePackageName,_tmpAverageVolumeLevel,_tmpEstimatedDbSpl,_tmpDeviceType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes the sessions relevant to one window of time, re-emitting after each change to the
   * table. Both bounds are inclusive.
   */
  public override fun getSessionsForDayFlow(startOfDay: Long, endOfDay: Long): Flow<List<BluetoothSession>> {
    // A row matches if it started inside the window, ended inside it, or started before it and is
    // still open. With start 1000 and end 1999: connect 1200 matches the first clause, connect 500
    // with disconnect 1500 the second, and connect 500 still open the third. Connect 500 with
    // disconnect 2500 matches none of them.
    val _sql: String = "SELECT * FROM bluetooth_sessions WHERE (connectTime >= ? AND connectTime <= ?) OR (disconnectTime >= ? AND disconnectTime <= ?) OR (connectTime < ? AND disconnectTime IS NULL) ORDER BY connectTime DESC"
    return createFlow(__db, false, arrayOf("bluetooth_sessions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The five placeholders are bound in SQL order: start, end, start, end, start. Reordering
        // the clauses requires reordering these binds too.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startOfDay)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endOfDay)
        _argIndex = 3
        _stmt.bindLong(_argIndex, startOfDay)
        _argIndex = 4
        _stmt.bindLong(_argIndex, endOfDay)
        _argIndex = 5
        // The fifth placeholder belongs to connectTime < ? in the open-session clause, which needs
        // only the start bound.
        _stmt.bindLong(_argIndex, startOfDay)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfDeviceAddress: Int = getColumnIndexOrThrow(_stmt, "deviceAddress")
        val _columnIndexOfConnectTime: Int = getColumnIndexOrThrow(_stmt, "connectTime")
        val _columnIndexOfDisconnectTime: Int = getColumnIndexOrThrow(_stmt, "disconnectTime")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _columnIndexOfSourceAppName: Int = getColumnIndexOrThrow(_stmt, "sourceAppName")
        val _columnIndexOfSourcePackageName: Int = getColumnIndexOrThrow(_stmt, "sourcePackageName")
        val _columnIndexOfAverageVolumeLevel: Int = getColumnIndexOrThrow(_stmt, "averageVolumeLevel")
        val _columnIndexOfEstimatedDbSpl: Int = getColumnIndexOrThrow(_stmt, "estimatedDbSpl")
        val _columnIndexOfDeviceType: Int = getColumnIndexOrThrow(_stmt, "deviceType")
        val _result: MutableList<BluetoothSession> = mutableListOf()
        while (_stmt.step()) {
          val _item: BluetoothSession
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDeviceName: String
          _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          val _tmpDeviceAddress: String
          _tmpDeviceAddress = _stmt.getText(_columnIndexOfDeviceAddress)
          val _tmpConnectTime: Long
          _tmpConnectTime = _stmt.getLong(_columnIndexOfConnectTime)
          val _tmpDisconnectTime: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectTime)) {
            _tmpDisconnectTime = null
          } else {
            _tmpDisconnectTime = _stmt.getLong(_columnIndexOfDisconnectTime)
          }
          val _tmpDurationMillis: Long
          _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
          val _tmpSourceAppName: String?
          if (_stmt.isNull(_columnIndexOfSourceAppName)) {
            _tmpSourceAppName = null
          } else {
            _tmpSourceAppName = _stmt.getText(_columnIndexOfSourceAppName)
          }
          val _tmpSourcePackageName: String?
          if (_stmt.isNull(_columnIndexOfSourcePackageName)) {
            _tmpSourcePackageName = null
          } else {
            _tmpSourcePackageName = _stmt.getText(_columnIndexOfSourcePackageName)
          }
          val _tmpAverageVolumeLevel: Float
          _tmpAverageVolumeLevel = _stmt.getDouble(_columnIndexOfAverageVolumeLevel).toFloat()
          val _tmpEstimatedDbSpl: Float
          _tmpEstimatedDbSpl = _stmt.getDouble(_columnIndexOfEstimatedDbSpl).toFloat()
          val _tmpDeviceType: String
          _tmpDeviceType = _stmt.getText(_columnIndexOfDeviceType)
          _item = BluetoothSession(_tmpId,_tmpDeviceName,_tmpDeviceAddress,_tmpConnectTime,_tmpDisconnectTime,_tmpDurationMillis,_tmpSourceAppName,_tmpSourcePackageName,_tmpAverageVolumeLevel,_tmpEstimatedDbSpl,_tmpDeviceType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same three-clause query and binding order as getSessionsForDayFlow, but returns one
   * list and does not observe later changes.
   */
  public override suspend fun getSessionsForDay(startOfDay: Long, endOfDay: Long): List<BluetoothSession> {
    val _sql: String = "SELECT * FROM bluetooth_sessions WHERE (connectTime >= ? AND connectTime <= ?) OR (disconnectTime >= ? AND disconnectTime <= ?) OR (connectTime < ? AND disconnectTime IS NULL) ORDER BY connectTime DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The binding sequence is start, end, start, end, start, matching the placeholders from
        // left to right.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startOfDay)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endOfDay)
        _argIndex = 3
        _stmt.bindLong(_argIndex, startOfDay)
        _argIndex = 4
        _stmt.bindLong(_argIndex, endOfDay)
        _argIndex = 5
        _stmt.bindLong(_argIndex, startOfDay)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfDeviceAddress: Int = getColumnIndexOrThrow(_stmt, "deviceAddress")
        val _columnIndexOfConnectTime: Int = getColumnIndexOrThrow(_stmt, "connectTime")
        val _columnIndexOfDisconnectTime: Int = getColumnIndexOrThrow(_stmt, "disconnectTime")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _columnIndexOfSourceAppName: Int = getColumnIndexOrThrow(_stmt, "sourceAppName")
        val _columnIndexOfSourcePackageName: Int = getColumnIndexOrThrow(_stmt, "sourcePackageName")
        val _columnIndexOfAverageVolumeLevel: Int = getColumnIndexOrThrow(_stmt, "averageVolumeLevel")
        val _columnIndexOfEstimatedDbSpl: Int = getColumnIndexOrThrow(_stmt, "estimatedDbSpl")
        val _columnIndexOfDeviceType: Int = getColumnIndexOrThrow(_stmt, "deviceType")
        val _result: MutableList<BluetoothSession> = mutableListOf()
        while (_stmt.step()) {
          val _item: BluetoothSession
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDeviceName: String
          _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          val _tmpDeviceAddress: String
          _tmpDeviceAddress = _stmt.getText(_columnIndexOfDeviceAddress)
          val _tmpConnectTime: Long
          _tmpConnectTime = _stmt.getLong(_columnIndexOfConnectTime)
          val _tmpDisconnectTime: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectTime)) {
            _tmpDisconnectTime = null
          } else {
            _tmpDisconnectTime = _stmt.getLong(_columnIndexOfDisconnectTime)
          }
          val _tmpDurationMillis: Long
          _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
          val _tmpSourceAppName: String?
          if (_stmt.isNull(_columnIndexOfSourceAppName)) {
            _tmpSourceAppName = null
          } else {
            _tmpSourceAppName = _stmt.getText(_columnIndexOfSourceAppName)
          }
          val _tmpSourcePackageName: String?
          if (_stmt.isNull(_columnIndexOfSourcePackageName)) {
            _tmpSourcePackageName = null
          } else {
            _tmpSourcePackageName = _stmt.getText(_columnIndexOfSourcePackageName)
          }
          val _tmpAverageVolumeLevel: Float
          _tmpAverageVolumeLevel = _stmt.getDouble(_columnIndexOfAverageVolumeLevel).toFloat()
          val _tmpEstimatedDbSpl: Float
          _tmpEstimatedDbSpl = _stmt.getDouble(_columnIndexOfEstimatedDbSpl).toFloat()
          val _tmpDeviceType: String
          _tmpDeviceType = _stmt.getText(_columnIndexOfDeviceType)
          _item = BluetoothSession(_tmpId,_tmpDeviceName,_tmpDeviceAddress,_tmpConnectTime,_tmpDisconnectTime,_tmpDurationMillis,_tmpSourceAppName,_tmpSourcePackageName,_tmpAverageVolumeLevel,_tmpEstimatedDbSpl,_tmpDeviceType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes sessions that touch a time range, oldest first, and re-emits after each table change.
   */
  public override fun getSessionsInTimeRangeFlow(startTime: Long, endTime: Long): Flow<List<BluetoothSession>> {
    // Unlike the day queries there is no open-session clause. A session still connected that began
    // before startTime is therefore absent. With start 1000 and end 1999, a session from 1200 to
    // 2500 is included by its connectTime, and one from 800 to 1100 by its disconnectTime.
    val _sql: String = "SELECT * FROM bluetooth_sessions WHERE (connectTime >= ? AND connectTime <= ?) OR (disconnectTime >= ? AND disconnectTime <= ?) ORDER BY connectTime ASC"
    return createFlow(__db, false, arrayOf("bluetooth_sessions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Four placeholders are bound as start, end, start, end, pairing each bound with the two
        // range tests.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endTime)
        _argIndex = 3
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 4
        _stmt.bindLong(_argIndex, endTime)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfDeviceAddress: Int = getColumnIndexOrThrow(_stmt, "deviceAddress")
        val _columnIndexOfConnectTime: Int = getColumnIndexOrThrow(_stmt, "connectTime")
        val _columnIndexOfDisconnectTime: Int = getColumnIndexOrThrow(_stmt, "disconnectTime")
        val _columnIndexOfDurationMillis: Int = getColumnIndexOrThrow(_stmt, "durationMillis")
        val _columnIndexOfSourceAppName: Int = getColumnIndexOrThrow(_stmt, "sourceAppName")
        val _columnIndexOfSourcePackageName: Int = getColumnIndexOrThrow(_stmt, "sourcePackageName")
        val _columnIndexOfAverageVolumeLevel: Int = getColumnIndexOrThrow(_stmt, "averageVolumeLevel")
        val _columnIndexOfEstimatedDbSpl: Int = getColumnIndexOrThrow(_stmt, "estimatedDbSpl")
        val _columnIndexOfDeviceType: Int = getColumnIndexOrThrow(_stmt, "deviceType")
        val _result: MutableList<BluetoothSession> = mutableListOf()
        while (_stmt.step()) {
          val _item: BluetoothSession
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDeviceName: String
          _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          val _tmpDeviceAddress: String
          _tmpDeviceAddress = _stmt.getText(_columnIndexOfDeviceAddress)
          val _tmpConnectTime: Long
          _tmpConnectTime = _stmt.getLong(_columnIndexOfConnectTime)
          val _tmpDisconnectTime: Long?
          if (_stmt.isNull(_columnIndexOfDisconnectTime)) {
            _tmpDisconnectTime = null
          } else {
            _tmpDisconnectTime = _stmt.getLong(_columnIndexOfDisconnectTime)
          }
          val _tmpDurationMillis: Long
          _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis)
          val _tmpSourceAppName: String?
          if (_stmt.isNull(_columnIndexOfSourceAppName)) {
            _tmpSourceAppName = null
          } else {
            _tmpSourceAppName = _stmt.getText(_columnIndexOfSourceAppName)
          }
          val _tmpSourcePackageName: String?
          if (_stmt.isNull(_columnIndexOfSourcePackageName)) {
            _tmpSourcePackageName = null
          } else {
            _tmpSourcePackageName = _stmt.getText(_columnIndexOfSourcePackageName)
          }
          val _tmpAverageVolumeLevel: Float
          _tmpAverageVolumeLevel = _stmt.getDouble(_columnIndexOfAverageVolumeLevel).toFloat()
          val _tmpEstimatedDbSpl: Float
          _tmpEstimatedDbSpl = _stmt.getDouble(_columnIndexOfEstimatedDbSpl).toFloat()
          val _tmpDeviceType: String
          _tmpDeviceType = _stmt.getText(_columnIndexOfDeviceType)
          _item = BluetoothSession(_tmpId,_tmpDeviceName,_tmpDeviceAddress,_tmpConnectTime,_tmpDisconnectTime,_tmpDurationMillis,_tmpSourceAppName,_tmpSourcePackageName,_tmpAverageVolumeLevel,_tmpEstimatedDbSpl,_tmpDeviceType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes the total listening time per source app for sessions that began in the range, largest
   * total first.
   */
  public override fun getAppUsageBreakdown(startTime: Long, endTime: Long): Flow<List<AppUsageStat>> {
    // Only connectTime decides inclusion, so a session that began before startTime adds nothing
    // even if it ran into the range. Rows with a NULL sourceAppName are summed together into one
    // group. Example: two sessions of 60000 and 30000 ms for one app give a single entry of 90000,
    // listed before any app with a smaller total.
    val _sql: String = "SELECT sourceAppName, SUM(durationMillis) as totalDurationMillis FROM bluetooth_sessions WHERE connectTime >= ? AND connectTime <= ? GROUP BY sourceAppName ORDER BY totalDurationMillis DESC"
    return createFlow(__db, false, arrayOf("bluetooth_sessions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endTime)
        // The indices are fixed at 0 and 1 because the select list names exactly these two columns
        // in this order, so no lookup by name is needed.
        val _columnIndexOfSourceAppName: Int = 0
        val _columnIndexOfTotalDurationMillis: Int = 1
        val _result: MutableList<AppUsageStat> = mutableListOf()
        while (_stmt.step()) {
          val _item: AppUsageStat
          val _tmpSourceAppName: String?
          if (_stmt.isNull(_columnIndexOfSourceAppName)) {
            _tmpSourceAppName = null
          } else {
            _tmpSourceAppName = _stmt.getText(_columnIndexOfSourceAppName)
          }
          val _tmpTotalDurationMillis: Long
          _tmpTotalDurationMillis = _stmt.getLong(_columnIndexOfTotalDurationMillis)
          _item = AppUsageStat(_tmpSourceAppName,_tmpTotalDurationMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes total listening time per local calendar day for sessions that began in the range,
   * latest day first.
   */
  public override fun getDailyTotals(startTime: Long, endTime: Long): Flow<List<DayTotal>> {
    // connectTime is in milliseconds, so it is divided by 1000 before 'unixepoch' reads it as
    // seconds. Integer division drops the remainder, so 5999 becomes 5. 'localtime' shifts the
    // value into the device's time zone, so a session counts on the local day it started. The
    // zero-padded year-month-day text sorts like a date, so DESC puts the latest day first.
    val _sql: String = "SELECT strftime('%Y-%m-%d', connectTime / 1000, 'unixepoch', 'localtime') as dateString, SUM(durationMillis) as totalDurationMillis FROM bluetooth_sessions WHERE connectTime >= ? AND connectTime <= ? GROUP BY dateString ORDER BY dateString DESC"
    return createFlow(__db, false, arrayOf("bluetooth_sessions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endTime)
        // Fixed positions follow the select list: the date text first, then the summed duration.
        val _columnIndexOfDateString: Int = 0
        val _columnIndexOfTotalDurationMillis: Int = 1
        val _result: MutableList<DayTotal> = mutableListOf()
        while (_stmt.step()) {
          val _item: DayTotal
          val _tmpDateString: String
          _tmpDateString = _stmt.getText(_columnIndexOfDateString)
          val _tmpTotalDurationMillis: Long
          _tmpTotalDurationMillis = _stmt.getLong(_columnIndexOfTotalDurationMillis)
          // Each DayTotal pairs a day string with the sum of durationMillis for sessions that
          // began that day.
          _item = DayTotal(_tmpDateString,_tmpTotalDurationMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs inside a write transaction. The single step() executes the DELETE, which removes every
   * row, and the table's invalidation makes each Flow in this class emit again, now with an empty
   * result.
   */
  public override suspend fun deleteAllSessions(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM bluetooth_sessions"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A DELETE returns no rows, so one step() both runs it and finishes it.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Companion members are reached through the class itself and need no DAO instance.
   */
  public companion object {
    /**
     * Returns an empty list because every field is bound as a built-in Long, Double or String, so
     * no type converter class is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
