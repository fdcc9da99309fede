/*
 * Decides on each resume what the launcher should do next, and runs nothing until the privacy
 * policy is accepted. It initialises a key part in the background, checks the SIM and reads the
 * stored activation status. It then builds a pending link from the start intent's SMS extras, a
 * recent stored SMS or the intent's data URI. load() uses the status and that link to open the
 * start page, the activation or login flow, the activation finish screen, an error screen, or a
 * reactivation confirmation. Results from the two launchers mark the link consumed and clear the
 * stored SMS, and pendingSms and appStatus carry this state between resumes.
 */
package com.landario.plusapp.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.landario.plusapp.R
import com.landario.plusapp.exceptions.PlusAppException
import app.core.ActivationState
import app.logging.Logger
import app.crypto.KeyStore
import hooks.ResumeHook
import app.plusapp.intents.Origin
import app.plusapp.intents.PlusAppIntentExtras
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import app.link.PlusAppLink
import app.link.WorkRequests
import app.prefs.PlusAppPreferences

/**
 * LauncherActivity for Plus app, Handles SMS activation
 *
 */
class PlusAppMainActivity : PlusAppBaseActivity() {

    companion object {
        private val LOG_ID = PlusAppMainActivity::class.java.name
    }

    /**
     * Stays null until startLandarioPlus reads it from PlusAppPreferences, and is re-read on every
     * resume.
     */
    private var appStatus: ActivationState? = null
    /**
     * The link being handled, from an SMS or a deep link. Its consumed flag stops load() and
     * isStartedWithSms() from acting on it twice while this activity instance lives.
     */
    private var pendingSms: PlusAppLink? = null

    /**
     * Shared by the activation start and login screens. A cancel closes the launcher too.
     * RESULT_OK does nothing here because the following onResume runs startLandarioPlus and load()
     * again with the updated status.
     */
    private val startLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        Logger.debug(LOG_ID, "startActivation done and return code")

