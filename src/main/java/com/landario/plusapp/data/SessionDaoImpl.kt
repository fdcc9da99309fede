/*
 * Maps rows of session_table in a Room database to AssistedLoginSession objects and writes such
 * objects back. The read methods come in two kinds. Live ones return LiveData built on the
 * database's invalidation tracker, which reruns the SQL after session_table changes. One-shot ones
 * run inside performSuspending as read-only work and return once. Each read prepares a statement,
 * binds the search text if there is one, looks up column indexes by name, and steps through the
 * rows building one object per row; it closes the statement in a finally block. Writes run in a
 * transaction through two private adapters that turn an object into eleven bound values, storing
 * supportDm as 1/0 and null fields as SQL NULL. The status strings in the WHERE clauses decide
 * which list a row lands in.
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

/**
 * Takes the RoomDatabase that owns session_table. Every method reaches SQL only through this
 * object: live queries use its invalidationTracker, and one-shot reads and all writes go through
 * performSuspending with it.
 */
class SessionDaoImpl(private val database: RoomDatabase) : SessionDao {
    /**
     * Emits every session whose username contains searchText, newest created_at first, and emits
     * again after session_table is written. The match is a substring LIKE, so "ann" matches
     * "Joanna". An empty searchText gives the pattern '%%', which matches every row with a
     * non-NULL username. Rows whose username is NULL never match, because NULL LIKE anything
     * yields NULL. SQLite's LIKE ignores ASCII case by default, and a % or _ typed into searchText
     * acts as a wildcard because the text is passed as it is.
     */
    override fun observeUserSearch(searchText: String): LiveData<List<AssistedLoginSession>> {
        // The table array tells the tracker which writes make this query stale, and false means
        // the lambda is not wrapped in a transaction. The lambda runs when the LiveData gains an
        // active observer and again after each invalidation, and its return value becomes the
        // emitted list.
        return database.invalidationTracker.createLiveData(arrayOf("session_table"), false) { connection ->
            val statement = connection.prepare("SELECT * FROM session_table WHERE username LIKE '%' || ? || '%' ORDER BY created_at DESC")
            try {
                // Placeholders are 1-based. The single ? receives the raw searchText, and the SQL
                // itself joins '%' on both sides, so the Kotlin side adds no wildcard characters.
                var argIndex = 1
                statement.bindText(argIndex++, searchText)
                // Indexes are found by name once per run, not once per row. getColumnIndexOrThrow
                // throws if SELECT * does not return that column, so a renamed or dropped column
                // fails here before any row is read.
                val _columnIndexOfSessionHandle = getColumnIndexOrThrow(statement, "session_handle")
                val _columnIndexOfUsername = getColumnIndexOrThrow(statement, "username")
                val _columnIndexOfClientName = getColumnIndexOrThrow(statement, "client_name")
                val _columnIndexOfSupportDm = getColumnIndexOrThrow(statement, "support_dm")
                val _columnIndexOfCreatedAt = getColumnIndexOrThrow(statement, "created_at")
                val _columnIndexOfExpiresAt = getColumnIndexOrThrow(statement, "expires_at")
                val _columnIndexOfLastUpdatedAt = getColumnIndexOrThrow(statement, "last_updated_at")
                val _columnIndexOfClosedAt = getColumnIndexOrThrow(statement, "closed_at")
                val _columnIndexOfStatus = getColumnIndexOrThrow(statement, "status")
                val _columnIndexOfInfo = getColumnIndexOrThrow(statement, "info")
                val _columnIndexOfAdditionalChallenges =
                    getColumnIndexOrThrow(statement, "additional_challenges")

                // No table rows or no matches leave this list empty; the method never emits null
                // for an empty result.
                val _result = mutableListOf<AssistedLoginSession>()
                // step() moves to the next row and returns false after the last, so each matching
                // row is read once, in ORDER BY order. SQLite sorts NULL below every number, so
                // under DESC a session with a NULL created_at comes after all timestamped ones.
                while (statement.step()) {
                    val _item: AssistedLoginSession

                    val _tmpSessionHandle: String
                    // The handle is read with no isNull check and stored in a non-null String. The
                    // other ten columns each go through isNull first.
                    _tmpSessionHandle = statement.getText(_columnIndexOfSessionHandle)
                    val _tmpUsername: String?
                    if (statement.isNull(_columnIndexOfUsername)) {
                        _tmpUsername = null
                    } else {
                        _tmpUsername = statement.getText(_columnIndexOfUsername)
                    }
                    val _tmpClientName: String?
                    if (statement.isNull(_columnIndexOfClientName)) {
                        _tmpClientName = null
                    } else {
                        _tmpClientName = statement.getText(_columnIndexOfClientName)
                    }
                    // supportDm is stored as an integer and read in two steps so that NULL can
                    // bypass the comparison below.
                    val _tmpSupportDm: Boolean?
                    val _tmp: Int?
                    if (statement.isNull(_columnIndexOfSupportDm)) {
                        _tmp = null
                    } else {
                        _tmp = statement.getLong(_columnIndexOfSupportDm).toInt()
                    }
                    // Any stored value other than 0 becomes true, so both 1 and 2 read as true, 0
                    // reads as false, and NULL skips the let and stays null.
                    _tmpSupportDm = _tmp?.let { it != 0 }
                    val _tmpCreatedAt: Long?
                    if (statement.isNull(_columnIndexOfCreatedAt)) {
                        _tmpCreatedAt = null
                    } else {
                        _tmpCreatedAt = statement.getLong(_columnIndexOfCreatedAt)
                    }
                    val _tmpExpiresAt: Long?
                    if (statement.isNull(_columnIndexOfExpiresAt)) {
                        _tmpExpiresAt = null
                    } else {
                        _tmpExpiresAt = statement.getLong(_columnIndexOfExpiresAt)
                    }
                    val _tmpLastUpdatedAt: Long?
                    if (statement.isNull(_columnIndexOfLastUpdatedAt)) {
                        _tmpLastUpdatedAt = null
                    } else {
                        _tmpLastUpdatedAt = statement.getLong(_columnIndexOfLastUpdatedAt)
                    }
                    val _tmpClosedAt: Long?
                    if (statement.isNull(_columnIndexOfClosedAt)) {
                        _tmpClosedAt = null
                    } else {
                        _tmpClosedAt = statement.getLong(_columnIndexOfClosedAt)
                    }
                    val _tmpStatus: String?
                    if (statement.isNull(_columnIndexOfStatus)) {
                        _tmpStatus = null
                    } else {
                        _tmpStatus = statement.getText(_columnIndexOfStatus)
                    }
                    val _tmpInfo: String?
                    if (statement.isNull(_columnIndexOfInfo)) {
                        _tmpInfo = null
                    } else {
                        _tmpInfo = statement.getText(_columnIndexOfInfo)
                    }
                    val _tmpAdditionalChallenges: String?
                    if (statement.isNull(_columnIndexOfAdditionalChallenges)) {
                        _tmpAdditionalChallenges = null
                    } else {
                        _tmpAdditionalChallenges = statement.getText(_columnIndexOfAdditionalChallenges)
                    }
                    // Arguments are passed by name, so reordering the constructor's parameters
                    // would not swap these values.
                    _item = AssistedLoginSession(
                        sessionHandle = _tmpSessionHandle,
                        username = _tmpUsername,
                        clientName = _tmpClientName,
                        supportDm = _tmpSupportDm,
                        createdAt = _tmpCreatedAt,
                        expiresAt = _tmpExpiresAt,
                        lastUpdatedAt = _tmpLastUpdatedAt,
                        closedAt = _tmpClosedAt,
                        status = _tmpStatus,
                        info = _tmpInfo,
                        additionalChallenges = _tmpAdditionalChallenges
                    )
                    _result.add(_item)
                }
                // The finished list is the lambda's value. The finally below closes the statement
                // whether mapping completed or a lookup or getter threw partway through.
                _result
            } finally {
                statement.close()
            }
        }
    }

