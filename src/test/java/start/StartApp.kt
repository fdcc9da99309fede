/*
 * Runs the app end to end as a single Robolectric test with native graphics. It starts StubServer,
 * points the app's base URIs at it and launches PlusAppMainActivity with a launcher intent or a
 * VIEW intent. A loop of at most 16 rounds acts as the activity stack: each round settles the
 * looper, prints and saves the screen, acts as the user, then waits for the next started intent. A
 * finishing activity is destroyed and its result is delivered to the activity below it. The run
 * stops the server and ends when the stack empties or a screen neither starts anything nor
 * finishes.
 */
package start

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import app.prefs.PlusAppPreferences
import com.android.internal.org.bouncycastle.jce.provider.BouncyCastleProvider
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import androidx.startup.InitializationProvider
import com.google.firebase.provider.FirebaseInitProvider
import com.landario.plusapp.R
import com.landario.plusapp.activities.ActivationFinishActivity
import com.landario.plusapp.activities.ActivationLoginActivity
import com.landario.plusapp.activities.ActivationStartActivity
import com.landario.plusapp.activities.PlusAppMainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.StubServer
import java.io.File
import java.security.Security

/**
 * The README's start command (tools/start.sh), not a test: starts the stand-in server and the app
 * under Robolectric as Android would (the launcher intent, or a deep link given as -Dstart.link),
 * then goes the way a user goes, printing what each screen shows and saving a PNG of it under
 * target/start/. It does the host's part only: starting the activities the app asks for, the device's
 * crypto provider, delivering the activation SMS through the SMS retriever broadcast.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The phone number comes from the start.msisdn system property when it is set.
     */
    private val msisdn = System.getProperty("start.msisdn") ?: "+46701234567"
    private val out = File("target/start").apply { mkdirs() }
    /**
     * Incremented for each saved picture, so files are named 01-…, 02-… in the order the screens
     * appear.
     */
    private var shots = 0

    @Test
    fun start() {
        val server = StubServer.start(Integer.getInteger("start.port", 0))
        // Preferences are initialised before the three base URIs are written into them.
        PlusAppPreferences.init(context)
        PlusAppPreferences.pasBaseUri = server.baseUrl() + "/pas"
        PlusAppPreferences.pushBaseUri = server.baseUrl() + "/push"
        PlusAppPreferences.masBaseUri = server.baseUrl() + "/mas"
        // the device's part: its crypto provider, and the manifest's content providers that Android
        // installs at start (Firebase's init, androidx.startup's WorkManager initializer)
        Security.addProvider(BouncyCastleProvider())
        // Sets up the same two content providers that the previous comment describes Android
        // installing at start.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.landario.plusapp.firebaseinitprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.landario.plusapp.androidx-startup")
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

        val link = System.getProperty("start.link").orEmpty()
        // A missing or empty start.link gives the launcher intent; either way the class is set
        // explicitly to PlusAppMainActivity.
        val intent = if (link.isEmpty()) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(link))
        }.setClassName(context, PlusAppMainActivity::class.java.name)
        // the host's activity stack: start what the app asks for, give results back to the caller
        val stack = ArrayDeque<ActivityController<Activity>>()
        var next: Intent? = intent
        // Caps the run at 16 rounds, so a screen that keeps starting activities cannot loop
        // forever.
        repeat(16) {
            if (next != null) {
                // The current top is paused and stopped before the new activity is built, as the
                // host would do.
                stack.lastOrNull()?.pause()?.stop()
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(next!!.component!!.className) as Class<Activity>
                // setup() takes the new activity through create, start and resume.
                stack.addLast(Robolectric.buildActivity(cls, next).setup())
            }
            val activity = stack.last().get()
            settle()
            show(activity)
            actAsUser(activity, server)
            next = nextStarted(activity)
            // A finishing activity that started nothing is popped; its request intent, result code
            // and result intent go to the caller, which is restarted and resumed and may itself
            // start something.
            if (next == null && activity.isFinishing) {
                stack.removeLast().pause().stop().destroy()
                // When no caller is left, the server is stopped and the run ends.
                val caller = stack.lastOrNull() ?: run { server.stop(); return }
                shadowOf(caller.get()).receiveResult(activity.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
                caller.restart().resume()
                next = nextStarted(caller.get())
            } else if (next == null) {
                server.stop(); return
            }
        }
        server.stop()
    }

    /** What a user does on each screen of the way. */
    private fun actAsUser(activity: Activity, server: StubServer) {
        // On the main screen, the positive button of a showing alert dialog is pressed, if there
        // is one; other screens follow the steps below.
        when (activity) {
            is PlusAppMainActivity -> (ShadowAlertDialog.getLatestAlertDialog() as? AlertDialog)
                ?.takeIf { it.isShowing }?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
            is ActivationStartActivity -> {
                // Types the number into the only text field, shows the screen, taps Next and waits
                // until the server has sent the SMS.
                compose.onNode(hasSetTextAction()).performTextReplacement(msisdn)
                settle(); show(activity)
                compose.onNodeWithText(context.getString(R.string.General_ButtonTitle_Next)).performClick()
                waitFor { server.sms(msisdn) != null }
            }
            is ActivationLoginActivity -> {
                // the host: the activation SMS arrives through the SMS retriever
                val sms = server.sms(msisdn)
                println("SMS to $msisdn: $sms")
                // setPackage limits the broadcast to the app itself.
                context.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(context.packageName)
                    .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
                    .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms))
            }
            is ActivationFinishActivity -> {
                val close = context.getString(R.string.General_ButtonTitle_Close)
                // Waits until the Close text appears among the Compose texts before saving the
                // screen and tapping it.
                waitFor { composeTexts().contains(close) }
                show(activity)
                compose.onNodeWithText(close).performClick()
            }
        }
        settle()
    }

    private fun nextStarted(activity: Activity): Intent? {
        var next: Intent? = null
        val end = System.currentTimeMillis() + 15000
        while (next == null && System.currentTimeMillis() < end) {
            settle()
            // Starts recorded on the application are checked before those on the activity; a
            // finishing activity that started nothing stops the wait early.
            next = shadowOf(context as Application).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
            if (next == null && activity.isFinishing) break
            Thread.sleep(50)
        }
        return next
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        // Unlike the tests' version, it returns silently on timeout, so the walk continues and the
        // printed screen shows what was reached.
        while (!condition() && System.currentTimeMillis() < end) {
            settle()
            Thread.sleep(50)
        }
    }

    private fun settle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Prints the texts of the screen (view tree and Compose semantics) and saves its picture. */
    private fun show(activity: Activity) {
        val name = activity.javaClass.simpleName
        println("=== $name")
        // Uses the window of a showing alert dialog when there is one, so the dialog is printed
        // and pictured in addition to the activity.
        val window = (ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.window ?: activity.window)
        viewTexts(activity.window.decorView).forEach { println("  $it") }
        if (window != activity.window) viewTexts(window.decorView).forEach { println("  [dialog] $it") }
        composeTexts().forEach { println("  $it") }
        picture(activity.window.decorView, name)
        if (window != activity.window) picture(window.decorView, "$name-dialog")
    }

    private fun picture(view: View, name: String) {
        // A view that has not been laid out has no size to draw, so it is skipped.
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(out, "%02d-%s.png".format(++shots, name))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (picture: $file)")
    }

    /**
     * Invisible subtrees and blank texts are left out; a TextView's children are not visited.
     */
    private fun viewTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { viewTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of the Compose screens shown (none on a screen of views). */
    private fun composeTexts(): List<String> =
        runCatching { compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { texts(it) } }.getOrDefault(emptyList())

    /**
     * Collects the node's Text entries and its EditableText, then recurses through its children.
     */
    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)) +
            node.children.flatMap { texts(it) }
}