        when (result.resultCode) {
            RESULT_CANCELED -> {
                Logger.debug(LOG_ID, "result cancel for activation")
                finish()
            }
            RESULT_OK -> {
                Logger.debug(LOG_ID, "result ok for activation")
            }
        }
    }

    /**
     * Receives the result of ActivationFinishActivity, started only by activateWithSms.
     */
    private val finishLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        Logger.debug(LOG_ID, "activateMe " + result.resultCode)
        handleActivationResultCode(result.resultCode)
    }

    /**
     * Builds the finish intent from the link's ref id, its optional response URL and its OTP. It
     * marks the link consumed right after launching, without waiting for a result, so a resume
     * while the finish screen is open cannot launch it a second time.
     */
    private fun activateWithSms(sms: PlusAppLink) {
        val activationIntent = Intent(this, ActivationFinishActivity::class.java)
        activationIntent.putExtras(Bundle())
        PlusAppIntentExtras.setRefId(activationIntent, sms.refId)
        if (sms.hasResponseUrl) {
            PlusAppIntentExtras.setActivationUrl(activationIntent, sms.responseUrl)
        }

        val otp = sms.activationOtp
        // A null OTP is passed as an empty string, so the extra is always set.
        PlusAppIntentExtras.setPlainTextOtp(activationIntent, otp ?: "")

        finishLauncher.launch(activationIntent)

        if (pendingSms != null) {
            pendingSms!!.consumed = true

            if (!PlusAppPreferences.clearStoredSms()) {
                Logger.error(LOG_ID, "Could not save value to SharedPreferences!")
                showMessageDialog(R.string.General_Error_UnableToSaveData)
            }
        }
    }

    /**
     * Checks if the app has been started from an SMS
     * if so, the message is acquired from the intent
     *
     * @return true if started with a valid sms
     */
    private fun isStartedWithSms(): Boolean {
        // A consumed link short-circuits here, before the intent extras are read again.
        if (pendingSms != null && pendingSms!!.consumed) {
            Logger.debug(LOG_ID, "consumed SMS")
            return false
        }

        if (intent.extras != null) {
            val activationMsg = PlusAppIntentExtras.getPlusAppMessageUrl(intent)
            val smsDeliveryTime = PlusAppIntentExtras.getSmsDeliveryTime(intent)

            // Only the presence of the message URL decides the result. The delivery time can only
            // turn a true answer into false.
            val startedWithSms = activationMsg != null
            Logger.debug(LOG_ID, if (startedWithSms) "Started with SMS" else "Not started with SMS")

            // A message delivered at time t and checked at t + 30001 ms is rejected. When no
            // delivery time is present, the age check is skipped.
            if (smsDeliveryTime != null && smsDeliveryTime + 30000 < System.currentTimeMillis()) {
                Logger.debug(LOG_ID, "SMS timed out, max delivery time: 30000 ms")
                return false
            }
            return startedWithSms
        } else
            return false
    }

    /**
     * Handle result code of activation flow finish
     *
     * @param resultCode
     * The resultCode
     */
    private fun handleActivationResultCode(resultCode: Int) {
        // Result code -4711 consumes the link and clears the stored SMS, but leaves the activity
        // open with no navigation.
        if (resultCode == -4711) {
            Logger.debug(LOG_ID, "could not activate me..")
            if (pendingSms != null) {
                pendingSms!!.consumed = true

                if (!PlusAppPreferences.clearStoredSms()) {
                    Logger.error(LOG_ID, "Could not save value to SharedPreferences!")
                    showMessageDialog(R.string.General_Error_UnableToSaveData)
                }
            }
            return
        }

        // A cancel during an activation already in progress closes the launcher. Any other cancel
        // falls through to the branch below.
        if (resultCode == RESULT_CANCELED && PlusAppPreferences.isActivationInProgress) {
            Logger.warn(LOG_ID, "Got canceled, calling finish")
            finish()
            return
        }

        // -2 and RESULT_OK are handled the same way.
        if (resultCode == -2
                || resultCode == RESULT_OK) {
            if (pendingSms != null) {
                pendingSms!!.consumed = true

                if (!PlusAppPreferences.clearStoredSms()) {
                    Logger.error(LOG_ID, "Could not save value to SharedPreferences!")
                    showMessageDialog(R.string.General_Error_UnableToSaveData)
                }

                // Only deep-link activations restart at the start page in a fresh task. For SMS
                // origins the activity stays, and the next onResume routes through load().
                if (pendingSms!!.origin == Origin.eLink) {
                    Logger.debug(LOG_ID, "Activation from deep link, launching StartPageActivity with clear task flag")
                    val startPageIntent = Intent(this@PlusAppMainActivity, StartPageActivity::class.java)
                    startPageIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(startPageIntent)
                    finish()
                    return
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (pendingSms != null) {
                pendingSms!!.consumed = true

                if (!PlusAppPreferences.clearStoredSms()) {
                    Logger.error(LOG_ID, "Could not save value to SharedPreferences!")
                    showMessageDialog(R.string.General_Error_UnableToSaveData)
                    return
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Yes activates with the pending
     * link. No drops the stored SMS and closes the launcher, and if clearing fails the work is
     * passed to showMessageDialogAndFinish.
     */
    private fun showActivationMessageDialog() {
        AlertDialog.Builder(this)
                .setMessage(R.string.GeneralActivation_AlertMessage_ActivationMsgReceived)
                .setCancelable(false)
                .setPositiveButton(R.string.General_ButtonTitle_Yes) { dialog, which ->
                    activateWithSms(pendingSms!!)
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.General_ButtonTitle_No) { dialog, which ->
                    if (!PlusAppPreferences.clearStoredSms()) {
                        // This error is logged under the PlusAppPreferences class name, not
                        // LOG_ID.
                        PlusAppPreferences::class.java.run { Logger.error(name, "Could not save value to SharedPreferences!")
                        }
                        showMessageDialogAndFinish(R.string.General_Error_UnableToSaveData)
                        dialog.cancel()
                    } else {
                        dialog.cancel()
                        finish()
                    }
                }
                .create().show()
    }

    private fun launchLoginActivity() {
        val intent = Intent(this@PlusAppMainActivity, ActivationLoginActivity::class.java)

        startLauncher.launch(intent)
    }

    /**
     * generateKeyPart runs on the Default dispatcher, and its boolean result is checked back in
     * lifecycleScope. launch returns at once, so the rest of startLandarioPlus does not wait for
     * it, and a false result only shows an error dialog.
     */
    private fun initKeyPart() {
        lifecycleScope.launch {
            val keyPartInitSuccessful = async(Dispatchers.Default) {
                KeyStore(this@PlusAppMainActivity).generateKeyPart()
            }
            if(!keyPartInitSuccessful.await()) {
                Logger.error(LOG_ID, "Can not save keyPart to file")
                showMessageDialog(R.string.General_Error_UnableToSaveData)
            }
        }
    }

    /**
     * Called from the Load() method when Activation is initiated.
     */
    private fun launchActivation() {
        // An activation already in progress resumes at the login screen. Otherwise the start
        // screen is opened. Both report back to startLauncher.
        if (PlusAppPreferences.isActivationInProgress) {
            //resume the activation.
            launchLoginActivity()
        } else {
            val activationStartIntent = Intent(this@PlusAppMainActivity, ActivationStartActivity::class.java)
            startLauncher.launch(activationStartIntent)
        }
    }

    /**
     * Check if device is activated.
     * Start the activation flow if it is not.
     * Do the activation again, if a stored or received activation SMS is found.
     *
     * @return true if an unconsumed activation SMS was found on an activated app
     */
    private fun load(): Boolean {
        Logger.debug(LOG_ID, "PlusAppMainActivity loading...")

        try {
            // An activated app with no pending link always goes straight to the start page.
            if (appStatus == ActivationState.ACTIVATED && pendingSms == null) {
                Logger.debug(LOG_ID, "App is activated, starting StartPageActivity")
                launchStartPageActivity()
            } else if (appStatus == ActivationState.INSTALLED || appStatus == ActivationState.DELETED) {
                Logger.debug(LOG_ID, "App is not activated, checking for plusAppMessage")
                // On an unactivated app, an unconsumed activation link activates directly, with no
                // confirmation. A consumed link, or one that is not an activation, falls through
                // to the full activation flow below.
                if (pendingSms != null && pendingSms!!.isActivation) {
                    if (!pendingSms!!.consumed) {
                        Logger.debug(LOG_ID, "Unconsumed Activation SMS, Activate the app")
                        activateWithSms(pendingSms!!)
                        return false
                    }
                }

                Logger.debug(LOG_ID, "No plusAppMessage, start activation flow")
                launchActivation()
            } else if (appStatus == ActivationState.ACTIVATED && pendingSms != null) {
                Logger.debug(LOG_ID, "App is activated but started with SMS")

                if (pendingSms!!.isActivation && !pendingSms!!.consumed) {
                    Logger.debug(LOG_ID, "Unconsumed activation SMS, reactivating app")
                    return true
                } else if (pendingSms!!.isMessageInvalid) {
                    Logger.error(LOG_ID, "Load() - plusAppMessage is invalid")
                    val title = getString(R.string.General_Error_Title_Error)
                    val message = getString(R.string.GeneralError_PlusMessageInvalid)
                    showErrorActivity(title, message)
                } else if (pendingSms!!.isOtpMessage && !pendingSms!!.consumed) {
                    Logger.debug(LOG_ID, "Unconsumed OTP SMS, show the OTP")

                    // A deep-link OTP is handed to WorkManager as the intent's URI string, and the
                    // launcher closes. If the intent has no data, the method returns false without
                    // closing.
                    if (pendingSms!!.origin == Origin.eLink) {
                        intent.data?.let{
                            WorkManager.getInstance(this)
                                    .enqueue(WorkRequests.buildLinkWork(it.toString()))
                            finish()
                            return false
                        }
                    }
                    return false
                } else {
                    Logger.debug(LOG_ID, "SMS is already consumed, starting StartPageActivity")
                    launchStartPageActivity()
                }
            }
        } catch (e: PlusAppException) {
            // A PlusAppException is only logged, and load() then reports no reactivation.
            Logger.exception(LOG_ID, "PlusAppMainActivity load() failed ", e)
        }

        return false
    }

    private fun processSmsStartup() {
        if (isStartedWithSms()) {
            try {
                // If parsing throws, pendingSms keeps its earlier value and the dialog built from
                // the exception is shown.
                pendingSms = PlusAppLink(PlusAppIntentExtras.getPlusAppMessageUrl(intent), Origin.eSms)
                // Only activation messages are saved, so they can be picked up again through
                // hasRecentSms on a later start.
                if (pendingSms!!.isActivation) {
                    val activationMsg = PlusAppIntentExtras.getPlusAppMessageUrl(intent)
                    if (!PlusAppPreferences.storeSms(activationMsg)) {
                        Logger.error(LOG_ID, "processSmsStartup - Could not save value to SharedPreferences!")
                        showMessageDialog(R.string.General_Error_UnableToSaveData)
                    }
                }
                // The message URL extra is cleared after parsing, so the link now lives only in
                // pendingSms and any stored copy.
                PlusAppIntentExtras.clearPlusAppMessageUrl(intent)
            } catch (e: PlusAppException) {
                e.createDialog(this).show()
                return
            }

        } else if (pendingSms == null || !pendingSms!!.isActivation) {
            // When there is no SMS start and no pending activation link, a recent stored SMS is
            // used. Otherwise the stored copy is cleared.
            if (PlusAppPreferences.hasRecentSms()) {
                // There is a a valid stored SMS, let us create new PlusAppMessage object of it.
                pendingSms = PlusAppLink(PlusAppPreferences.getStoredSms(), Origin.eSms)
            } else {
                // No SMS started, no stored up-to-date SMS.
                if (!PlusAppPreferences.clearStoredSms()) {
                    Logger.error(LOG_ID, "processSmsStartup - Could not save value to SharedPreferences!")
                    showMessageDialog(R.string.General_Error_UnableToSaveData)
                }
            }
        } else {
            // A pending activation link is kept. Clearing the data URI stops processDeepLink from
            // replacing it.
            intent.data = null
        }
    }

    /**
     * Runs after processSmsStartup, so any data URI replaces an SMS-based pendingSms with a
     * deep-link one.
     */
    private fun processDeepLink() {
        intent.data?.let {
            pendingSms = PlusAppLink(it.toString(), Origin.eLink)
        }

    }

    /**
     * Start Landario Plus
     */
    private fun startLandarioPlus() {
        // Runs before the SIM check, so the key part is generated even when checkSim() stops
        // startup.
        initKeyPart()

        if (!checkSim())
            return

        appStatus = PlusAppPreferences.getPlusAppStatus()

        Logger.debug(LOG_ID, "App status " + appStatus)

        try {
            val errMsg = PlusAppIntentExtras.getErrorMessage(intent)
            val errTitle = PlusAppIntentExtras.getErrorTitle(intent)

            // Both error extras are required. They are cleared before the error screen is shown,
            // and startup stops there.
            if (errMsg != null && errTitle != null) {
                PlusAppIntentExtras.clearExtras(intent)
                showErrorActivity(errTitle, errMsg)
                return
            }

            processSmsStartup()
            processDeepLink()

            Logger.debug(LOG_ID, "onStart - proceed loading asynchronously")

            lifecycleScope.launch {
                // load starts activities and shows dialogs, so it runs on lifecycleScope's main
                // thread, as does the confirmation dialog after it.
                val isReactivation = async { load() }
                // load() runs on the same main dispatcher, so the dialog only appears after load()
                // finishes and returns true.
                if (isReactivation.await()) {
                    showActivationMessageDialog()
                }
            }
        } catch (e: PlusAppException) {
            e.createDialog(this).show()
            return
        }

    }

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.main)

        Logger.debug(LOG_ID, "onCreate()")

        // Hook to crash reports
        val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

        // Wraps any existing default handler so each uncaught exception is logged before normal
        // handling.
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            Logger.exception(LOG_ID, "Uncaught exception", e)

            if (defaultUncaughtExceptionHandler == null) {
                // With no previous handler, the process exits with status 2. The throw is reached
                // only if exit returns.
                System.exit(2)
                throw RuntimeException(
                        "System.exit returned normally, while it was supposed to halt JVM.")
            } else {
                defaultUncaughtExceptionHandler.uncaughtException(thread, e)
            }

        }
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    override fun onCreateOptionsMenu(pMenu: Menu): Boolean {
        // Returning false means this activity never shows an options menu.
        return false
    }

    /**
     * Every resume re-runs the whole startup, so returning from any launched screen triggers
     * routing again.
     */
    override fun onResume() {
        Logger.debug(LOG_ID, "onResume()")
        super.onResume()
        ResumeHook.onActivityResumed(this)

        // ask for policy
        if (!PlusAppPreferences.isPolicyAccepted()) {
            // Agree records policy version code 90 and then starts. Decline closes the launcher
            // without starting.
            showConfirmDialog(resources.getString(R.string.PrivacyPolicy_DialogTitle),
                    resources.getString(R.string.PrivacyPolicy_DialogText),
                        resources.getString(R.string.General_ButtonTitle_Agree),
                        resources.getString(R.string.General_ButtonTitle_Decline),
                        { PlusAppPreferences.setPolicyAcceptedVersionCode(90); startLandarioPlus() },
                        { finish() })
        } else {
            startLandarioPlus()
        }
    }

    override fun onStart() {
        super.onStart()
        Logger.debug(LOG_ID, "onStart()")
    }

    override fun onStop() {
        super.onStop()
        Logger.debug(LOG_ID, "onStop()")
    }
}