    /**
     * Live list of sessions whose status is exactly 'ONGOING' or 'CLOSING'. IN compares the status
     * text as stored, so any other status, and NULL, is left out. With no parameters, nothing is
     * bound and the method goes straight to the column lookups.
     */
    override fun observeActiveSessions(): LiveData<List<AssistedLoginSession>> {
        return database.invalidationTracker.createLiveData(arrayOf("session_table"), false) { connection ->
            val statement = connection.prepare("SELECT * FROM session_table WHERE status IN ('ONGOING', 'CLOSING') ORDER BY created_at DESC")
            try {
                val _columnIndexOfSessionHandle = getColumnIndexOrThrow(statement, "session_handle")
                val _columnIndexOfUsername = getColumnIndexOrThrow(statement, "username")
                val _columnIndexOfClientName = getColumnIndexOrThrow(statement, "client_name")
                val _columnIndexOfSupportDm = getColumnIndexOrThrow(statement, "support_dm")
                val _columnIndexOfCreatedAt = getColumnIndexOrThrow(statement, "created_at")
                val _columnIndexOfExpiresAt = getColumnIndexOrThrow(statement, "expires_at")
                val _columnIndexOfLastUpdatedAt = getColumnIndexOrThrow(statement, "last_updated_at")
                val _columnIndexOfClosedAt = getColumnIndexOrThrow(statement, "closed_at")
                val _columnIndexOfStatus = getColumnIndexOrThrow(statement, "status")
                val _columnIndexOfInfo = getColumnIndexOrThrow(statement, "info")
                // These indexes follow the names asked for, not the table's column order, so a
                // table with its columns in another order still maps each value to the right
                // field.
                val _columnIndexOfAdditionalChallenges =
                    getColumnIndexOrThrow(statement, "additional_challenges")

                val _result = mutableListOf<AssistedLoginSession>()
                // ORDER BY names only created_at, so two sessions with the same created_at value
                // can come back in either order.
                while (statement.step()) {
                    val _item: AssistedLoginSession

                    val _tmpSessionHandle: String
                    _tmpSessionHandle = statement.getText(_columnIndexOfSessionHandle)
                    val _tmpUsername: String?
                    if (statement.isNull(_columnIndexOfUsername)) {
                        _tmpUsername = null
                    } else {
                        _tmpUsername = statement.getText(_columnIndexOfUsername)
                    }
                    val _tmpClientName: String?
                    if (statement.isNull(_columnIndexOfClientName)) {
                        _tmpClientName = null
                    } else {
                        _tmpClientName = statement.getText(_columnIndexOfClientName)
                    }
                    val _tmpSupportDm: Boolean?
                    val _tmp: Int?
                    if (statement.isNull(_columnIndexOfSupportDm)) {
                        _tmp = null
                    } else {
                        _tmp = statement.getLong(_columnIndexOfSupportDm).toInt()
                    }
                    // A row storing 1 gives true and one storing 0 gives false; without the Int?
                    // step, a NULL column could not reach the null result.
                    _tmpSupportDm = _tmp?.let { it != 0 }
                    val _tmpCreatedAt: Long?
                    if (statement.isNull(_columnIndexOfCreatedAt)) {
                        _tmpCreatedAt = null
                    } else {
                        _tmpCreatedAt = statement.getLong(_columnIndexOfCreatedAt)
                    }
                    val _tmpExpiresAt: Long?
                    if (statement.isNull(_columnIndexOfExpiresAt)) {
                        _tmpExpiresAt = null
                    } else {
                        _tmpExpiresAt = statement.getLong(_columnIndexOfExpiresAt)
                    }
                    val _tmpLastUpdatedAt: Long?
                    if (statement.isNull(_columnIndexOfLastUpdatedAt)) {
                        _tmpLastUpdatedAt = null
                    } else {
                        _tmpLastUpdatedAt = statement.getLong(_columnIndexOfLastUpdatedAt)
                    }
                    val _tmpClosedAt: Long?
                    if (statement.isNull(_columnIndexOfClosedAt)) {
                        _tmpClosedAt = null
                    } else {
                        _tmpClosedAt = statement.getLong(_columnIndexOfClosedAt)
                    }
                    val _tmpStatus: String?
                    if (statement.isNull(_columnIndexOfStatus)) {
                        _tmpStatus = null
                    } else {
                        _tmpStatus = statement.getText(_columnIndexOfStatus)
                    }
                    val _tmpInfo: String?
                    if (statement.isNull(_columnIndexOfInfo)) {
                        _tmpInfo = null
                    } else {
                        _tmpInfo = statement.getText(_columnIndexOfInfo)
                    }
                    val _tmpAdditionalChallenges: String?
                    if (statement.isNull(_columnIndexOfAdditionalChallenges)) {
                        _tmpAdditionalChallenges = null
                    } else {
                        _tmpAdditionalChallenges = statement.getText(_columnIndexOfAdditionalChallenges)
                    }
                    _item = AssistedLoginSession(
                        sessionHandle = _tmpSessionHandle,
                        username = _tmpUsername,
                        clientName = _tmpClientName,
                        supportDm = _tmpSupportDm,
                        createdAt = _tmpCreatedAt,
                        expiresAt = _tmpExpiresAt,
                        lastUpdatedAt = _tmpLastUpdatedAt,
                        closedAt = _tmpClosedAt,
                        status = _tmpStatus,
                        info = _tmpInfo,
                        additionalChallenges = _tmpAdditionalChallenges
                    )
                    // Each row becomes a new object appended in step order, so the list keeps the
                    // newest-first order from the SQL.
                    _result.add(_item)
                }
                _result
            } finally {
                statement.close()
            }
        }
    }

