/*
 * Takes a login code of at least four characters and, when the generate button is pressed,
 * computes a one-time password offline from the key store's OTP key, its session id, a freshly
 * incremented stored counter and the code, then shows it. A ViewFlipper holds two pages: index 0
 * is code entry and index 1 shows the OTP. generateOtp moves to page 1, and onRestart moves back
 * to page 0 and blanks the OTP once otpValidityMillis has passed since lastOtpTime. The button's
 * enabled state follows isLoginCodeValid through a text-change listener set in onCreate, and the
 * editor listener clicks the button on Enter or Done. onResume finishes the activity when
 * checkSim() holds and the app status is not ACTIVATED.
 */
package com.landario.plusapp.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.InputType
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper
import com.landario.plusapp.R
import com.landario.plusapp.exceptions.PlusAppException
import com.landario.plusapp.preferences.PreferencesException
import app.core.ActivationState
import app.logging.Logger
import app.crypto.KeyStore
import app.crypto.OtpCalculator
import app.prefs.PlusAppPreferences
import app.telephony.SimStateManager
import app.ui.text.addTextChangeListener

/**
 * Activity for displaying offline OTP / temp password.
 */

class OtpOfflineActivity : PlusAppBaseActivity() {
    /**
     * Wall-clock time of the last successful OTP, in milliseconds. It starts at 0, so a restart
     * before any OTP is generated always counts as expired.
     */
    private var lastOtpTime: Long = 0
    private var tickReceiver: BroadcastReceiver? = null
    private var stateReceiver: BroadcastReceiver? = null
    private val otpValidityMillis: Long = 60000 // 1 minute

    private fun showCodeEntry() {
        val flipper = findViewById<ViewFlipper>(R.id.flipper)
        flipper.displayedChild = 0
    }

