package app.telephony

import app.logging.Logger
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object HttpClientFactory {
    private val LOG_ID = HttpClientFactory::class.java.name
    /**
     * Shared cookie store for maintaining session state across HTTP requests.
     * Cookies are kept in memory per host.
     */
    private val cookieStore = object : CookieJar {
        private val cookies: ConcurrentHashMap<String, List<Cookie>> = ConcurrentHashMap()

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            if (!cookies.isEmpty()) {
                // put replaces any list already stored under url.host instead of merging, so a
                // later save drops cookies absent from the new list. An empty list leaves the
                // stored entry untouched.
                this.cookies.put(url.host, cookies)
                // Only cookie names are logged, values stay out of the log
                val cookieInfo = cookies.joinToString(", ") {
                    it.name
                }
                Logger.debug(LOG_ID, "Saved " + cookies.size + " cookie(s) for host [" + url.host + "]: " +cookieInfo)
            }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val result: List<Cookie>? = cookies.get(url.host)
            // A key with no entry yields an empty list, never null.
            val cookies = if (result != null) result else emptyList()
            if (!cookies.isEmpty()) {
                val cookieInfo = cookies.joinToString(", ") {
                    it.name
                }
                Logger.debug(LOG_ID, "Loading " + cookies.size + " cookie(s) for host [" + url.host + "]: " +cookieInfo)
            }
            return cookies
        }
    }

    /**
     * Creates an HTTP client with the given timeout (in milliseconds) and the shared cookie store.
     */
    fun createClient(timeout: Long): OkHttpClient {
        // Both builder calls get the same timeout value in milliseconds. Each call builds a new
        // client, but every client shares the single cookieStore.
        return OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS).readTimeout(timeout, TimeUnit.MILLISECONDS)
            .cookieJar(cookieStore).build()
    }
}
