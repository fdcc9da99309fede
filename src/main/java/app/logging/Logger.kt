/*
 * Forwards log calls to android.util.Log under the caller's tag and turns a null message into an
 * empty string. Four base methods pick the level, and the other names only delegate to them;
 * critical calls Log.wtf directly. Every method takes an optional throwable that defaults to null,
 * and @JvmOverloads gives Java callers a two-argument form.
 */
package app.logging

import android.util.Log

/** The app's one logger over android.util.Log; the other names are the levels its callers use. */
object Logger {
    /**
     * With a throwable, Log also writes its stack trace after the message; null adds nothing.
     */
    @JvmStatic @JvmOverloads fun d(tag: String, msg: String?, t: Throwable? = null) { Log.d(tag, msg ?: "", t) }
    @JvmStatic @JvmOverloads fun i(tag: String, msg: String?, t: Throwable? = null) { Log.i(tag, msg ?: "", t) }
    @JvmStatic @JvmOverloads fun w(tag: String, msg: String?, t: Throwable? = null) { Log.w(tag, msg ?: "", t) }
    @JvmStatic @JvmOverloads fun e(tag: String, msg: String?, t: Throwable? = null) { Log.e(tag, msg ?: "", t) }
    /**
     * The alias names add no behaviour: debug maps to d, the info and log names to i, the warn
     * names to w, and the error and exception names to e.
     */
    @JvmStatic @JvmOverloads fun debug(tag: String, msg: String?, t: Throwable? = null) = d(tag, msg, t)
    @JvmStatic @JvmOverloads fun info(tag: String, msg: String?, t: Throwable? = null) = i(tag, msg, t)
    @JvmStatic @JvmOverloads fun log(tag: String, msg: String?, t: Throwable? = null) = i(tag, msg, t)
    @JvmStatic @JvmOverloads fun logInfo(tag: String, msg: String?, t: Throwable? = null) = i(tag, msg, t)
    @JvmStatic @JvmOverloads fun warn(tag: String, msg: String?, t: Throwable? = null) = w(tag, msg, t)
    @JvmStatic @JvmOverloads fun warning(tag: String, msg: String?, t: Throwable? = null) = w(tag, msg, t)
    @JvmStatic @JvmOverloads fun logWarning(tag: String, msg: String?, t: Throwable? = null) = w(tag, msg, t)
    @JvmStatic @JvmOverloads fun error(tag: String, msg: String?, t: Throwable? = null) = e(tag, msg, t)
    @JvmStatic @JvmOverloads fun logError(tag: String, msg: String?, t: Throwable? = null) = e(tag, msg, t)
    @JvmStatic @JvmOverloads fun exception(tag: String, msg: String?, t: Throwable? = null) = e(tag, msg, t)
    @JvmStatic @JvmOverloads fun logException(tag: String, msg: String?, t: Throwable? = null) = e(tag, msg, t)
    /**
     * The one level that skips the base methods, sending the message through Log.wtf.
     */
    @JvmStatic @JvmOverloads fun critical(tag: String, msg: String?, t: Throwable? = null) { Log.wtf(tag, msg ?: "", t) }
}
