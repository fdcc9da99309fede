/*
 * Abstracts a prepared SQLite statement: step through result rows, read columns by index, bind
 * parameters, reset it for reuse, and close it when done.
 */
package app.db.sqlite

internal interface SqlStatement : AutoCloseable {
    fun step(): Boolean

    fun reset()

    val columnCount: Int

    fun getColumnName(index: Int): String

    fun isNull(index: Int): Boolean

    fun getLong(index: Int): Long

    fun getText(index: Int): String

    /**
     * Derived from getLong, so any nonzero value is true: 0 gives false, 2 gives true.
     */
    fun getBoolean(index: Int) = (getLong(index) != 0L)

    fun getBlob(index: Int): ByteArray

    fun bindLong(index: Int, value: Long)

    fun bindText(index: Int, value: String)

    fun bindBlob(index: Int, value: ByteArray)

    fun bindNull(index: Int)

    /**
     * Closes this statement
     */
    override fun close()
}
