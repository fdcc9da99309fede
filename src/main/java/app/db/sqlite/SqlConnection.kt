package app.db.sqlite

/**
 * Statements it prepares are AutoCloseable, and callers close each one, as executeSql does with
 * use.
 */
internal interface SqlConnection : AutoCloseable {
    fun prepareStatement(sql: String): SqlStatement

    /**
     * Closes the SQLite connection
     */
    override fun close()
}
