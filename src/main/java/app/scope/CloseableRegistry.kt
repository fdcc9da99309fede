package app.scope

/**
 * A registry of closeables that can be cleared at once.
 */
public class CloseableRegistry {
    private val lock = LockObject()
    private val keyedCloseables: MutableMap<String, AutoCloseable> = mutableMapOf()
    private val closeables: MutableSet<AutoCloseable> = mutableSetOf()

    @Volatile
    private var closed = false

    /**
     * Any Exception from closing is rethrown as a RuntimeException, which stops clear at that
     * closeable.
     */
    private fun closeQuietly(closeable: AutoCloseable?) {
        if (closeable != null) {
            try {
                z3.e_2.a(closeable)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
    }

    public fun clear() {
        // closed is read and set outside the lock. A second clear returns immediately, and later
        // additions are closed by addCloseable.
        if (closed) return
        closed = true
        synchronized(lock) {
            for (value in keyedCloseables.values) {
                closeQuietly(value)
            }

            for (closeable in closeables) {
                closeQuietly(closeable)
            }

            // Only the unkeyed set is emptied, so getCloseable still returns keyed entries after
            // clear, even though they are closed.
            closeables.clear()
        }
    }

    public fun <T : AutoCloseable> getCloseable(key: String): T? {
        synchronized(lock) {
            // The cast is unchecked; a mismatched T fails only where the caller uses the result.
            return keyedCloseables[key] as T?
        }
    }

    /**
     * Registers the closeable under the given key and closes the one it replaces.
     * Once the registry is cleared, the closeable is closed right away.
     */
    public fun addCloseable(key: String, closeable: AutoCloseable) {
        if (closed) {
            closeQuietly(closeable)
            return
        }

        val oldCloseable: AutoCloseable?
        synchronized(lock) { oldCloseable = keyedCloseables.put(key, closeable) }
        // The replaced closeable is closed outside the lock.
        closeQuietly(oldCloseable)
    }
}