    /**
     * Applies both filters at once: status must be 'ONGOING' or 'CLOSING', and username must
     * contain searchText. Example: rows (alice, ONGOING), (malice, CLOSED) and (ali, CLOSING)
     * searched with "ali" return alice and ali. malice contains the text but fails the status
     * test.
     */
    override fun observeActiveSearch(searchText: String): LiveData<List<AssistedLoginSession>> {
        return database.invalidationTracker.createLiveData(arrayOf("session_table"), false) { connection ->
            val statement = connection.prepare("SELECT * FROM session_table WHERE status IN ('ONGOING', 'CLOSING') AND username LIKE '%' || ? || '%' ORDER BY created_at DESC")
            try {
                var argIndex = 1
                // Binding happens before the column lookups and before the first step(), because
                // the query cannot run until its placeholder has a value.
                statement.bindText(argIndex++, searchText)
                val _columnIndexOfSessionHandle = getColumnIndexOrThrow(statement, "session_handle")
                val _columnIndexOfUsername = getColumnIndexOrThrow(statement, "username")
                val _columnIndexOfClientName = getColumnIndexOrThrow(statement, "client_name")
                val _columnIndexOfSupportDm = getColumnIndexOrThrow(statement, "support_dm")
                val _columnIndexOfCreatedAt = getColumnIndexOrThrow(statement, "created_at")
                val _columnIndexOfExpiresAt = getColumnIndexOrThrow(statement, "expires_at")
                val _columnIndexOfLastUpdatedAt = getColumnIndexOrThrow(statement, "last_updated_at")
                val _columnIndexOfClosedAt = getColumnIndexOrThrow(statement, "closed_at")
                // status is read back as text, so a caller sees the same string the IN list
                // compared against, for example 'CLOSING'.
                val _columnIndexOfStatus = getColumnIndexOrThrow(statement, "status")
                val _columnIndexOfInfo = getColumnIndexOrThrow(statement, "info")
                val _columnIndexOfAdditionalChallenges =
                    getColumnIndexOrThrow(statement, "additional_challenges")
                // The list is rebuilt from scratch on every rerun, so each emission is a complete
                // snapshot and not a set of changes.
                val _result = mutableListOf<AssistedLoginSession>()
                while (statement.step()) {
                    val _item: AssistedLoginSession
                    val _tmpSessionHandle: String
                    _tmpSessionHandle = statement.getText(_columnIndexOfSessionHandle)
                    val _tmpUsername: String?
                    if (statement.isNull(_columnIndexOfUsername)) {
                        _tmpUsername = null
                    } else {
                        _tmpUsername = statement.getText(_columnIndexOfUsername)
                    }
                    val _tmpClientName: String?
                    if (statement.isNull(_columnIndexOfClientName)) {
                        _tmpClientName = null
                    } else {
                        _tmpClientName = statement.getText(_columnIndexOfClientName)
                    }
                    val _tmpSupportDm: Boolean?
                    val _tmp: Int?
                    if (statement.isNull(_columnIndexOfSupportDm)) {
                        _tmp = null
                    } else {
                        _tmp = statement.getLong(_columnIndexOfSupportDm).toInt()
                    }
                    _tmpSupportDm = _tmp?.let { it != 0 }
                    val _tmpCreatedAt: Long?
                    if (statement.isNull(_columnIndexOfCreatedAt)) {
                        _tmpCreatedAt = null
                    } else {
                        _tmpCreatedAt = statement.getLong(_columnIndexOfCreatedAt)
                    }
                    val _tmpExpiresAt: Long?
                    if (statement.isNull(_columnIndexOfExpiresAt)) {
                        _tmpExpiresAt = null
                    } else {
                        _tmpExpiresAt = statement.getLong(_columnIndexOfExpiresAt)
                    }
                    val _tmpLastUpdatedAt: Long?
                    if (statement.isNull(_columnIndexOfLastUpdatedAt)) {
                        _tmpLastUpdatedAt = null
                    } else {
                        _tmpLastUpdatedAt = statement.getLong(_columnIndexOfLastUpdatedAt)
                    }
                    val _tmpClosedAt: Long?
                    if (statement.isNull(_columnIndexOfClosedAt)) {
                        _tmpClosedAt = null
                    } else {
                        _tmpClosedAt = statement.getLong(_columnIndexOfClosedAt)
                    }
                    val _tmpStatus: String?
                    if (statement.isNull(_columnIndexOfStatus)) {
                        _tmpStatus = null
                    } else {
                        _tmpStatus = statement.getText(_columnIndexOfStatus)
                    }
                    val _tmpInfo: String?
                    if (statement.isNull(_columnIndexOfInfo)) {
                        _tmpInfo = null
                    } else {
                        _tmpInfo = statement.getText(_columnIndexOfInfo)
                    }
                    val _tmpAdditionalChallenges: String?
                    if (statement.isNull(_columnIndexOfAdditionalChallenges)) {
                        _tmpAdditionalChallenges = null
                    } else {
                        _tmpAdditionalChallenges = statement.getText(_columnIndexOfAdditionalChallenges)
                    }
                    _item = AssistedLoginSession(
                        sessionHandle = _tmpSessionHandle,
                        username = _tmpUsername,
                        clientName = _tmpClientName,
                        supportDm = _tmpSupportDm,
                        createdAt = _tmpCreatedAt,
                        expiresAt = _tmpExpiresAt,
                        lastUpdatedAt = _tmpLastUpdatedAt,
                        closedAt = _tmpClosedAt,
                        status = _tmpStatus,
                        info = _tmpInfo,
                        additionalChallenges = _tmpAdditionalChallenges
                    )
                    _result.add(_item)
                }
                _result
            } finally {
                // Closing here frees the prepared statement after each rerun; the next
                // invalidation prepares a fresh one.
                statement.close()
            }
        }
    }

