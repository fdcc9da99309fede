package com.landario.plusapp.data

import kotlin.reflect.KClass
import s5.f0_2
import storage.SessionDao
import storage.TotpDao
import w5.a_2
import y5.b_2
import y5.o_2

@Suppress("ktlint:standard:mixed-modifiers-order")
public class AppDatabase_Impl : AppDatabase() {
    /**
     * Each DAO is built on first access and then reused for this database instance.
     */
    private val sessionDaoLazy: Lazy<SessionDao> = lazy {
        createSessionDao(this)
    }
    private val totpDaoLazy: Lazy<TotpDao> = lazy {
        createTotpDao(this)
    }

    override fun n(autoMigrationSpecs: Map<KClass<out a_2>, a_2>):
            List<w5.b_2> = ArrayList()

    override fun B(): Set<KClass<out a_2>> = LinkedHashSet()

    override fun D(): Map<KClass<*>, List<KClass<*>>> {
        val map = LinkedHashMap<KClass<*>, List<KClass<*>>>()
        map.put(SessionDao::class, SessionDao_Impl.getDependencies())
        map.put(TotpDao::class, TotpDao_Impl.getDependencies())
        return map
    }

    override fun sessionDao(): SessionDao = sessionDaoLazy.value

    override fun totpDao(): TotpDao = totpDaoLazy.value

    override fun q(): androidx.room.c_2 {
        val shadowTablesMap = LinkedHashMap<String, String>()
        val viewTables = LinkedHashMap<String, Set<String>>()
        return androidx.room.c_2(this, shadowTablesMap, viewTables, "session_table", "totp_table")
    }

