/*
 * Runs the TOTP table's queries and writes on the shared Room database. The insert adapter writes
 * rows by binding nine columns in its INSERT order and converting the algorithm to text with
 * TotpConverters. The delete adapter binds only the id. searchTotps reads rows back through the
 * same converters inside a LiveData that the invalidation tracker recomputes whenever totp_table
 * changes. Both writes suspend and run in a write transaction.
 */
package com.landario.plusapp.data

import androidx.lifecycle.LiveData
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import app.totp.TotpGenerator

@Suppress("ktlint:standard:mixed-modifiers-order")
public class TotpDao_Impl(
    __db: RoomDatabase,
) : TotpDao {
    /**
     * One converter instance serves both directions. stringToAlgorithm must accept every string
     * that algorithmToString produces, or stored rows cannot be read back.
     */
    private val converters: TotpConverters = TotpConverters()

    private val database: RoomDatabase = __db

    /**
     * With INSERT OR REPLACE, a TOTP whose id matches an existing row replaces that row. A null id
     * is bound as NULL, so SQLite assigns the next rowid.
     */
    private val insertionAdapter: EntityInsertAdapter<TOTP> = object : EntityInsertAdapter<TOTP>() {
        override fun createQuery(): String =
                "INSERT OR REPLACE INTO `totp_table` (`id`,`period`,`digits`,`algorithm`,`secret`,`iv`,`issuer`,`label`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: TOTP) {
            // Bind indices 1 to 9 follow the column list in createQuery. Reordering one side
            // without the other writes values into the wrong columns.
            val _tmpId: Long? = entity.id
            if (_tmpId == null) {
                statement.bindNull(1)
            } else {
                statement.bindLong(1, _tmpId)
            }
            statement.bindLong(2, entity.period.toLong())
            statement.bindLong(3, entity.digits.toLong())
            statement.bindText(4, converters.algorithmToString(entity.algorithm))
            statement.bindBlob(5, entity.secret)
            statement.bindBlob(6, entity.iv)
            val _tmpIssuer: String? = entity.issuer
            if (_tmpIssuer == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, _tmpIssuer)
            }
            val _tmpLabel: String? = entity.label
            if (_tmpLabel == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, _tmpLabel)
            }
            statement.bindLong(9, entity.createdAt)
        }
    }

    /**
     * Deletes by id only, and the other fields of the TOTP are ignored. A null id binds NULL,
     * which `id = ?` never matches, so nothing is deleted.
     */
    private val deletionAdapter: EntityDeleteOrUpdateAdapter<TOTP> = object : EntityDeleteOrUpdateAdapter<TOTP>() {
        override fun createQuery(): String = "DELETE FROM `totp_table` WHERE `id` = ?"

        override fun bind(statement: SQLiteStatement, entity: TOTP) {
            val _tmpId: Long? = entity.id
            if (_tmpId == null) {
                statement.bindNull(1)
            } else {
                statement.bindLong(1, _tmpId)
            }
        }
    }

    /**
     * Both placeholders get the same text, so a row matches when its issuer or label contains it.
     * For example, "ab" becomes '%ab%' and matches the label "Tab", since SQLite's LIKE ignores
     * ASCII case. A % or _ in searchText acts as a wildcard. Rows whose issuer and label are both
     * NULL never match. Results come newest first.
     */
    public override fun searchTotps(searchText: String): LiveData<List<TOTP>> {
        val _sql: String =
                "SELECT * FROM TOTP_TABLE WHERE issuer LIKE '%' || ? || '%' OR label LIKE '%' || ? || '%' ORDER BY createdAt DESC"
        // Recomputes whenever the tracker reports a change to the listed table. The false argument
        // means the query is not wrapped in a transaction.
        return database.invalidationTracker.createLiveData(arrayOf(
                "TOTP_TABLE"), false) { connection ->
            val _stmt: SQLiteStatement = connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, searchText)
                _argIndex = 2
                _stmt.bindText(_argIndex, searchText)
                // Indices are looked up by name on each run, so the column order of SELECT * does
                // not matter. A missing column throws.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
                val _columnIndexOfDigits: Int = getColumnIndexOrThrow(_stmt, "digits")
                val _columnIndexOfAlgorithm: Int = getColumnIndexOrThrow(_stmt, "algorithm")
                val _columnIndexOfSecret: Int = getColumnIndexOrThrow(_stmt, "secret")
                val _columnIndexOfIv: Int = getColumnIndexOrThrow(_stmt, "iv")
                val _columnIndexOfIssuer: Int = getColumnIndexOrThrow(_stmt, "issuer")
                val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _result: MutableList<TOTP> = mutableListOf()
                while (_stmt.step()) {
                    val _item: TOTP
                    val _tmpId: Long?
                    if (_stmt.isNull(_columnIndexOfId)) {
                        _tmpId = null
                    } else {
                        _tmpId = _stmt.getLong(_columnIndexOfId)
                    }
                    val _tmpPeriod: Int
                    _tmpPeriod = _stmt.getLong(_columnIndexOfPeriod).toInt()
                    val _tmpDigits: Int
                    _tmpDigits = _stmt.getLong(_columnIndexOfDigits).toInt()
                    val _tmpAlgorithm: TotpGenerator.HashAlgorithm
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfAlgorithm)
                    _tmpAlgorithm = converters.stringToAlgorithm(_tmp)
                    val _tmpSecret: ByteArray
                    _tmpSecret = _stmt.getBlob(_columnIndexOfSecret)
                    val _tmpIv: ByteArray
                    _tmpIv = _stmt.getBlob(_columnIndexOfIv)
                    val _tmpIssuer: String?
                    if (_stmt.isNull(_columnIndexOfIssuer)) {
                        _tmpIssuer = null
                    } else {
                        _tmpIssuer = _stmt.getText(_columnIndexOfIssuer)
                    }
                    val _tmpLabel: String?
                    if (_stmt.isNull(_columnIndexOfLabel)) {
                        _tmpLabel = null
                    } else {
                        _tmpLabel = _stmt.getText(_columnIndexOfLabel)
                    }
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    _item = TOTP(
                        id = _tmpId,
                        period = _tmpPeriod,
                        digits = _tmpDigits,
                        algorithm = _tmpAlgorithm,
                        secret = _tmpSecret,
                        iv = _tmpIv,
                        issuer = _tmpIssuer,
                        label = _tmpLabel,
                        createdAt = _tmpCreatedAt,
                    )
                    _result.add(_item)
                }
                _result
            } finally {
                // Closes the statement even if a read or a conversion throws.
                _stmt.close()
            }
        }
    }

    /**
     * Writes inside a transaction and returns the row's rowid, which is either the new id or the
     * one supplied.
     */
    public override suspend fun insertTotp(totp: TOTP): Long = performSuspending(database, false,
            true) { _connection ->
        insertionAdapter.insertAndReturnId(_connection, totp)
    }

    /**
     * Removes the row with this id in a write transaction. Nothing is returned, so a missing row
     * looks the same as a deleted one.
     */
    public override suspend fun deleteTotp(totp: TOTP): Unit = performSuspending(database, false,
            true) { _connection ->
        deletionAdapter.handle(_connection, totp)
    }

    public companion object {
        /**
         * Returns an empty list because this DAO builds its TotpConverters itself rather than
         * taking them from outside.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