    /**
     * One-shot check for whether any row has a status other than 'CLOSED'. 'ONGOING', 'CLOSING'
     * and 'APPROVED' all count as open. A row with a NULL status does not count, because NULL !=
     * 'CLOSED' evaluates to NULL and fails the WHERE.
     */
    override suspend fun hasOpenSessions(): Boolean {
        // The arguments ask for read-only work outside a transaction. The caller suspends until
        // the Boolean is ready, and unlike the live queries nothing reruns afterwards.
        return performSuspending(database, true, false) { connection ->
            val statement = connection.prepare("SELECT EXISTS(SELECT * FROM session_table WHERE status != 'CLOSED' LIMIT 1)")
            try {
                // SELECT EXISTS returns one row holding 0 or 1, so step() returns true for any
                // well-formed result, and the false branch covers a result with no row. LIMIT 1
                // inside EXISTS lets SQLite stop at the first qualifying row.
                if (statement.step()) {
                    // Column 0 is the EXISTS value: 1 becomes true and 0 becomes false.
                    statement.getLong(0).toInt() != 0
                } else {
                    false
                }
            } finally {
                statement.close()
            }
        }
    }

    /**
     * Returns the handle of every row whose status is not 'CLOSED'; as in hasOpenSessions, NULL
     * statuses are excluded. There is no ORDER BY, so the list comes back in whatever order SQLite
     * yields. An empty list means no such row exists.
     */
    override suspend fun getSessionHandles(): List<String> {
        return performSuspending(database, true, false) { connection ->
            val statement = connection.prepare("SELECT session_handle FROM session_table WHERE status != 'CLOSED'")
            try {
                val _result = mutableListOf<String>()
                while (statement.step()) {
                    val _item: String
                    // Index 0 is used directly, with no name lookup, because the SELECT names only
                    // session_handle.
                    _item = statement.getText(0)
                    _result.add(_item)
                }
                _result
            } finally {
                statement.close()
            }
        }
    }

    /**
     * Returns null when no row has this handle. With LIMIT 1, at most the first matching row is
     * read.
     */
    override suspend fun getSessionByHandle(sessionHandle: String): AssistedLoginSession? {
        // Runs once as read-only work, like hasOpenSessions. The handle is bound as a parameter
        // and compared with =, so only an exact text match counts; there are no wildcards as in
        // the LIKE queries.
        return performSuspending(database, true, false) { connection ->
            val statement = connection.prepare("SELECT * FROM session_table WHERE session_handle = ? LIMIT 1")
            try {
                var argIndex = 1
                statement.bindText(argIndex++, sessionHandle)

                // Every column is looked up before step() is called, so a missing column throws
                // even when no row matches the handle.
                val _columnIndexOfSessionHandle = getColumnIndexOrThrow(statement, "session_handle")
                val _columnIndexOfUsername = getColumnIndexOrThrow(statement, "username")
                val _columnIndexOfClientName = getColumnIndexOrThrow(statement, "client_name")
                val _columnIndexOfSupportDm = getColumnIndexOrThrow(statement, "support_dm")
                val _columnIndexOfCreatedAt = getColumnIndexOrThrow(statement, "created_at")
                val _columnIndexOfExpiresAt = getColumnIndexOrThrow(statement, "expires_at")
                val _columnIndexOfLastUpdatedAt = getColumnIndexOrThrow(statement, "last_updated_at")
                val _columnIndexOfClosedAt = getColumnIndexOrThrow(statement, "closed_at")
                val _columnIndexOfStatus = getColumnIndexOrThrow(statement, "status")
                val _columnIndexOfInfo = getColumnIndexOrThrow(statement, "info")
                val _columnIndexOfAdditionalChallenges =
                    getColumnIndexOrThrow(statement, "additional_challenges")

                // _result is a val with no initial value; Kotlin requires each branch of the if
                // below to assign it once.
                val _result: AssistedLoginSession?
                if (statement.step()) {
                    val _tmpSessionHandle: String
                    _tmpSessionHandle = statement.getText(_columnIndexOfSessionHandle)
                    val _tmpUsername: String?
                    if (statement.isNull(_columnIndexOfUsername)) {
                        _tmpUsername = null
                    } else {
                        _tmpUsername = statement.getText(_columnIndexOfUsername)
                    }
                    val _tmpClientName: String?
                    if (statement.isNull(_columnIndexOfClientName)) {
                        _tmpClientName = null
                    } else {
                        _tmpClientName = statement.getText(_columnIndexOfClientName)
                    }
                    val _tmpSupportDm: Boolean?
                    val _tmp: Int?
                    if (statement.isNull(_columnIndexOfSupportDm)) {
                        _tmp = null
                    } else {
                        _tmp = statement.getLong(_columnIndexOfSupportDm).toInt()
                    }
                    // Same 1/0/NULL conversion as the list readers, so one stored row reads the
                    // same here as it does in any live list.
                    _tmpSupportDm = _tmp?.let { it != 0 }
                    val _tmpCreatedAt: Long?
                    if (statement.isNull(_columnIndexOfCreatedAt)) {
                        _tmpCreatedAt = null
                    } else {
                        _tmpCreatedAt = statement.getLong(_columnIndexOfCreatedAt)
                    }
                    val _tmpExpiresAt: Long?
                    if (statement.isNull(_columnIndexOfExpiresAt)) {
                        _tmpExpiresAt = null
                    } else {
                        _tmpExpiresAt = statement.getLong(_columnIndexOfExpiresAt)
                    }
                    val _tmpLastUpdatedAt: Long?
                    if (statement.isNull(_columnIndexOfLastUpdatedAt)) {
                        _tmpLastUpdatedAt = null
                    } else {
                        _tmpLastUpdatedAt = statement.getLong(_columnIndexOfLastUpdatedAt)
                    }
                    val _tmpClosedAt: Long?
                    if (statement.isNull(_columnIndexOfClosedAt)) {
                        _tmpClosedAt = null
                    } else {
                        _tmpClosedAt = statement.getLong(_columnIndexOfClosedAt)
                    }
                    val _tmpStatus: String?
                    if (statement.isNull(_columnIndexOfStatus)) {
                        _tmpStatus = null
                    } else {
                        _tmpStatus = statement.getText(_columnIndexOfStatus)
                    }
                    val _tmpInfo: String?
                    if (statement.isNull(_columnIndexOfInfo)) {
                        _tmpInfo = null
                    } else {
                        _tmpInfo = statement.getText(_columnIndexOfInfo)
                    }
                    val _tmpAdditionalChallenges: String?
                    if (statement.isNull(_columnIndexOfAdditionalChallenges)) {
                        _tmpAdditionalChallenges = null
                    } else {
                        _tmpAdditionalChallenges = statement.getText(_columnIndexOfAdditionalChallenges)
                    }
                    // The mapping matches the list queries, but the object becomes the method's
                    // result directly instead of being added to a list.
                    _result = AssistedLoginSession(
                        sessionHandle = _tmpSessionHandle,
                        username = _tmpUsername,
                        clientName = _tmpClientName,
                        supportDm = _tmpSupportDm,
                        createdAt = _tmpCreatedAt,
                        expiresAt = _tmpExpiresAt,
                        lastUpdatedAt = _tmpLastUpdatedAt,
                        closedAt = _tmpClosedAt,
                        status = _tmpStatus,
                        info = _tmpInfo,
                        additionalChallenges = _tmpAdditionalChallenges
                    )
                } else {
                    // Reached only when sessionHandle matches no row.
                    _result = null
                }
                _result
            } finally {
                // The finally releases the statement on all three paths: a row mapped, no row
                // found, or an exception from a getter.
                statement.close()
            }
        }
    }