    /**
     * Always returns true, so the editor never handles these actions itself. A released key comes
     * in with ACTION_UP. Done from a soft keyboard usually comes with no key event, which the
     * second branch handles. In both branches the button is clicked only if it is enabled, so the
     * code is checked before generateOtp runs.
     */
    private val onEditorAction =
        TextView.OnEditorActionListener { v, actionId, event ->
            val loginButton = findViewById<Button>(R.id.GenerateOtpButton)
            if (event != null && event.action == KeyEvent.ACTION_UP) {
                // when a key is released
                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                if (actionId == EditorInfo.IME_NULL) {
                    // ENTER released
                    if (loginButton.isEnabled) {
                        loginButton.performClick()
                    }
                } else {
                    // A key other than ENTER released. If soft keyboard
                    // still visible, hide it.
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(v.windowToken, 0)
                    }
                }
            } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                // key pushed down or no key event
                if (loginButton.isEnabled) {
                    loginButton.performClick()
                }
            }
            true
        }

    /**
     * Valid means at least four characters while the SIM state is eChecked or eSimNotReady. For
     * example, "123" fails on length. "1234" passes only in one of those two SIM states.
     * getSimState is called once for each comparison.
     */
    private fun isLoginCodeValid(s: CharSequence): Boolean {
        // login code needs at least 4 characters
        return s.length >= 4 && (
            SimStateManager.getSimState(
                applicationContext,
            ) == SimStateManager.SimState.eChecked || SimStateManager.getSimState(
                applicationContext,
            ) == SimStateManager.SimState.eSimNotReady
        )
    }

    private fun showOtp(otp: String?) {
        val textView = findViewById<TextView>(R.id.otptextview)
        textView.text = otp
        // Registering here makes a long press on the OTP open the copy menu handled in
        // onContextItemSelected.
        registerForContextMenu(textView)
    }

    fun generateOtp(view: View) {
        val loginCodeEdit = findViewById<EditText>(R.id.LoginCodeEditText)
        val loginCode = loginCodeEdit.text.toString()

        // This is to ensure that the log in button not was working when text
        // fields were invalid.
        if (!isLoginCodeValid(loginCode)) {
            // The button is enabled only while isLoginCodeValid holds, so reaching this line means
            // that rule was broken. Failing loudly here keeps an OTP from being made from a bad
            // code.
            throw RuntimeException(
                "Login button must be disabled "
                    + "if login code is invalid",
            )
        }
        // The page flips before the try block, so if generation fails the display page stays up
        // with whatever text it showed before.
        val flipper = findViewById<ViewFlipper>(R.id.flipper)

        // Show OTP view
        flipper.displayedChild = 1

        // Hide keyboard
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(loginCodeEdit.windowToken, 0)
        try {
            val ks = KeyStore(this)
            val initialKey = ks.otpKey
            val sessionIdentifier = ks.sessionId

            // Get an unique counter
            val counter = PlusAppPreferences.incrementOtpCounter()
            val newOTP = OtpCalculator.generate(initialKey, counter, loginCode, sessionIdentifier)
            showOtp(newOTP)
            lastOtpTime = System.currentTimeMillis()

            // Clear input field
            loginCodeEdit.setText("")
            val loginButton = findViewById<Button>(R.id.GenerateOtpButton)
            loginButton.isEnabled = false
        } catch (exception: PreferencesException) {
            Logger.logError(LOG_ID, "Could not save counter value to SharedPreferences!")
            showErrorActivity(
                "General Error",
                "Could not save data to memory (SharedPreferences)",
            )
        } catch (exception: PlusAppException) {
            Logger.logException(LOG_ID, "generateOtp - Got PlusAppException", exception)
            showMessageDialog(R.string.General_Error_GenerateOTPFailed_General)
        }
    }

    fun onCloseButtonClicked(view: View) {
        super.finish()
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.copyotp -> {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Copies whatever the OTP view currently shows, which is empty after onRestart has
                // reset it.
                val otp: CharSequence = findViewById<TextView>(R.id.otptextview).text
                val clip =
                    ClipData.newPlainText("otp", otp)
                clipboard.setPrimaryClip(clip)
                return true
            }
            else -> return super.onContextItemSelected(item)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.otp_main)

        // Setup flipper
        val flipper = findViewById<ViewFlipper>(R.id.flipper)
        val enterView =
            View.inflate(this, R.layout.view_otp_enter_offline_challenge, null)
        // Page order matters: index 0 is the entry page and index 1 the OTP page, which
        // showCodeEntry and generateOtp rely on.
        flipper.addView(enterView, 0)
        val showView =
            View.inflate(this, R.layout.view_otp_show_offline, null)
        flipper.addView(showView, 1)
        flipper.displayedChild = 0
        if (flipper.displayedChild == 0) {
            val ok = findViewById<Button>(R.id.GenerateOtpButton)
            ok.isEnabled = false

            // Setup the 'Generate OTP' (ok) button
            val loginCodeEdit = findViewById<EditText>(R.id.LoginCodeEditText)
            loginCodeEdit.addTextChangeListener {
                setAfterTextChanged { s ->
                    findViewById<Button>(R.id.GenerateOtpButton).isEnabled = isLoginCodeValid(s)
                }
            }
            loginCodeEdit.setRawInputType(InputType.TYPE_CLASS_PHONE)
            loginCodeEdit.setOnEditorActionListener(onEditorAction)
            // The header is filled with the counter value once, when the activity is created.
            val counter = findViewById<TextView>(R.id.otpCounterText)
            val text =
                String.format(
                    resources.getString(R.string.Authentication_OfflineOTP_Header_GeneratedOTPs),
                    PlusAppPreferences.getOtpCounter(),
                )
            counter.text = text
        }
        val pageTitle = getString(R.string.MenuItem_OfflineOTP)
        setActionBarTitle(pageTitle)
    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?,
    ) {
        super.onCreateContextMenu(menu, v, menuInfo)
        val inflater = menuInflater
        inflater.inflate(R.menu.context_menu_copy, menu)
    }

    override fun onCreateOptionsMenu(pMenu: Menu): Boolean {
        // No options menu
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Lock on back button
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Only the first press, not auto-repeat
                return if (event.repeatCount == 0) {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                    true
                } else {
                    false
                }
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Receivers are unregistered and set to null here, so the null checks in onStop skip the ones
     * already released.
     */
    override fun onPause() {
        if (tickReceiver != null) {
            this.unregisterReceiver(tickReceiver)
            tickReceiver = null
        }
        if (stateReceiver != null) {
            this.unregisterReceiver(stateReceiver)
            stateReceiver = null
        }
        super.onPause()
    }

    override fun onRestart() {
        super.onRestart()

        // Forces the user to enter a new PIN code
        // if over a minute has passed since the last OTP was generated.
        if (lastOtpTime + otpValidityMillis < System.currentTimeMillis()) {
            showCodeEntry()
            showOtp("")
        }
    }

    override fun onResume() {
        Logger.logInfo(LOG_ID, "onResume")
        super.onResume()

        // close if the app is not activated
        if (checkSim() && PlusAppPreferences.getPlusAppStatus() != ActivationState.ACTIVATED) {
            Logger.logWarning(LOG_ID, "onResume - not activated!")
            finish()
        }
    }

    override fun onStop() {
        if (tickReceiver != null) {
            this.unregisterReceiver(tickReceiver)
        }
        if (stateReceiver != null) {
            this.unregisterReceiver(stateReceiver)
        }
        super.onStop()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only touches that no child view consumes reach the activity. A tap on empty space
        // therefore hides the keyboard.
        if (event.action == MotionEvent.ACTION_UP) {
            // Hide keyboard
            val loginCodeEdit =
                findViewById<EditText>(R.id.LoginCodeEditText)
            // Checked for null because the entry field is only present once its page has been
            // inflated into the flipper.
            if (loginCodeEdit != null) {
                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(loginCodeEdit.windowToken, 0)
                }
            }
        }
        return super.onTouchEvent(event)
    }

    companion object {
        private val LOG_ID = OtpOfflineActivity::class.java.name
    }
}
