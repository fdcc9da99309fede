package app.telephony

import app.logging.Logger
import mi.b0_2
import mi.n_2
import mi.o_2
import mi.y_2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object HttpClientFactory {
    private val LOG_ID = HttpClientFactory::class.java.name
    /**
     * Shared cookie store for maintaining session state across HTTP requests.
     * Cookies are kept in memory per host.
     */
    private val cookieStore = object : o_2 {
        private val cookies: ConcurrentHashMap<String, List<n_2>> = ConcurrentHashMap()

        override fun a(url: y_2, cookies: List<n_2>) {
            if (!cookies.isEmpty()) {
                // put replaces any list already stored under url.g() instead of merging, so a
                // later save drops cookies absent from the new list. An empty list leaves the
                // stored entry untouched.
                this.cookies.put(url.g(), cookies)
                // Only cookie names are logged, values stay out of the log
                val cookieInfo = cookies.joinToString(", ") { it: n_2 ->
                    it.e()
                }
                Logger.debug(LOG_ID, "Saved " + cookies.size + " cookie(s) for host [" + url.g() + "]: " +cookieInfo)
            }
        }

        override fun b(url: y_2): List<n_2> {
            val result: List<n_2>? = cookies.get(url.g())
            // A key with no entry yields an empty list, never null.
            val cookies = if (result != null) result else emptyList()
            if (!cookies.isEmpty()) {
                val cookieInfo = cookies.joinToString(", ") { it: n_2 ->
                    it.e()
                }
                Logger.debug(LOG_ID, "Loading " + cookies.size + " cookie(s) for host [" + url.g() + "]: " +cookieInfo)
            }
            return cookies
        }
    }

    /**
     * Creates an HTTP client with the given timeout (in milliseconds) and the shared cookie store.
     */
    fun createClient(timeout: Long): b0_2 {
        // Both builder calls get the same timeout value in milliseconds. Each call builds a new
        // client, but every client shares the single cookieStore.
        return b0_2.a_2().b(timeout, TimeUnit.MILLISECONDS).K(timeout, TimeUnit.MILLISECONDS)
            .c(cookieStore).a()
    }
}