    /**
     * Finished-state partner of observeActiveSearch: status must be 'CLOSED' or 'APPROVED' and
     * username must contain searchText. A row with status 'ONGOING', 'CLOSING', 'CLOSED' or
     * 'APPROVED' falls in exactly one of these two groups. Any other status string, or NULL, falls
     * in neither; only observeAllSessions and observeUserSearch, which ignore status, return such
     * rows.
     */
    override fun observeClosedOrApprovedSearch(searchText: String): LiveData<List<AssistedLoginSession>> {
        return database.invalidationTracker.createLiveData(arrayOf("session_table"), false) { connection ->
            val statement = connection.prepare("SELECT * FROM session_table WHERE status IN ('CLOSED', 'APPROVED') AND username LIKE '%' || ? || '%' ORDER BY created_at DESC")
            try {
                var argIndex = 1
                // searchText is bound as a value, so quotes or SQL keywords in it are matched as
                // plain characters and never become part of the statement.
                statement.bindText(argIndex++, searchText)
                val _columnIndexOfSessionHandle = getColumnIndexOrThrow(statement, "session_handle")
                val _columnIndexOfUsername = getColumnIndexOrThrow(statement, "username")
                val _columnIndexOfClientName = getColumnIndexOrThrow(statement, "client_name")
                val _columnIndexOfSupportDm = getColumnIndexOrThrow(statement, "support_dm")
                val _columnIndexOfCreatedAt = getColumnIndexOrThrow(statement, "created_at")
                val _columnIndexOfExpiresAt = getColumnIndexOrThrow(statement, "expires_at")
                val _columnIndexOfLastUpdatedAt = getColumnIndexOrThrow(statement, "last_updated_at")
                val _columnIndexOfClosedAt = getColumnIndexOrThrow(statement, "closed_at")
                // A 'CLOSED' row and an 'APPROVED' row come back in the same list, told apart only
                // by this status field.
                val _columnIndexOfStatus = getColumnIndexOrThrow(statement, "status")
                val _columnIndexOfInfo = getColumnIndexOrThrow(statement, "info")
                val _columnIndexOfAdditionalChallenges =
                    getColumnIndexOrThrow(statement, "additional_challenges")
                // As in the other live readers, an empty result gives an empty list, so observers
                // see "no sessions" and not a missing value.
                val _result = mutableListOf<AssistedLoginSession>()
                while (statement.step()) {
                    val _item: AssistedLoginSession
                    val _tmpSessionHandle: String
                    _tmpSessionHandle = statement.getText(_columnIndexOfSessionHandle)
                    val _tmpUsername: String?
                    if (statement.isNull(_columnIndexOfUsername)) {
                        _tmpUsername = null
                    } else {
                        _tmpUsername = statement.getText(_columnIndexOfUsername)
                    }
                    val _tmpClientName: String?
                    if (statement.isNull(_columnIndexOfClientName)) {
                        _tmpClientName = null
                    } else {
                        _tmpClientName = statement.getText(_columnIndexOfClientName)
                    }
                    val _tmpSupportDm: Boolean?
                    val _tmp: Int?
                    if (statement.isNull(_columnIndexOfSupportDm)) {
                        _tmp = null
                    } else {
                        _tmp = statement.getLong(_columnIndexOfSupportDm).toInt()
                    }
                    _tmpSupportDm = _tmp?.let { it != 0 }
                    val _tmpCreatedAt: Long?
                    if (statement.isNull(_columnIndexOfCreatedAt)) {
                        _tmpCreatedAt = null
                    } else {
                        _tmpCreatedAt = statement.getLong(_columnIndexOfCreatedAt)
                    }
                    val _tmpExpiresAt: Long?
                    if (statement.isNull(_columnIndexOfExpiresAt)) {
                        _tmpExpiresAt = null
                    } else {
                        _tmpExpiresAt = statement.getLong(_columnIndexOfExpiresAt)
                    }
                    val _tmpLastUpdatedAt: Long?
                    if (statement.isNull(_columnIndexOfLastUpdatedAt)) {
                        _tmpLastUpdatedAt = null
                    } else {
                        _tmpLastUpdatedAt = statement.getLong(_columnIndexOfLastUpdatedAt)
                    }
                    val _tmpClosedAt: Long?
                    if (statement.isNull(_columnIndexOfClosedAt)) {
                        _tmpClosedAt = null
                    } else {
                        _tmpClosedAt = statement.getLong(_columnIndexOfClosedAt)
                    }
                    val _tmpStatus: String?
                    if (statement.isNull(_columnIndexOfStatus)) {
                        _tmpStatus = null
                    } else {
                        _tmpStatus = statement.getText(_columnIndexOfStatus)
                    }
                    val _tmpInfo: String?
                    if (statement.isNull(_columnIndexOfInfo)) {
                        _tmpInfo = null
                    } else {
                        _tmpInfo = statement.getText(_columnIndexOfInfo)
                    }
                    val _tmpAdditionalChallenges: String?
                    if (statement.isNull(_columnIndexOfAdditionalChallenges)) {
                        _tmpAdditionalChallenges = null
                    } else {
                        _tmpAdditionalChallenges = statement.getText(_columnIndexOfAdditionalChallenges)
                    }
                    _item = AssistedLoginSession(
                        sessionHandle = _tmpSessionHandle,
                        username = _tmpUsername,
                        clientName = _tmpClientName,
                        supportDm = _tmpSupportDm,
                        createdAt = _tmpCreatedAt,
                        expiresAt = _tmpExpiresAt,
                        lastUpdatedAt = _tmpLastUpdatedAt,
                        closedAt = _tmpClosedAt,
                        status = _tmpStatus,
                        info = _tmpInfo,
                        additionalChallenges = _tmpAdditionalChallenges
                    )
                    _result.add(_item)
                }
                _result
            } finally {
                statement.close()
            }
        }
    }

