/*
 * executeSql prepares, steps once and closes a statement; throwSqlError turns a code and optional
 * message into an SQLException.
 */
package app.db.sqlite

import android.database.SQLException

internal fun SqlConnection.executeSql(sql: String) {
    val statement: SqlStatement = prepareStatement(sql)
    statement.use { it.step() }
}

internal fun throwSqlError(errorCode: Int, errorMsg: String?): Nothing {
    val sb = StringBuilder().apply {
        append("Error code: $errorCode")
        errorMsg?.let { append(", message: $it") }
    }.toString()

    throw SQLException(sb)
}
