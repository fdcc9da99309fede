/*
 * Implements AppDatabase for Room by supplying the DAO instances, the tracked tables and the open
 * delegate that creates, migrates and validates the version-2 schema. When a connection opens,
 * Room has the delegate create every table in a fresh file or run migrations on an older one. It
 * then checks each table against the expected column layout in onValidateSchema. onOpen starts the
 * invalidation tracker, which lets TotpDao_Impl's LiveData query run again after writes.
 */
package com.landario.plusapp.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("ktlint:standard:mixed-modifiers-order")
public class AppDatabase_Impl : AppDatabase() {
    /**
     * Each DAO is created on the first call to its accessor and then reused, so all callers share
     * one instance bound to this database. The default mode of lazy is synchronized, so concurrent
     * first calls still produce one object.
     */
    private val sessionDaoLazy: Lazy<SessionDao> = lazy {
        createSessionDao(this)
    }
    private val totpDaoLazy: Lazy<TotpDao> = lazy {
        createTotpDao(this)
    }

    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
            List<Migration> = ArrayList()

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = LinkedHashSet()

    /**
     * Maps each DAO interface to the converter classes its implementation reports, so Room can
     * check that they were supplied. TotpDao_Impl reports an empty list.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val map = LinkedHashMap<KClass<*>, List<KClass<*>>>()
        map.put(SessionDao::class, SessionDaoImpl.getRequiredConverters())
        map.put(TotpDao::class, TotpDao_Impl.getRequiredConverters())
        return map
    }

    override fun sessionDao(): SessionDao = sessionDaoLazy.value

    override fun totpDao(): TotpDao = totpDaoLazy.value

    /**
     * Deletes every row from both tables. The false argument tells performClear that the schema
     * has no foreign keys to handle.
     */
    override fun clearAllTables(): Unit = performClear(false, "session_table", "totp_table")