    /**
     * Live list of 'CLOSED' or 'APPROVED' sessions with no name filter, newest first. Every live
     * query here watches all of session_table. Any insert, update or delete reruns this query,
     * even when the changed row is 'ONGOING' and cannot appear in the result.
     */
    override fun observeClosedOrApprovedSessions(): LiveData<List<AssistedLoginSession>> {
        return database.invalidationTracker.createLiveData(arrayOf("session_table"), false) { connection ->
            val statement = connection.prepare("SELECT * FROM session_table WHERE status IN ('CLOSED', 'APPROVED') ORDER BY created_at DESC")
            try {
                val _columnIndexOfSessionHandle = getColumnIndexOrThrow(statement, "session_handle")
                val _columnIndexOfUsername = getColumnIndexOrThrow(statement, "username")
                val _columnIndexOfClientName = getColumnIndexOrThrow(statement, "client_name")
                val _columnIndexOfSupportDm = getColumnIndexOrThrow(statement, "support_dm")
                val _columnIndexOfCreatedAt = getColumnIndexOrThrow(statement, "created_at")
                val _columnIndexOfExpiresAt = getColumnIndexOrThrow(statement, "expires_at")
                val _columnIndexOfLastUpdatedAt = getColumnIndexOrThrow(statement, "last_updated_at")
                val _columnIndexOfClosedAt = getColumnIndexOrThrow(statement, "closed_at")
                val _columnIndexOfStatus = getColumnIndexOrThrow(statement, "status")
                val _columnIndexOfInfo = getColumnIndexOrThrow(statement, "info")
                val _columnIndexOfAdditionalChallenges =
                    getColumnIndexOrThrow(statement, "additional_challenges")
                // The rows are copied into objects before the statement closes, so the emitted
                // list keeps no tie to the database cursor.
                val _result = mutableListOf<AssistedLoginSession>()
                while (statement.step()) {
                    val _item: AssistedLoginSession
                    val _tmpSessionHandle: String
                    _tmpSessionHandle = statement.getText(_columnIndexOfSessionHandle)
                    val _tmpUsername: String?
                    if (statement.isNull(_columnIndexOfUsername)) {
                        _tmpUsername = null
                    } else {
                        _tmpUsername = statement.getText(_columnIndexOfUsername)
                    }
                    val _tmpClientName: String?
                    if (statement.isNull(_columnIndexOfClientName)) {
                        _tmpClientName = null
                    } else {
                        _tmpClientName = statement.getText(_columnIndexOfClientName)
                    }
                    val _tmpSupportDm: Boolean?
                    val _tmp: Int?
                    if (statement.isNull(_columnIndexOfSupportDm)) {
                        _tmp = null
                    } else {
                        _tmp = statement.getLong(_columnIndexOfSupportDm).toInt()
                    }
                    _tmpSupportDm = _tmp?.let { it != 0 }
                    val _tmpCreatedAt: Long?
                    if (statement.isNull(_columnIndexOfCreatedAt)) {
                        _tmpCreatedAt = null
                    } else {
                        _tmpCreatedAt = statement.getLong(_columnIndexOfCreatedAt)
                    }
                    val _tmpExpiresAt: Long?
                    if (statement.isNull(_columnIndexOfExpiresAt)) {
                        _tmpExpiresAt = null
                    } else {
                        _tmpExpiresAt = statement.getLong(_columnIndexOfExpiresAt)
                    }
                    val _tmpLastUpdatedAt: Long?
                    if (statement.isNull(_columnIndexOfLastUpdatedAt)) {
                        _tmpLastUpdatedAt = null
                    } else {
                        _tmpLastUpdatedAt = statement.getLong(_columnIndexOfLastUpdatedAt)
                    }
                    val _tmpClosedAt: Long?
                    if (statement.isNull(_columnIndexOfClosedAt)) {
                        _tmpClosedAt = null
                    } else {
                        _tmpClosedAt = statement.getLong(_columnIndexOfClosedAt)
                    }
                    val _tmpStatus: String?
                    if (statement.isNull(_columnIndexOfStatus)) {
                        _tmpStatus = null
                    } else {
                        _tmpStatus = statement.getText(_columnIndexOfStatus)
                    }
                    val _tmpInfo: String?
                    if (statement.isNull(_columnIndexOfInfo)) {
                        _tmpInfo = null
                    } else {
                        _tmpInfo = statement.getText(_columnIndexOfInfo)
                    }
                    val _tmpAdditionalChallenges: String?
                    if (statement.isNull(_columnIndexOfAdditionalChallenges)) {
                        _tmpAdditionalChallenges = null
                    } else {
                        _tmpAdditionalChallenges = statement.getText(_columnIndexOfAdditionalChallenges)
                    }
                    _item = AssistedLoginSession(
                        sessionHandle = _tmpSessionHandle,
                        username = _tmpUsername,
                        clientName = _tmpClientName,
                        supportDm = _tmpSupportDm,
                        createdAt = _tmpCreatedAt,
                        expiresAt = _tmpExpiresAt,
                        lastUpdatedAt = _tmpLastUpdatedAt,
                        closedAt = _tmpClosedAt,
                        status = _tmpStatus,
                        info = _tmpInfo,
                        additionalChallenges = _tmpAdditionalChallenges
                    )
                    _result.add(_item)
                }
                _result
            } finally {
                statement.close()
            }
        }
    }

