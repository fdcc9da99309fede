package app.db.sqlite

/**
 * The returned connection is AutoCloseable, so the caller owns closing it.
 */
internal interface SqlConnectionFactory {
    /**
     * Opens an SQL database for the specified [fileName]
     */
    fun open(fileName: String): SqlConnection
}