    /**
     * There are no FTS shadow tables and no views, so only the two named tables are watched. A
     * write to either one marks that table's observers as stale.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = LinkedHashMap<String, String>()
        val viewTables = LinkedHashMap<String, Set<String>>()
        return InvalidationTracker(this, shadowTablesMap, viewTables, "session_table", "totp_table")
    }

    protected override fun createOpenDelegate(): RoomOpenDelegate {
        // Version 2 here must agree with the migration in AppDatabase. The first hash is the
        // identity that createAllTables writes into room_master_table and that is checked on open.
        // The second hash is the legacy form that Room also accepts.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
                "ed111cc8178596dd6c2e2c9819fb650b", "4159a4ae8de824ae3ef9ec99d67f4ae1") {
            // Runs only when the file has no schema yet. Because totp_table uses INTEGER PRIMARY
            // KEY AUTOINCREMENT, an inserted NULL id gets a fresh rowid that is not reused after a
            // deletion.
            override fun createAllTables(connection: SQLiteConnection) {
                connection.execSQL("CREATE TABLE IF NOT EXISTS `session_table` (`session_handle` TEXT NOT NULL, `username` TEXT, `client_name` TEXT, `support_dm` INTEGER, `created_at` INTEGER, `expires_at` INTEGER, `last_updated_at` INTEGER, `closed_at` INTEGER, `status` TEXT, `info` TEXT, `additional_challenges` TEXT, PRIMARY KEY(`session_handle`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `totp_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `period` INTEGER NOT NULL, `digits` INTEGER NOT NULL, `algorithm` TEXT NOT NULL, `secret` BLOB NOT NULL, `iv` BLOB NOT NULL, `issuer` TEXT, `label` TEXT, `createdAt` INTEGER NOT NULL)")
                // Records the schema identity, so a later open can tell whether the file matches
                // this schema.
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ed111cc8178596dd6c2e2c9819fb650b')")
            }

            // Drops only the two data tables and leaves room_master_table in place.
            override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `session_table`")
                connection.execSQL("DROP TABLE IF EXISTS `totp_table`")
            }

            override fun onCreate(connection: SQLiteConnection) {
            }

            // Starts invalidation tracking on this connection. Without it, LiveData from
            // searchTotps would not refresh after inserts or deletes.
            override fun onOpen(connection: SQLiteConnection) {
                internalInitInvalidationTracker(connection)
            }

            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Runs before any migration and drops FTS sync triggers, although this schema declares
            // no FTS tables.
            public override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            // Builds the expected TableInfo for each table and compares it with what
            // TableInfo.read finds in the open file. The first mismatch returns false with both
            // layouts in the message, and Room then refuses the database. The column arguments are
            // name, type, notNull, primary-key position, default and origin. For example,
            // session_handle is TEXT, NOT NULL and key position 1, while every other session
            // column is nullable with position 0.
            override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val _columnsSessionTable: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                _columnsSessionTable.put("session_handle", TableInfo.Column("session_handle", "TEXT", true,
                        1, null, 1))
                _columnsSessionTable.put("username", TableInfo.Column("username", "TEXT", false, 0, null,
                        1))
                _columnsSessionTable.put("client_name", TableInfo.Column("client_name", "TEXT", false, 0,
                        null, 1))
                _columnsSessionTable.put("support_dm", TableInfo.Column("support_dm", "INTEGER", false, 0,
                        null, 1))
                _columnsSessionTable.put("created_at", TableInfo.Column("created_at", "INTEGER", false, 0,
                        null, 1))
                _columnsSessionTable.put("expires_at", TableInfo.Column("expires_at", "INTEGER", false, 0,
                        null, 1))
                _columnsSessionTable.put("last_updated_at", TableInfo.Column("last_updated_at", "INTEGER",
                        false, 0, null, 1))
                _columnsSessionTable.put("closed_at", TableInfo.Column("closed_at", "INTEGER", false, 0,
                        null, 1))
                _columnsSessionTable.put("status", TableInfo.Column("status", "TEXT", false, 0, null,
                        1))
                _columnsSessionTable.put("info", TableInfo.Column("info", "TEXT", false, 0, null,
                        1))
                _columnsSessionTable.put("additional_challenges",
                        TableInfo.Column("additional_challenges", "TEXT", false, 0, null, 1))
                val _foreignKeysSessionTable: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesSessionTable: MutableSet<TableInfo.Index> = LinkedHashSet()
                val _infoSessionTable: TableInfo = TableInfo("session_table", _columnsSessionTable,
                        _foreignKeysSessionTable, _indicesSessionTable)
                val _existingSessionTable: TableInfo = TableInfo.read(connection, "session_table")
                if (!_infoSessionTable.equals(_existingSessionTable)) {
                    return RoomOpenDelegate.ValidationResult(false,
                            "session_table(com.landario.plusapp.data.Session).\n Expected:\n" +
                            _infoSessionTable + "\n Found:\n" + _existingSessionTable)
                }
                val _columnsTotpTable: MutableMap<String, TableInfo.Column> = LinkedHashMap()
                // id is expected to be nullable with key position 1, because an INTEGER PRIMARY
                // KEY declared without NOT NULL reads back as notNull false. This matches the DDL
                // in createAllTables and in AppDatabase's migration.
                _columnsTotpTable.put("id", TableInfo.Column("id", "INTEGER", false, 1, null,
                        1))
                _columnsTotpTable.put("period", TableInfo.Column("period", "INTEGER", true, 0, null,
                        1))
                _columnsTotpTable.put("digits", TableInfo.Column("digits", "INTEGER", true, 0, null,
                        1))
                _columnsTotpTable.put("algorithm", TableInfo.Column("algorithm", "TEXT", true, 0, null,
                        1))
                _columnsTotpTable.put("secret", TableInfo.Column("secret", "BLOB", true, 0, null,
                        1))
                _columnsTotpTable.put("iv", TableInfo.Column("iv", "BLOB", true, 0, null, 1))
                _columnsTotpTable.put("issuer", TableInfo.Column("issuer", "TEXT", false, 0, null,
                        1))
                _columnsTotpTable.put("label", TableInfo.Column("label", "TEXT", false, 0, null,
                        1))
                _columnsTotpTable.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
                        1))
                val _foreignKeysTotpTable: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
                val _indicesTotpTable: MutableSet<TableInfo.Index> = LinkedHashSet()
                val _infoTotpTable: TableInfo = TableInfo("totp_table", _columnsTotpTable,
                        _foreignKeysTotpTable, _indicesTotpTable)
                val _existingTotpTable: TableInfo = TableInfo.read(connection, "totp_table")
                if (!_infoTotpTable.equals(_existingTotpTable)) {
                    return RoomOpenDelegate.ValidationResult(false,
                            "totp_table(com.landario.plusapp.data.TOTP).\n Expected:\n" +
                            _infoTotpTable + "\n Found:\n" + _existingTotpTable)
                }
                // Both tables matched, so the open proceeds.
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    public companion object {
        private fun createSessionDao(_db: AppDatabase_Impl): SessionDao = SessionDaoImpl(_db)

        private fun createTotpDao(_db: AppDatabase_Impl): TotpDao = TotpDao_Impl(_db)
    }
}