    /**
     * Live list of every row, whatever its status or username, newest created_at first with NULL
     * created_at values last. This is the only list query here with no WHERE clause, so it is the
     * one place where rows with unrecognised or NULL statuses appear without a username search.
     */
    override fun observeAllSessions(): LiveData<List<AssistedLoginSession>> {
        return database.invalidationTracker.createLiveData(arrayOf("session_table"), false) { connection ->
            val statement = connection.prepare("SELECT * FROM session_table ORDER BY created_at DESC")
            try {
                val _columnIndexOfSessionHandle = getColumnIndexOrThrow(statement, "session_handle")
                val _columnIndexOfUsername = getColumnIndexOrThrow(statement, "username")
                val _columnIndexOfClientName = getColumnIndexOrThrow(statement, "client_name")
                val _columnIndexOfSupportDm = getColumnIndexOrThrow(statement, "support_dm")
                val _columnIndexOfCreatedAt = getColumnIndexOrThrow(statement, "created_at")
                val _columnIndexOfExpiresAt = getColumnIndexOrThrow(statement, "expires_at")
                val _columnIndexOfLastUpdatedAt = getColumnIndexOrThrow(statement, "last_updated_at")
                val _columnIndexOfClosedAt = getColumnIndexOrThrow(statement, "closed_at")
                val _columnIndexOfStatus = getColumnIndexOrThrow(statement, "status")
                val _columnIndexOfInfo = getColumnIndexOrThrow(statement, "info")
                val _columnIndexOfAdditionalChallenges =
                    getColumnIndexOrThrow(statement, "additional_challenges")

                // This list can grow without bound: nothing here caps the row count or pages the
                // result.
                val _result = mutableListOf<AssistedLoginSession>()
                while (statement.step()) {
                    val _item: AssistedLoginSession

                    val _tmpSessionHandle: String
                    _tmpSessionHandle = statement.getText(_columnIndexOfSessionHandle)
                    val _tmpUsername: String?
                    if (statement.isNull(_columnIndexOfUsername)) {
                        _tmpUsername = null
                    } else {
                        _tmpUsername = statement.getText(_columnIndexOfUsername)
                    }
                    val _tmpClientName: String?
                    if (statement.isNull(_columnIndexOfClientName)) {
                        _tmpClientName = null
                    } else {
                        _tmpClientName = statement.getText(_columnIndexOfClientName)
                    }
                    val _tmpSupportDm: Boolean?
                    val _tmp: Int?
                    if (statement.isNull(_columnIndexOfSupportDm)) {
                        _tmp = null
                    } else {
                        _tmp = statement.getLong(_columnIndexOfSupportDm).toInt()
                    }
                    _tmpSupportDm = _tmp?.let { it != 0 }
                    val _tmpCreatedAt: Long?
                    if (statement.isNull(_columnIndexOfCreatedAt)) {
                        _tmpCreatedAt = null
                    } else {
                        _tmpCreatedAt = statement.getLong(_columnIndexOfCreatedAt)
                    }
                    val _tmpExpiresAt: Long?
                    if (statement.isNull(_columnIndexOfExpiresAt)) {
                        _tmpExpiresAt = null
                    } else {
                        _tmpExpiresAt = statement.getLong(_columnIndexOfExpiresAt)
                    }
                    val _tmpLastUpdatedAt: Long?
                    if (statement.isNull(_columnIndexOfLastUpdatedAt)) {
                        _tmpLastUpdatedAt = null
                    } else {
                        _tmpLastUpdatedAt = statement.getLong(_columnIndexOfLastUpdatedAt)
                    }
                    val _tmpClosedAt: Long?
                    if (statement.isNull(_columnIndexOfClosedAt)) {
                        _tmpClosedAt = null
                    } else {
                        _tmpClosedAt = statement.getLong(_columnIndexOfClosedAt)
                    }
                    val _tmpStatus: String?
                    if (statement.isNull(_columnIndexOfStatus)) {
                        _tmpStatus = null
                    } else {
                        _tmpStatus = statement.getText(_columnIndexOfStatus)
                    }
                    val _tmpInfo: String?
                    if (statement.isNull(_columnIndexOfInfo)) {
                        _tmpInfo = null
                    } else {
                        _tmpInfo = statement.getText(_columnIndexOfInfo)
                    }
                    val _tmpAdditionalChallenges: String?
                    if (statement.isNull(_columnIndexOfAdditionalChallenges)) {
                        _tmpAdditionalChallenges = null
                    } else {
                        _tmpAdditionalChallenges = statement.getText(_columnIndexOfAdditionalChallenges)
                    }
                    _item = AssistedLoginSession(
                        sessionHandle = _tmpSessionHandle,
                        username = _tmpUsername,
                        clientName = _tmpClientName,
                        supportDm = _tmpSupportDm,
                        createdAt = _tmpCreatedAt,
                        expiresAt = _tmpExpiresAt,
                        lastUpdatedAt = _tmpLastUpdatedAt,
                        closedAt = _tmpClosedAt,
                        status = _tmpStatus,
                        info = _tmpInfo,
                        additionalChallenges = _tmpAdditionalChallenges
                    )
                    _result.add(_item)
                }
                _result
            } finally {
                statement.close()
            }
        }
    }

    /**
     * Live flag for whether session_table holds any row at all, of any status. It turns from false
     * to true on the first insert. It turns back to false once a delete empties the table.
     * deleteNonOngoingSessions alone does that only when no 'ONGOING' or NULL-status row is left.
     */
    override fun observeHasSessions(): LiveData<Boolean?> {
        return database.invalidationTracker.createLiveData(arrayOf("session_table"), false) { connection ->
            val statement = connection.prepare("SELECT EXISTS(SELECT * FROM session_table LIMIT 1)")
            try {
                // Result: true or false for an EXISTS value of 1 or 0, null if the value is NULL
                // or the result has no row. The return type is Boolean? to allow null.
                if (statement.step()) {
                    val _tmp: Int?
                    if (statement.isNull(0)) {
                        _tmp = null
                    } else {
                        _tmp = statement.getLong(0).toInt()
                    }
                    _tmp?.let { it != 0 }
                } else {
                    null
                }
            } finally {
                statement.close()
            }
        }
    }

    /**
     * Writes the session through insertionAdapter with read-only false and a transaction. The
     * insert uses OR REPLACE, so a row that conflicts on a unique key is deleted and the new one
     * inserted whole. Any field left null on the object becomes NULL in the table rather than
     * keeping the stored value.
     */
    override suspend fun insertSession(session: AssistedLoginSession) {
        return performSuspending(database, false, true) { connection ->
            insertionAdapter.insert(connection, session)
        }
    }

    /**
     * Runs updateAdapter inside a write transaction. The WHERE matches on session_handle, so a
     * session that was never stored changes nothing and raises no error; this method cannot stand
     * in for insertSession. The row count from handle is not passed back to the caller.
     */
    override suspend fun updateSession(session: AssistedLoginSession) {
        return performSuspending(database, false, true) { connection ->
            updateAdapter.handle(connection, session)
        }
    }

    /**
     * Deletes every row whose status is not 'ONGOING', so 'CLOSING', 'CLOSED' and 'APPROVED' rows
     * are all removed. Rows with a NULL status survive, because the comparison yields NULL and the
     * WHERE rejects them. Example: four rows with statuses ONGOING, CLOSING, NULL and CLOSED leave
     * the ONGOING and NULL rows.
     */
    override suspend fun deleteNonOngoingSessions() {
        return performSuspending(database, false, true) { connection ->
            val statement = connection.prepare("DELETE FROM session_table WHERE status != 'ONGOING'")
            try {
                // A DELETE returns no rows, so one step() runs it to completion. Live queries on
                // session_table are invalidated after the write and rerun.
                statement.step()
            } finally {
                statement.close()
            }
        }
    }

