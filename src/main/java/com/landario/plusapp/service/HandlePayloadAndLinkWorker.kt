package com.landario.plusapp.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.fasterxml.jackson.databind.ObjectMapper
import com.landario.plusapp.NotificationActionReceiver
import com.landario.plusapp.R
import com.landario.plusapp.activities.OtpShowPlusActivity
import com.landario.plusapp.activities.PlusAppMainActivity
import com.landario.plusapp.activities.TouchAcceptActivity
import com.landario.plusapp.exceptions.PlusAppException
import com.landario.plusapp.push.api.AssistedLoginParams
import com.landario.plusapp.push.api.AuthType
import app.crypto.KeyStore
import app.plusapp.intents.Origin
import app.plusapp.intents.PlusAppIntentExtras
import app.link.PlusAppLink
import payload.EncryptedJsonMaterial
import app.prefs.PlusAppPreferences
import app.telephony.NotificationAvailabilityChecker
import app.telephony.SimStateManager
import app.telephony.VibrationHelper
import app.util.JsonMapper
import app.logging.Logger
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * Worker for handling payload/link from PlusApp server.
 */
class HandlePayloadAndLinkWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    /** (Lazy) instance of the JSON object mapper.  */
    private val mapper: ObjectMapper by lazy { JsonMapper.create() }

    /**
     * Shows the specified error message either as an activity or as a notification.
     * Starts the activity if the app is in the foreground or notifications are off.
     * Otherwise shows a notification, which tells about a missing SIM card or missing
     * permissions instead when the SIM state check does not pass.
     *
     * @param errorResId String resource of the error message
     */
    private fun showError(errorResId: Int) {
        // Always goes in to PlusAppMainActivity with the error title and message
        val errorTitle = applicationContext.getString(R.string.General_Error_Title_Error)
        val errorMessage = applicationContext.getString(errorResId)
        val mainIntent = createMainIntent(errorTitle, errorMessage)
        val notificationsEnabled = NotificationAvailabilityChecker.isAvailable(applicationContext)
        // Unlike the OTP and touch accept paths, errors ignore whether the policy is accepted.
        if (PlusAppPreferences.isForeground() || !notificationsEnabled) {
            applicationContext.startActivity(mainIntent)
        } else {
            // When the SIM check fails, the notification text reports the SIM or permission
            // problem, but tapping it still opens the main activity with the original error.
            val simState = SimStateManager.getSimState(applicationContext)
            if (simState == SimStateManager.SimState.eChecked) {
                showNotification(errorTitle, errorMessage, mainIntent)
            } else {
                // Without a SIM, the same string serves as both title and message.
                val title =
                    if (simState == SimStateManager.SimState.ePermissionDenied) R.string.General_Error_MissingPermissions_Title else R.string.General_Error_SimNotPresent
                val notificationTitle = applicationContext.getString(title)
                val message =
                    if (simState == SimStateManager.SimState.ePermissionDenied) R.string.General_Error_MissingPermissions_NotificationMessage else R.string.General_Error_SimNotPresent
                val notificationMessage = applicationContext.getString(message)
                showNotification(notificationTitle, notificationMessage, mainIntent)
            }
        }
    }

    /**
     * Show notification for an error, with the specified main intent object to be fired
     * when the notification is tapped.
     *
     * @param errorTitle   String of the error title.
     * @param errorMessage String of the error message.
     * @param mainIntent         Intent for the PlusApp activity to be started when the notification
     * is tapped.
     */
    private fun showNotification(errorTitle: String, errorMessage: String, mainIntent: Intent) {
        // Activity PendingIntents here all use request code 0 with FLAG_UPDATE_CURRENT. Two
        // notifications opening the same activity share one PendingIntent, and the latest call
        // overwrites its extras.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext, 0, mainIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // "LandarioApp" must match the channel ID created in getNotificationManager, which runs
        // before notify.
        val n = NotificationCompat.Builder(applicationContext, "LandarioApp")
            .setCategory(NotificationCompat.CATEGORY_ERROR)
            .setContentTitle(errorTitle)
            .setContentText(errorMessage)
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pendingIntent)
            .setNumber(0)
            .setAutoCancel(true)
            .setVibrate(longArrayOf(0, 300, 500))
            .extend(createWearableExtender(pendingIntent!!))
            .setLocalOnly(false)
            .setColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.notification_icon_background_color
                )
            )
            .build()
        // Error and OTP notifications share ID 1, so each one posted replaces whichever of the two
        // is showing.
        getNotificationManager().notify(1, n)
    }

    /**
     * Handles the incoming PlusApp OTP.
     *
     * @param messageUrl    URL to fetch PlusApp OTP from.
     * @param smsTitle      Title of the PlusApp SMS.
     * @param smsDate       Date of the PlusApp SMS reception.
     * @param plainTextOtp  Decrypted PlusApp OTP as plain text.
     */
    private fun handleOtpMessage(
        messageUrl: String,
        smsTitle: String,
        smsDate: Long,
        plainTextOtp: String
    ) {
        val showOtp = createOtpIntent(messageUrl, plainTextOtp, smsTitle, smsDate)
        val notificationsEnabled = NotificationAvailabilityChecker.isAvailable(applicationContext)
        // The activity starts directly when the app is in front, when notifications are off, or before the
        // policy is accepted. Only a backgrounded, online app with an accepted policy gets a
        // notification.
        if (PlusAppPreferences.isForeground() || !notificationsEnabled || !PlusAppPreferences.isPolicyAccepted()) {
            VibrationHelper.vibrateIfNotSilent(applicationContext)
            applicationContext.startActivity(showOtp)
        } else {
            // Unless the SIM check passes, the OTP is not shown at all. The notification reports
            // the SIM or permission problem and opens the main activity with that error.
            val simState = SimStateManager.getSimState(applicationContext)
            if (simState == SimStateManager.SimState.eChecked) {
                showAlarmNotification(showOtp)
            } else {
                val title =
                    if (simState == SimStateManager.SimState.ePermissionDenied) R.string.General_Error_MissingPermissions_Title else R.string.General_Error_SimNotPresent
                val errorTitle = applicationContext.getString(title)
                val message =
                    if (simState == SimStateManager.SimState.ePermissionDenied) R.string.General_Error_MissingPermissions_NotificationMessage else R.string.General_Error_SimNotPresent
                val errorMessage = applicationContext.getString(message)
                showNotification(errorTitle, errorMessage, createMainIntent(errorTitle, errorMessage))
            }
        }
    }

    /**
     * Shows alarm notification of the decrypted OTP SMS with the specified showOtp
     * object to be fired when the notification is tapped.
     *
     * @param showOtp Intent for the OtpShow activity to be started when the notification
     * is tapped.
     */
    private fun showAlarmNotification(showOtp: Intent) {
        val smsTitle = PlusAppIntentExtras.getSmsTitle(showOtp)
        val plainTextOtp = PlusAppIntentExtras.getPlainTextOtp(showOtp)
        val pendingIntent =
            PendingIntent.getActivity(
                applicationContext,
                0,
                showOtp,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        // VISIBILITY_PRIVATE keeps the OTP text off a secure lock screen. The intent's extras,
        // including the OTP, are still attached to the notification itself.
        val n = NotificationCompat.Builder(applicationContext, "LandarioApp")
            .setExtras(showOtp.extras)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setContentTitle(smsTitle)
            .setContentText(plainTextOtp)
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setContentIntent(pendingIntent)
            .setNumber(0)
            .setAutoCancel(true)
            .setVibrate(longArrayOf(0, 300, 500))
            .extend(createWearableExtender(pendingIntent!!))
            .setLocalOnly(false)
            .setColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.notification_icon_background_color
                )
            )
            .build()
        getNotificationManager().notify(1, n)
    }

    /**
     * Handles a received SMS that requires acceptance with the
     * "Touch Accept" mechanism, where the user only needs to touch the device to
     * accept the authentication request.
     *
     * @param messageUrl Server message url where this SMS originates.
     * @param smsTitle Original SMS title.
     * @param smsDate Original SMS received date.
     * @param customerName Customer name as provided by the server.
     * @param displayText Verification request as provided by the server.
     * @param userInactivityTimeout Timeout when the request times out as provided by the server.
     */
    private fun handleTouchAcceptMessage(
        messageUrl: String,
        smsTitle: String,
        smsDate: Long,
        customerName: String,
        displayText: String,
        userInactivityTimeout: Long,
        isLocalAuthEnabled: Boolean,
        assistedLoginParams: AssistedLoginParams?
    ) {
        val showTouchAccept = createTouchAcceptIntent(
            messageUrl, smsTitle, smsDate, customerName,
            displayText, userInactivityTimeout,
            isLocalAuthEnabled,
            assistedLoginParams
        )
        val notificationsEnabled = NotificationAvailabilityChecker.isAvailable(applicationContext)
        // Same routing as for OTP: in front, notifications off or policy not accepted starts the activity.
        // Otherwise the SIM check decides between the request notification and an error
        // notification.
        if (PlusAppPreferences.isForeground() || !notificationsEnabled || !PlusAppPreferences.isPolicyAccepted()) {
            VibrationHelper.vibrateIfNotSilent(applicationContext)
            applicationContext.startActivity(showTouchAccept)
        } else {
            val simState = SimStateManager.getSimState(applicationContext)
            if (simState == SimStateManager.SimState.eChecked) {
                showTouchAcceptNotification(showTouchAccept)
            } else {
                val title =
                    if (simState == SimStateManager.SimState.ePermissionDenied) R.string.General_Error_MissingPermissions_Title else R.string.General_Error_SimNotPresent
                val errorTitle = applicationContext.getString(title)
                val message =
                    if (simState == SimStateManager.SimState.ePermissionDenied) R.string.General_Error_MissingPermissions_NotificationMessage else R.string.General_Error_SimNotPresent
                val errorMessage = applicationContext.getString(message)
                showNotification(errorTitle, errorMessage, createMainIntent(errorTitle, errorMessage))
            }
        }
    }

    /**
     * Shows the touch accept notification, with accept and reject buttons when the
     * request may be answered from the notification.
     */
    private fun showTouchAcceptNotification(showTouchAccept: Intent) {
        val smsTitle = PlusAppIntentExtras.getSmsTitle(showTouchAccept)
        val displayText = PlusAppIntentExtras.getDisplayText(showTouchAccept)
        val assistedLoginParams = PlusAppIntentExtras.getAssistedLoginParams(showTouchAccept)
        val enableLocalAuth = PlusAppIntentExtras.isLocalAuthEnabled(showTouchAccept)
        val bundle = showTouchAccept.extras
        // The notification extras carry the assisted login params as marshalled bytes under the
        // "assistedLoginParams" key, replacing whatever form that extra had.
        if (assistedLoginParams != null) {
            val assistedLoginParamsBytes = PlusAppIntentExtras.marshal(assistedLoginParams)
            bundle?.remove("assistedLoginParams")
            bundle?.putByteArray("assistedLoginParams", assistedLoginParamsBytes)
        }

        val pendingIntent =
            PendingIntent.getActivity(
                applicationContext,
                0,
                showTouchAccept,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        val touchAcceptIntent =
            Intent(applicationContext, NotificationActionReceiver::class.java).apply {
                action = "ACCEPT_TOUCH_FROM_NOTIFICATION"
                putExtra(
                    "challenge.serverMessage",
                    PlusAppIntentExtras.getPlusAppMessageUrl(showTouchAccept)
                )
            }
        if (assistedLoginParams != null) {
            PlusAppIntentExtras.setAssistedLoginParams(touchAcceptIntent, assistedLoginParams)
        }
        // From Android 12 on, every PendingIntent must declare its mutability. Below that, only
        // FLAG_UPDATE_CURRENT is passed and the broadcasts stay mutable.
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }

        val touchAcceptPendingIntent =
            PendingIntent.getBroadcast(
                applicationContext,
                0,
                touchAcceptIntent,
                flags
            )
        // The accept and reject PendingIntents share request code 0 and the same receiver, so the
        // differing action is what keeps them apart. With an equal action, FLAG_UPDATE_CURRENT
        // would return the accept PendingIntent, updated in place.
        // A copy: the accept PendingIntent may keep the intent object itself (Robolectric does).
        val touchRejectIntent = Intent(touchAcceptIntent).setAction("REJECT_TOUCH_FROM_NOTIFICATION")
        val touchRejectPendingIntent =
            PendingIntent.getBroadcast(
                applicationContext,
                0,
                touchRejectIntent,
                flags
            )

        val tapToProceed = " \n\nTap to proceed with the login."
        val notificationText = displayText + tapToProceed
        val n = NotificationCompat.Builder(applicationContext, "LandarioApp")
            .setExtras(bundle)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setContentTitle(smsTitle)
            .setContentText(notificationText)
            .setSmallIcon(R.drawable.ic_notification)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notificationText))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setContentIntent(pendingIntent)
            .setNumber(0)
            .setAutoCancel(true)
            .setVibrate(longArrayOf(0, 300, 500))
            .extend(createWearableExtender(pendingIntent!!))
            .setLocalOnly(false)
            .setColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.notification_icon_background_color
                )
            )
        // With answer buttons, the "tap to proceed" hint is dropped and the plain display text
        // replaces the text and big-text style set above.
        if (needsAcceptButtons(assistedLoginParams, enableLocalAuth)) {
            n
                .setContentText(displayText)
                .setStyle(NotificationCompat.BigTextStyle().bigText(displayText))
                .addAction(
                    R.drawable.button_red,
                    applicationContext.getString(R.string.General_ButtonTitle_Reject),
                    touchRejectPendingIntent
                )
                .addAction(
                    R.drawable.button_green,
                    applicationContext.getString(R.string.General_ButtonTitle_Accept),
                    touchAcceptPendingIntent
                )
        }
        // Touch accept uses notification ID 42, so it sits beside the OTP or error notification
        // (ID 1) instead of replacing it. A second touch accept replaces the first.
        getNotificationManager().notify(42, n.build())
    }

    /**
     * Create the main PlusApp activity intent carrying an error.
     *
     * @param title Error title.
     * @param message Error message.
     * @return Created activity intent.
     */
    private fun createMainIntent(title: String, message: String): Intent {
        val mainActivityIntent = Intent(applicationContext, PlusAppMainActivity::class.java)
        val bundle = Bundle()
        mainActivityIntent.putExtras(bundle)
        PlusAppIntentExtras.setErrorTitle(mainActivityIntent, title)
        PlusAppIntentExtras.setErrorMessage(mainActivityIntent, message)
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application context.
        // CLEAR_TOP clears activities above an existing instance of the target.
        mainActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        return mainActivityIntent
    }

    /**
     * Create the OTP activity intent.
     *
     * @param messageUrl    URL to fetch PlusApp OTP from.
     * @param smsTitle      Title of the PlusApp SMS.
     * @param smsDate       Date of the PlusApp SMS reception..
     * @param plainTextOtp  Decrypted PlusApp OTP as plain text.
     * @return Created OTP intent.
     */
    private fun createOtpIntent(
        messageUrl: String,
        plainTextOtp: String,
        smsTitle: String,
        smsDate: Long,

    ): Intent {
        val showOtpActivityIntent = Intent(applicationContext, OtpShowPlusActivity::class.java)
        val bundle = Bundle()
        showOtpActivityIntent.putExtras(bundle)
        PlusAppIntentExtras.setPlainTextOtp(showOtpActivityIntent, plainTextOtp)
        PlusAppIntentExtras.setSmsTitle(showOtpActivityIntent, smsTitle)
        PlusAppIntentExtras.setSmsDeliveryTime(showOtpActivityIntent, smsDate)
        PlusAppIntentExtras.setPlusAppMessageUrl(showOtpActivityIntent, messageUrl)
        showOtpActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        return showOtpActivityIntent
    }

    /**
     * Creates the intent to show the touch accept activity.
     *
     * @param challengeMessageUrl Server message url where this SMS originates.
     * @param smsTitle Original SMS title.
     * @param smsDate Original SMS received date.
     * @param customerName Customer name as provided by the server.
     * @param displayText Verification request as provided by the server.
     * @param userInactivityTimeout Timeout when the request times out as provided by the server.
     * @return The touch accept activity intent.
     */
    private fun createTouchAcceptIntent(
        challengeMessageUrl: String,
        smsTitle: String,
        smsDate: Long,
        customerName: String,
        displayText: String,
        userInactivityTimeout: Long,
        isLocalAuthEnabled: Boolean,
        assistedLoginParams: AssistedLoginParams?
    ): Intent {
        val showTouchAcceptActivityIntent =
            Intent(applicationContext, TouchAcceptActivity::class.java)
        val bundle = Bundle()
        showTouchAcceptActivityIntent.putExtras(bundle)
        PlusAppIntentExtras.setSmsTitle(showTouchAcceptActivityIntent, smsTitle)
        PlusAppIntentExtras.setSmsDeliveryTime(showTouchAcceptActivityIntent, smsDate)
        PlusAppIntentExtras.setDisplayText(showTouchAcceptActivityIntent, displayText)
        PlusAppIntentExtras.setCustomerName(showTouchAcceptActivityIntent, customerName)
        PlusAppIntentExtras.setUserInactivityTimeout(
            showTouchAcceptActivityIntent,
            userInactivityTimeout
        )
        PlusAppIntentExtras.setPlusAppMessageUrl(
            showTouchAcceptActivityIntent,
            challengeMessageUrl
        )
        PlusAppIntentExtras.setLocalAuthEnabled(
            showTouchAcceptActivityIntent,
            isLocalAuthEnabled
        )
        if (assistedLoginParams != null) {
            PlusAppIntentExtras.setAssistedLoginParams(
                showTouchAcceptActivityIntent,
                assistedLoginParams
            )
        }
        showTouchAcceptActivityIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        return showTouchAcceptActivityIntent
    }

    /** Gets the notification manager instance used by the app, creating the notification channel.  */
    private fun getNotificationManager(): NotificationManager {
        // Re-creating an existing channel keeps its importance and vibration settings, so changes
        // made here do not reach devices where the channel already exists. Each call also
        // vibrates, so every posted notification vibrates once here.
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mChannel =
            NotificationChannel(
                "LandarioApp",
                "ExampleApp Channel",
                NotificationManager.IMPORTANCE_HIGH
            )
        mChannel.enableVibration(true)
        notificationManager.createNotificationChannel(mChannel)
        VibrationHelper.vibrateIfNotSilent(applicationContext)
        return notificationManager
    }

    /** Creates the wearable extender shared by the notifications.  */
    private fun createWearableExtender(pendingIntent: PendingIntent): NotificationCompat.Extender {
        return NotificationCompat.WearableExtender()
            .setDisplayIntent(pendingIntent)
            .setContentIntentAvailableOffline(false)
            .setStartScrollBottom(true)
    }

    /** Handle OTP payload from PlusApp server.  */
    @Throws(UnsupportedEncodingException::class)
    private fun handleOtpPayload(messageUrl: String, plusAppMessage: PlusAppLink) {
        // The title arrives URL-encoded, and '+' becomes a space: "Your+code%3A" gives "Your
        // code:". A null title becomes "". A malformed escape throws outside the try below,
        // failing the whole work item.
        var smsTitle = URLDecoder.decode(plusAppMessage.title ?: "", "UTF-8")
        val smsDate = plusAppMessage.deliveryTime
        try {
            val encryptedJsonMaterial =
                EncryptedJsonMaterial.parse(plusAppMessage.message)
            val decryptedJsonMaterial = KeyStore(applicationContext)
                .decrypt(
                    encryptedJsonMaterial.cipherText,
                    encryptedJsonMaterial.iv
                )
            val plainTextOtp = String(decryptedJsonMaterial, Charsets.UTF_8)
            // The whole decrypted text must be ASCII letters and digits. "a1B2c3" passes, while
            // "", "12 34" or a trailing newline are reported as a decryption failure.
            val onlyAlphaNumeric = Regex("[0-9a-zA-Z]+")
            if (onlyAlphaNumeric.matches(plainTextOtp)) {
                handleOtpMessage(messageUrl, smsTitle, smsDate, plainTextOtp)
            } else {
                showError(R.string.General_Error_DecryptionFailed)
            }
        } catch (e: PlusAppException) {
            Logger.error(LOG_ID, "Failed to parse or decrypt OTP", e)
            showError(R.string.General_Error_OtpError)
        }
    }

    /** Handle touch accept payload from PlusApp server.  */
    @Throws(UnsupportedEncodingException::class)
    private fun handleTouchAcceptPayload(plusAppMessage: PlusAppLink, assistedLoginParams: AssistedLoginParams?) {
        // For touch accept, the message field carries the message URL itself. Null fields fall
        // back to "", and a missing timeout falls back to 0.
        val messageUrl = plusAppMessage.message ?: ""
        val smsTitle = URLDecoder.decode(plusAppMessage.title ?: "", "UTF-8")
        val smsDate = plusAppMessage.deliveryTime
        val customerName = plusAppMessage.customerName ?: ""
        val displayText = plusAppMessage.displayText ?: ""
        val timeout = plusAppMessage.userInactivityTimeout ?: 0L
        val isLocalAuthEnabled = plusAppMessage.enableLocalAuth
        handleTouchAcceptMessage(
            messageUrl, smsTitle, smsDate, customerName,
            displayText, timeout, isLocalAuthEnabled, assistedLoginParams
        )
    }

    /** Whether the request may be accepted or rejected directly from the notification.  */
    private fun needsAcceptButtons(assistedLoginParams: AssistedLoginParams?, enableLocalAuth: Boolean): Boolean {
        // Local authentication never gets notification buttons. Otherwise buttons are shown unless
        // assisted login params require acceptance in the app.
        if (enableLocalAuth) return false
        return assistedLoginParams == null || !assistedLoginParams.requireAcceptInApp
    }

    override suspend fun doWork(): Result {
        return try {
            Logger.debug(LOG_ID, "HandlePayloadAndLinkWorker::doWork")
            val challengeMessageUrl = inputData.getString("PlusAppMessageUrl") ?: ""
            val origin = Origin.parse(inputData.getString("Origin"))
            val authType = inputData.getString("challenge.authType")
            // A missing auth type defaults to PUSH_OTP. An unknown name makes valueOf throw, which
            // the catch below turns into failure.
            val authTypeValue = AuthType.valueOf(authType ?: "PUSH_OTP")
            val customerName = inputData.getString("customerName")
            val displayText = inputData.getString("displayText")
            val userInactivityTimeoutMs = inputData.getLong("userInactivityTimeoutMs", 0)
            val isLocalAuthEnabled = inputData.getBoolean("enableLocalAuth", false)
            // The delivery time is when this worker runs, not when the message was received.
            val deliveryTime = System.currentTimeMillis()
            val json = inputData.getString("assistedLoginParams")
            // Malformed JSON makes the mapper throw, which fails the work instead of falling back
            // to null params.
            val assistedLoginParams =
                if (json != null) mapper.readValue(json, AssistedLoginParams::class.java) else null
            val plusAppMessage = PlusAppLink(
                messageUrl = challengeMessageUrl,
                origin = origin,
                customerName = customerName,
                displayText = displayText,
                userInactivityTimeout = userInactivityTimeoutMs,
                deliveryTime = deliveryTime,
                enableLocalAuth = isLocalAuthEnabled
            )
            Logger.debug(LOG_ID, "HandlePayloadAndLinkWorker::doWork plusAppMessage: [$plusAppMessage]")
            // Touch accept is chosen by auth type alone, and everything else needs isOtpMessage. A
            // message that is neither opens the main activity with an invalid-response error,
            // whatever the foreground state.
            if (AuthType.TOUCH_ACCEPT == authTypeValue) {
                handleTouchAcceptPayload(plusAppMessage, assistedLoginParams)
            } else if (plusAppMessage.isOtpMessage) {
                handleOtpPayload(challengeMessageUrl, plusAppMessage)
            } else {
                val errorTitle = applicationContext.getString(R.string.General_Error_Title_Error)
                val errorMessage = applicationContext.getString(R.string.General_Error_InvalidResponse)
                val mainIntent = createMainIntent(errorTitle, errorMessage)
                applicationContext.startActivity(mainIntent)
            }
            // Success is reported even when only an error was shown. Failure comes only from an
            // exception, and WorkManager does not retry a failed result.
            Result.success()
        } catch (e: Exception) {
            Logger.warn(LOG_ID, "Failed to handle payload/link", e)
            Result.failure()
        }
    }

    companion object {
        private val LOG_ID = HandlePayloadAndLinkWorker::class.java.name
    }
}
