/*
 * Exercises the data layer directly on the Room DAOs and the TOTP view model. Session rows are
 * inserted, moved to ONGOING by a start event through FetchEventsUtil, then queried per tab and by
 * user search. An otpauth account is parsed, its codes are checked for fixed times, and it is
 * stored, found and deleted through TotpViewModel. A version 1 database file is opened to check
 * the migration. LiveData results are read with await, which pumps the main looper until a
 * delivered value passes a check.
 */
package com.landario.plusapp.data

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.test.core.app.ApplicationProvider
import app.events.FetchEventsUtil
import app.totp.TotpGenerator
import app.totp.TotpViewModel
import com.landario.plusapp.LandarioApplication
import com.landario.plusapp.mas.api.Event
import com.landario.plusapp.mas.api.EventType
import com.landario.plusapp.mas.api.Payload
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app = ApplicationProvider.getApplicationContext<LandarioApplication>()

    /** AppDatabase keeps one instance per process; each test's application gets its own file. */
    @Before
    fun forgetDatabaseOfEarlierTest() {
        // Reads AppDatabase's private static INSTANCE field by reflection, closes any open
        // instance and clears the field, so the next app.database call builds a new one.
        val instance = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (instance.get(null) as AppDatabase?)?.close()
        instance.set(null, null)
    }

    /** Observes until Room delivers a value that passes [ok] on the main looper. */
    private fun <T> LiveData<T>.await(ok: (T) -> Boolean): T {
        // Returns the last delivered value even if it never passed the check within 5 seconds, so
        // the caller's assertion reports the mismatch. It throws a NullPointerException only if
        // nothing was delivered at all.
        var last: T? = null
        val observer = Observer<T> { last = it }
        observeForever(observer)
        val end = System.currentTimeMillis() + 5000
        while (last?.let(ok) != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        removeObserver(observer)
        return last!!
    }

    /**
     * The check and the returned list both use session handles, so the assertions compare plain
     * strings.
     */
    private fun LiveData<List<AssistedLoginSession>>.handles(ok: (List<String>) -> Boolean) =
        await { list -> ok(list.map { it.sessionHandle }) }.map { it.sessionHandle }

    @Test
    fun sessionsAreStoredUpdatedAndFoundPerTab() = runBlocking {
        val dao = app.database.sessionDao()
        dao.insertSession(AssistedLoginSession("h1", username = "Joanna", status = "APPROVED", createdAt = 100))
        dao.insertSession(AssistedLoginSession("h2", username = "Bob", status = "APPROVED", createdAt = 200))
        // MAS reports that h1 started: APPROVED becomes ONGOING.
        val started = Event().apply {
            eventType = EventType.MS_ACCT_START
            sessionHandle = "h1"
            payload = Payload().apply { startedAt = 150 }
        }
        // After the start event, h1 should be ONGOING and its createdAt should take the event's
        // startedAt, 150, which is checked below.
        FetchEventsUtil.updateOnEventList(listOf(dao.getSessionByHandle("h1")!!), listOf(started), dao)

        assertEquals(listOf("h1"), dao.observeActiveSessions().handles { it == listOf("h1") })
        assertEquals(listOf("h2"), dao.observeClosedOrApprovedSessions().handles { it == listOf("h2") })
        // "ann" matches "Joanna" as a part of the name, so the search finds h1 only.
        assertEquals(listOf("h1"), dao.observeUserSearch("ann").handles { it.isNotEmpty() })
        assertEquals(150L, dao.getSessionByHandle("h1")?.createdAt)

        // Removes h2, which is APPROVED, and keeps the ONGOING h1.
        dao.deleteNonOngoingSessions()
        assertEquals(listOf("h1"), dao.observeAllSessions().handles { it == listOf("h1") })
    }

    @Test
    fun totpAccountIsParsedStoredFoundAndDeleted() = runBlocking {
        // RFC 6238's SHA1 seed "12345678901234567890" in base32.
        val totp = TOTP.parse(
            "otpauth://totp/ACME:alice@example.com?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&issuer=ACME&digits=6&period=30",
        )
        // Issuer and label come from the path, and digits and period come from the query.
        assertEquals(listOf("ACME", "alice@example.com", 6, 30), listOf(totp.issuer, totp.label, totp.digits, totp.period))
        // RFC 6238 appendix B (8 digits); the account's 6-digit code is the last 6 of them.
        val rfc = mapOf(59L to 94287082, 1111111109L to 7081804, 1111111111L to 14050471,
            1234567890L to 89005924, 2000000000L to 69279037, 20000000000L to 65353130)
        // Each 8-digit result, taken mod 1,000,000, gives the 6-digit code; for example, 94287082
        // gives 287082.
        rfc.forEach { (time, code) ->
            assertEquals(code, TotpGenerator.computeOtp(totp.secret, totp.period, time, 8, totp.algorithm, 0))
            assertEquals(code % 1_000_000, TotpGenerator.computeOtp(totp.secret, totp.period, time, totp.digits, totp.algorithm, 0))
        }

        val viewModel = TotpViewModel(app.database.totpDao())
        // The id returned by the insert must match the row the search then delivers.
        val id = viewModel.insertTotp(totp)
        // The view model's list is filtered by the search text, so "alice" should deliver exactly
        // this account.
        viewModel.setSearchText("alice")
        val stored = viewModel.totps.await { it.isNotEmpty() }.single()
        assertEquals(id, stored.id)
        // A new scan of the same QR code is the same account (the screen refuses it).
        assertEquals(totp, stored)

        // After the delete, the same filtered list should become empty.
        viewModel.deleteTotp(stored)
        assertEquals(emptyList<TOTP>(), viewModel.totps.await { it.isEmpty() })
    }

    @Test
    fun version1DatabaseIsMigratedToVersion2WithTotpTable() = runBlocking {
        // The file is created at Room's database path before the first app.database access, with
        // the version 1 session table.
        val file = app.getDatabasePath("app_database").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `session_table` (`session_handle` TEXT NOT NULL, `username` TEXT, `client_name` TEXT, `support_dm` INTEGER, `created_at` INTEGER, `expires_at` INTEGER, `last_updated_at` INTEGER, `closed_at` INTEGER, `status` TEXT, `info` TEXT, `additional_challenges` TEXT, PRIMARY KEY(`session_handle`))")
            db.execSQL("INSERT INTO session_table (session_handle, username, status) VALUES ('old', 'Ann', 'ONGOING')")
            // Setting version 1 makes Room migrate the file on its first open.
            db.version = 1
        }

        // The first access opens and migrates the file: the old row is kept, an empty TOTP table
        // exists, and the version reads 2.
        assertEquals("Ann", app.database.sessionDao().getSessionByHandle("old")?.username)
        assertEquals(emptyList<TOTP>(), app.database.totpDao().searchTotps("").await { true })
        assertEquals(2, app.database.openHelper.readableDatabase.version)
    }
}