    // Writes a session row, replacing any row with the same session_handle
    private val insertionAdapter = object : EntityInsertAdapter<AssistedLoginSession>() {
        // The column order here fixes placeholder numbers 1 through 11 used in bind(). Adding or
        // moving a column means renumbering every bind after it.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `session_table` (`session_handle`,`username`,`client_name`,`support_dm`,`created_at`,`expires_at`,`last_updated_at`,`closed_at`,`status`,`info`,`additional_challenges`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

        // Fills the placeholders in column order. 1 is the handle, 2 and 3 the username and client
        // name, and 4 supportDm. 5 to 8 are the four timestamps as longs, and 9 to 11 are status,
        // info and additional_challenges. Each nullable field binds NULL rather than a default, so
        // a null createdAt stays NULL and sorts last in the DESC queries.
        override fun bind(statement: SQLiteStatement, entity: AssistedLoginSession) {
            // The handle has no null branch because the entity holds it as a non-null value.
            statement.bindText(1, entity.sessionHandle)
            val _tmpUsername = entity.username
            if (_tmpUsername == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, _tmpUsername)
            }
            val _tmpClientName = entity.clientName
            if (_tmpClientName == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, _tmpClientName)
            }
            val _tmpSupportDm = entity.supportDm
            // true is stored as 1 and false as 0, which the read side's != 0 test turns back into
            // the same Boolean. null skips the let and binds NULL.
            val _tmp = _tmpSupportDm?.let { if (it) 1 else 0 }
            if (_tmp == null) {
                statement.bindNull(4)
            } else {
                statement.bindLong(4, _tmp.toLong())
            }
            val _tmpCreatedAt = entity.createdAt
            if (_tmpCreatedAt == null) {
                statement.bindNull(5)
            } else {
                // Timestamps are bound as raw longs with no unit conversion, so a value reads back
                // exactly as it was written.
                statement.bindLong(5, _tmpCreatedAt)
            }
            val _tmpExpiresAt = entity.expiresAt
            if (_tmpExpiresAt == null) {
                statement.bindNull(6)
            } else {
                statement.bindLong(6, _tmpExpiresAt)
            }
            val _tmpLastUpdatedAt = entity.lastUpdatedAt
            if (_tmpLastUpdatedAt == null) {
                statement.bindNull(7)
            } else {
                statement.bindLong(7, _tmpLastUpdatedAt)
            }
            val _tmpClosedAt = entity.closedAt
            if (_tmpClosedAt == null) {
                statement.bindNull(8)
            } else {
                statement.bindLong(8, _tmpClosedAt)
            }
            val _tmpStatus = entity.status
            if (_tmpStatus == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, _tmpStatus)
            }
            val _tmpInfo = entity.info
            if (_tmpInfo == null) {
                statement.bindNull(10)
            } else {
                statement.bindText(10, _tmpInfo)
            }
            val _tmpAdditionalChallenges = entity.additionalChallenges
            if (_tmpAdditionalChallenges == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, _tmpAdditionalChallenges)
            }
        }
    }

    // Updates the row whose session_handle matches the entity's
    private val updateAdapter = object : EntityDeleteOrUpdateAdapter<AssistedLoginSession>() {
        // OR ABORT makes a constraint violation fail this statement and throw, undoing only its
        // own changes; for example, a value that collides with a unique column. The SET list has
        // eleven placeholders and the WHERE one more, twelve in all.
        override fun createQuery(): String =
            "UPDATE OR ABORT `session_table` SET `session_handle` = ?,`username` = ?,`client_name` = ?,`support_dm` = ?,`created_at` = ?,`expires_at` = ?,`last_updated_at` = ?,`closed_at` = ?,`status` = ?,`info` = ?,`additional_challenges` = ? WHERE `session_handle` = ?"

        // Placeholders 1 to 11 are bound exactly as in insertionAdapter, so a change to one bind()
        // usually needs the same change in the other.
        override fun bind(statement: SQLiteStatement, entity: AssistedLoginSession) {
            statement.bindText(1, entity.sessionHandle)
            val _tmpUsername = entity.username
            if (_tmpUsername == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, _tmpUsername)
            }
            val _tmpClientName = entity.clientName
            if (_tmpClientName == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, _tmpClientName)
            }
            val _tmpSupportDm = entity.supportDm
            val _tmp = _tmpSupportDm?.let { if (it) 1 else 0 }
            if (_tmp == null) {
                statement.bindNull(4)
            } else {
                statement.bindLong(4, _tmp.toLong())
            }
            val _tmpCreatedAt = entity.createdAt
            if (_tmpCreatedAt == null) {
                statement.bindNull(5)
            } else {
                statement.bindLong(5, _tmpCreatedAt)
            }
            val _tmpExpiresAt = entity.expiresAt
            if (_tmpExpiresAt == null) {
                statement.bindNull(6)
            } else {
                statement.bindLong(6, _tmpExpiresAt)
            }
            val _tmpLastUpdatedAt = entity.lastUpdatedAt
            if (_tmpLastUpdatedAt == null) {
                statement.bindNull(7)
            } else {
                statement.bindLong(7, _tmpLastUpdatedAt)
            }
            val _tmpClosedAt = entity.closedAt
            if (_tmpClosedAt == null) {
                statement.bindNull(8)
            } else {
                statement.bindLong(8, _tmpClosedAt)
            }
            val _tmpStatus = entity.status
            if (_tmpStatus == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, _tmpStatus)
            }
            val _tmpInfo = entity.info
            if (_tmpInfo == null) {
                statement.bindNull(10)
            } else {
                statement.bindText(10, _tmpInfo)
            }
            val _tmpAdditionalChallenges = entity.additionalChallenges
            if (_tmpAdditionalChallenges == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, _tmpAdditionalChallenges)
            }
            // Placeholder 12 is the WHERE key. It takes the same sessionHandle as placeholder 1,
            // so the handle column is set to its own value. An object whose handle is not already
            // stored finds no row and updates nothing.
            statement.bindText(12, entity.sessionHandle)
        }
    }
    companion object {
        /**
         * Reports the type converter classes this DAO depends on. The list is empty because every
         * column maps to String, Long, or a Boolean turned into 1/0 inline in this class.
         */
        fun getRequiredConverters(): List<KClass<*>> {
            return emptyList()
        }
    }
}
