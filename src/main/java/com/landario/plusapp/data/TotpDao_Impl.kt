package com.landario.plusapp.data

import app.db.sqlite.d_2
import kotlin.reflect.KClass
import s5.a0_2
import s5.g_2
import s5.i_2
import storage.TOTP
import storage.TotpConverters
import storage.TotpDao
import app.totp.TotpGenerator
import y5.b_2
import y5.k_2

@Suppress("ktlint:standard:mixed-modifiers-order")
public class TotpDao_Impl(
    __db: a0_2,
) : TotpDao {
    private val converters: TotpConverters = TotpConverters()

    private val database: a0_2 = __db

    /**
     * INSERT OR REPLACE overwrites the row that has the same id. A null id binds NULL, so SQLite
     * assigns a new id.
     */
    private val insertionAdapter: i_2<TOTP> = object : i_2<TOTP>() {
        override fun b(): String =
                "INSERT OR REPLACE INTO `totp_table` (`id`,`period`,`digits`,`algorithm`,`secret`,`iv`,`issuer`,`label`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?)"

        // Placeholders 1 to 9 follow the column order of the statement above. Adding or reordering
        // a column means shifting every index here.
        override fun a(statement: d_2, entity: TOTP) {
            val _tmpId: Long? = entity.id
            if (_tmpId == null) {
                statement.k(1)
            } else {
                statement.g(1, _tmpId)
            }
            statement.g(2, entity.period.toLong())
            statement.g(3, entity.digits.toLong())
            // Stored as text through the converters. Reading uses stringToAlgorithm, so the two
            // conversions must round-trip every algorithm value.
            statement.P(4, converters.algorithmToString(entity.algorithm))
            statement.j(5, entity.secret)
            statement.j(6, entity.iv)
            val _tmpIssuer: String? = entity.issuer
            if (_tmpIssuer == null) {
                statement.k(7)
            } else {
                statement.P(7, _tmpIssuer)
            }
            val _tmpLabel: String? = entity.label
            if (_tmpLabel == null) {
                statement.k(8)
            } else {
                statement.P(8, _tmpLabel)
            }
            statement.g(9, entity.createdAt)
        }
    }

    /**
     * Matches on id alone. An entity with a null id binds NULL, and `id = NULL` matches no row, so
     * nothing is deleted.
     */
    private val deletionAdapter: g_2<TOTP> = object : g_2<TOTP>() {
        override fun b(): String = "DELETE FROM `totp_table` WHERE `id` = ?"

        override fun a(statement: d_2, entity: TOTP) {
            val _tmpId: Long? = entity.id
            if (_tmpId == null) {
                statement.k(1)
            } else {
                statement.g(1, _tmpId)
            }
        }
    }

    public override fun searchTotps(searchText: String): androidx.lifecycle.a0_2<List<TOTP>> {
        // Substring match on issuer or label, with searchText bound to both placeholders, newest
        // createdAt first. An empty search matches every row with a non-null issuer or label. A
        // row where both are null never matches. Any % or _ in searchText acts as a wildcard.
        val _sql: String =
                "SELECT * FROM TOTP_TABLE WHERE issuer LIKE '%' || ? || '%' OR label LIKE '%' || ? || '%' ORDER BY createdAt DESC"
        return database.y().m(arrayOf(
                "TOTP_TABLE"), false) { connection ->
            val _stmt: d_2 = connection.X0(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.P(_argIndex, searchText)
                _argIndex = 2
                _stmt.P(_argIndex, searchText)
                // Columns are located by name once per query, so the column order of SELECT * does
                // not matter.
                val _columnIndexOfId: Int = k_2.c(_stmt, "id")
                val _columnIndexOfPeriod: Int = k_2.c(_stmt, "period")
                val _columnIndexOfDigits: Int = k_2.c(_stmt, "digits")
                val _columnIndexOfAlgorithm: Int = k_2.c(_stmt, "algorithm")
                val _columnIndexOfSecret: Int = k_2.c(_stmt, "secret")
                val _columnIndexOfIv: Int = k_2.c(_stmt, "iv")
                val _columnIndexOfIssuer: Int = k_2.c(_stmt, "issuer")
                val _columnIndexOfLabel: Int = k_2.c(_stmt, "label")
                val _columnIndexOfCreatedAt: Int = k_2.c(_stmt, "createdAt")
                val _result: MutableList<TOTP> = mutableListOf()
                while (_stmt.O0()) {
                    val _item: TOTP
                    val _tmpId: Long?
                    if (_stmt.isNull(_columnIndexOfId)) {
                        _tmpId = null
                    } else {
                        _tmpId = _stmt.getLong(_columnIndexOfId)
                    }
                    val _tmpPeriod: Int
                    // The stored 64-bit value is narrowed to Int. A value outside Int range would
                    // wrap.
                    _tmpPeriod = _stmt.getLong(_columnIndexOfPeriod).toInt()
                    val _tmpDigits: Int
                    _tmpDigits = _stmt.getLong(_columnIndexOfDigits).toInt()
                    val _tmpAlgorithm: TotpGenerator.HashAlgorithm
                    val _tmp: String
                    _tmp = _stmt.o0(_columnIndexOfAlgorithm)
                    _tmpAlgorithm = converters.stringToAlgorithm(_tmp)
                    val _tmpSecret: ByteArray
                    _tmpSecret = _stmt.getBlob(_columnIndexOfSecret)
                    val _tmpIv: ByteArray
                    _tmpIv = _stmt.getBlob(_columnIndexOfIv)
                    val _tmpIssuer: String?
                    if (_stmt.isNull(_columnIndexOfIssuer)) {
                        _tmpIssuer = null
                    } else {
                        _tmpIssuer = _stmt.o0(_columnIndexOfIssuer)
                    }
                    val _tmpLabel: String?
                    if (_stmt.isNull(_columnIndexOfLabel)) {
                        _tmpLabel = null
                    } else {
                        _tmpLabel = _stmt.o0(_columnIndexOfLabel)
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
                // Closes the statement even when reading or converting a row throws.
                _stmt.close()
            }
        }
    }

    public override suspend fun insertTotp(totp: TOTP): Long = b_2.e(database, false,
            true) { _connection ->
        insertionAdapter.d(_connection, totp)
    }

    public override suspend fun deleteTotp(totp: TOTP): Unit = b_2.e(database, false,
            true) { _connection ->
        deletionAdapter.c(_connection, totp)
    }

    public companion object {
        public fun getDependencies(): List<KClass<*>> = emptyList()
    }
}