    protected override fun r(): f0_2 {
        // The 2 must equal the target version of MIGRATION_1_2. The first hash is the value
        // written into room_master_table below, so the two strings must change together.
        val _openDelegate: f0_2 = object : f0_2(2,
                "ed111cc8178596dd6c2e2c9819fb650b", "41963cb47917d4c9d3d41b72dffc3c18") {
            override fun a(connection: c6.b_2) {
                // Runs for a fresh install. totp_table gets AUTOINCREMENT here, so SQLite never
                // reuses the id of a deleted row.
                c6.a_2.a(connection, "CREATE TABLE IF NOT EXISTS `session_table` (`session_handle` TEXT NOT NULL, `username` TEXT, `client_name` TEXT, `support_dm` INTEGER, `created_at` INTEGER, `expires_at` INTEGER, `last_updated_at` INTEGER, `closed_at` INTEGER, `status` TEXT, `info` TEXT, `additional_challenges` TEXT, PRIMARY KEY(`session_handle`))")
                c6.a_2.a(connection, "CREATE TABLE IF NOT EXISTS `totp_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `period` INTEGER NOT NULL, `digits` INTEGER NOT NULL, `algorithm` TEXT NOT NULL, `secret` BLOB NOT NULL, `iv` BLOB NOT NULL, `issuer` TEXT, `label` TEXT, `createdAt` INTEGER NOT NULL)")
                // The single row with id 42 holds the identity hash. INSERT OR REPLACE keeps it at
                // one row on every create.
                c6.a_2.a(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                c6.a_2.a(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ed111cc8178596dd6c2e2c9819fb650b')")
            }

            override fun b(connection: c6.b_2) {
                // Drops only the two entity tables. room_master_table is left in place.
                c6.a_2.a(connection, "DROP TABLE IF EXISTS `session_table`")
                c6.a_2.a(connection, "DROP TABLE IF EXISTS `totp_table`")
            }

            override fun f(connection: c6.b_2) {
            }

            override fun g(connection: c6.b_2) {
                N(connection)
            }

            public override fun h(connection: c6.b_2) {
            }

            public override fun i(connection: c6.b_2) {
                b_2.a(connection)
            }

            // Checks the on-disk schema against the expected one, table by table. In each column
            // entry, the third argument mirrors NOT NULL in the CREATE statement and the fourth
            // marks the primary key column. For example, session_handle is true and 1, and
            // username is false and 0.
            override fun j(connection: c6.b_2): f0_2.a_2 {
                val _columnsSessionTable: MutableMap<String, o_2.a_2> = LinkedHashMap()
                _columnsSessionTable.put("session_handle", o_2.a_2("session_handle", "TEXT", true,
                        1, null, 1))
                _columnsSessionTable.put("username", o_2.a_2("username", "TEXT", false, 0, null,
                        1))
                _columnsSessionTable.put("client_name", o_2.a_2("client_name", "TEXT", false, 0,
                        null, 1))
                _columnsSessionTable.put("support_dm", o_2.a_2("support_dm", "INTEGER", false, 0,
                        null, 1))
                _columnsSessionTable.put("created_at", o_2.a_2("created_at", "INTEGER", false, 0,
                        null, 1))
                _columnsSessionTable.put("expires_at", o_2.a_2("expires_at", "INTEGER", false, 0,
                        null, 1))
                _columnsSessionTable.put("last_updated_at", o_2.a_2("last_updated_at", "INTEGER",
                        false, 0, null, 1))
                _columnsSessionTable.put("closed_at", o_2.a_2("closed_at", "INTEGER", false, 0,
                        null, 1))
                _columnsSessionTable.put("status", o_2.a_2("status", "TEXT", false, 0, null,
                        1))
                _columnsSessionTable.put("info", o_2.a_2("info", "TEXT", false, 0, null,
                        1))
                _columnsSessionTable.put("additional_challenges",
                        o_2.a_2("additional_challenges", "TEXT", false, 0, null, 1))
                val _foreignKeysSessionTable: MutableSet<o_2.c_2> = LinkedHashSet()
                val _indicesSessionTable: MutableSet<o_2.d_2> = LinkedHashSet()
                val _infoSessionTable: o_2 = o_2("session_table", _columnsSessionTable,
                        _foreignKeysSessionTable, _indicesSessionTable)
                val _existingSessionTable: o_2 = o_2.e.a(connection, "session_table")
                // Returns on the first mismatch with an Expected/Found message. If session_table
                // fails, totp_table is never checked.
                if (!_infoSessionTable.equals(_existingSessionTable)) {
                    return f0_2.a_2(false,
                            "session_table(com.landario.plusapp.data.Session).\n Expected:\n" +
                            _infoSessionTable + "\n Found:\n" + _existingSessionTable)
                }
                val _columnsTotpTable: MutableMap<String, o_2.a_2> = LinkedHashMap()
                // id is nullable with primary key position 1. Both the fresh CREATE (INTEGER
                // PRIMARY KEY AUTOINCREMENT) and MIGRATION_1_2 (INTEGER with PRIMARY KEY(`id`))
                // produce this, since neither adds NOT NULL.
                _columnsTotpTable.put("id", o_2.a_2("id", "INTEGER", false, 1, null,
                        1))
                _columnsTotpTable.put("period", o_2.a_2("period", "INTEGER", true, 0, null,
                        1))
                _columnsTotpTable.put("digits", o_2.a_2("digits", "INTEGER", true, 0, null,
                        1))
                _columnsTotpTable.put("algorithm", o_2.a_2("algorithm", "TEXT", true, 0, null,
                        1))
                _columnsTotpTable.put("secret", o_2.a_2("secret", "BLOB", true, 0, null,
                        1))
                _columnsTotpTable.put("iv", o_2.a_2("iv", "BLOB", true, 0, null, 1))
                _columnsTotpTable.put("issuer", o_2.a_2("issuer", "TEXT", false, 0, null,
                        1))
                _columnsTotpTable.put("label", o_2.a_2("label", "TEXT", false, 0, null,
                        1))
                _columnsTotpTable.put("createdAt", o_2.a_2("createdAt", "INTEGER", true, 0, null,
                        1))
                val _foreignKeysTotpTable: MutableSet<o_2.c_2> = LinkedHashSet()
                val _indicesTotpTable: MutableSet<o_2.d_2> = LinkedHashSet()
                val _infoTotpTable: o_2 = o_2("totp_table", _columnsTotpTable,
                        _foreignKeysTotpTable, _indicesTotpTable)
                val _existingTotpTable: o_2 = o_2.e.a(connection, "totp_table")
                if (!_infoTotpTable.equals(_existingTotpTable)) {
                    return f0_2.a_2(false,
                            "totp_table(com.landario.plusapp.data.TOTP).\n Expected:\n" +
                            _infoTotpTable + "\n Found:\n" + _existingTotpTable)
                }
                // Reached only when both tables match.
                return f0_2.a_2(true, null)
            }
        }
        return _openDelegate
    }

    public companion object {
        private fun createSessionDao(_db: AppDatabase_Impl): SessionDao = SessionDao_Impl(_db)

        private fun createTotpDao(_db: AppDatabase_Impl): TotpDao = TotpDao_Impl(_db)
    }
}
