/*
 * Runs queued background work that turns incoming push data and notification button presses into
 * notifications, activity launches or responses sent back to the server. Each work item enters
 * through onHandleWork, which resets Crypto state and then either handles an accept/reject action
 * or passes message extras to onReceive. onReceive builds a PlusAppMessage and routes it to the
 * touch-accept, OTP, main-screen or error path. The touch-accept and OTP paths share one gate: if
 * the device is available, notifications are enabled and the app is not blocked, a notification is
 * posted, though a bad SIM state swaps it for an error notification; otherwise the matching
 * activity starts directly with a vibration. Touch-accept notifications use id 42, which
 * handleNotificationAction cancels after responding, while OTP and error notifications share id 1.
 */
package com.landario.plusapp.service

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.landario.common.jsonApi.AuthType
import com.landario.plusapp.NotificationActionReceiver
import com.landario.plusapp.R
import com.landario.plusapp.activities.PlusAppMainActivity
import com.landario.plusapp.activities.TouchAcceptActivity
import com.landario.plusapp.activities.TouchResult
import com.landario.plusapp.assistedlogin.AssistedLoginParams
import com.landario.plusapp.crypto.Crypto
import com.landario.plusapp.device.DeviceStatus
import com.landario.plusapp.device.SimStateChecker
import com.landario.plusapp.device.SimStateChecker.SimState
import com.landario.plusapp.exceptions.PlusAppException
import com.landario.plusapp.extras.IntentExtras
import com.landario.plusapp.extras.ResponseData
import com.landario.plusapp.logging.AppLog
import com.landario.plusapp.messaging.NoMessageNotifier
import com.landario.plusapp.messaging.ResponseSender
import com.landario.plusapp.payload.EncryptedPayloadKeys
import com.landario.plusapp.preferences.PlusAppPreferences
import com.landario.plusapp.push.PushRegistry
import shared.api.plusapp.model.PlusAppMessage
import org.jetbrains.anko.audioManager
import org.jetbrains.anko.notificationManager
import java.net.URLDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Intent service for showing notifications and starting main activity to display messages.
 * 1. Handles data from data messages and plain text messages.
 * 2. Handles data from notification actions.
 */
class LandarioService: JobIntentService() {

    companion object {
        private val LOG_ID = LandarioService::class.java.name

        /**
         * Every call uses job id 1000; JobIntentService expects a single fixed id per service
         * class, so this value must stay the same for all callers.
         */
        fun enqueue(context: Context, work: Intent) {
            enqueueWork(context, LandarioService::class.java, 1000, work)
        }
    }

    init {
        // Logs each time a new service instance is constructed.
        AppLog.d(LOG_ID, "LandarioService::init()")
    }

    /**
     * Posts the touch-accept notification (id 42) for an intent built by createTouchAcceptIntent.
     * Tapping it opens that intent's activity. When shouldNotifyTouch returns true, Reject and
     * Accept buttons send broadcasts to NotificationActionReceiver carrying the server message, so
     * the user can answer without opening the app.
     */
    private fun showTouchAcceptNotification(intent: Intent) {
        val title = IntentExtras.getTitle(intent)
        val message = IntentExtras.getMessage(intent)
        val assistedLoginParams = IntentExtras.getAssistedLoginParams(intent)
        val enableLocalAuth = IntentExtras.getEnableLocalAuth(intent)
        val extras = intent.extras

        // Store the assisted login params in serialized form
        if (assistedLoginParams != null) {
            val serializedAssistedLoginParams = IntentExtras.serialize(assistedLoginParams)
            // If the intent has no extras bundle, the safe calls skip both steps and nothing is
            // stored.
            extras?.remove("assistedLoginParams")
            extras?.putByteArray("assistedLoginParams", serializedAssistedLoginParams)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means a later touch notification with an equal
        // intent updates the extras of the existing PendingIntent instead of creating a second
        // one.
        val pendingIntent = PendingIntent
            .getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)


        val notificationActionIntent = Intent(
            this,
            NotificationActionReceiver::class.java
        )
        // Both broadcast PendingIntents use request code 0 and the same receiver, so they stay
        // distinct only because their actions differ; PendingIntent matching compares the action.
        // With equal actions, the second getBroadcast would return the first one with updated
        // extras, and both buttons would behave alike.
        notificationActionIntent.action = "ACCEPT_TOUCH_FROM_NOTIFICATION"
        notificationActionIntent.putExtra("serverMessage", IntentExtras.getServerMessage(intent))

        if (assistedLoginParams != null) {
            // The object form lets handleNotificationAction read it back through
            // IntentExtras.getAssistedLoginParams. When it is absent, that method falls back to a
            // default AssistedLoginParams.
            notificationActionIntent.putExtra("assistedLoginParams", assistedLoginParams)
        }

        val acceptTouchFromNotification = PendingIntent
            .getBroadcast(applicationContext, 0, notificationActionIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        notificationActionIntent.action = "REJECT_TOUCH_FROM_NOTIFICATION"

        val rejectTouchFromNotification = PendingIntent
            .getBroadcast(applicationContext, 0, notificationActionIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        // This text is used when the notification has no buttons, so tapping is the only way
        // forward. The shouldNotifyTouch branch below replaces it with the bare message.
        var updatedMessage = message + " \n\nTap to proceed with the login."

        // The channel id must match the channel created below on Android O and later. All three
        // notification builders in this class use "LandarioApp".
        val notifyBuilder = NotificationCompat.Builder(applicationContext, "LandarioApp")
        notifyBuilder.addExtras(extras)
        notifyBuilder.setCategory(NotificationCompat.CATEGORY_ALARM)
        notifyBuilder.setContentTitle(title)
        notifyBuilder.setContentText(updatedMessage)
        notifyBuilder.setSmallIcon(R.drawable.ic_notification)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(updatedMessage)
        notifyBuilder.setStyle(bigTextStyle)
        notifyBuilder.priority = notificationPriority()
        notifyBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        notifyBuilder.setContentIntent(pendingIntent)
        // setDefaults(0) drops the default sound, vibration and lights, so alerting comes only
        // from the pattern below: wait 0 ms, vibrate 300 ms, pause 500 ms.
        notifyBuilder.setDefaults(0)
        notifyBuilder.setAutoCancel(true)
        notifyBuilder.setVibrate(longArrayOf(0, 300, 500))
        notifyBuilder.extend(buildWearableExtender(pendingIntent))
        // false makes a repost under the same id alert again rather than update silently.
        notifyBuilder.setOnlyAlertOnce(false)
        notifyBuilder.color = ContextCompat.getColor(applicationContext, R.color.notification_icon_background_color)
        // Example: enableLocalAuth false with params whose requireAcceptInApp is false gives true,
        // so the buttons are added. Local auth, or params that require acceptance in the app,
        // leave only the tap-to-open text.
        if (shouldNotifyTouch(assistedLoginParams, enableLocalAuth)) {
            notifyBuilder.setContentText(message)
            val bigTextStyleAction = NotificationCompat.BigTextStyle()
            bigTextStyleAction.bigText(message)
            notifyBuilder.setStyle(bigTextStyleAction)
            notifyBuilder.addAction(R.drawable.button_red, getString(R.string.General_ButtonTitle_Reject), rejectTouchFromNotification)
            notifyBuilder.addAction(R.drawable.button_green, getString(R.string.General_ButtonTitle_Accept), acceptTouchFromNotification)
        }
        // Android O and later needs a channel. Creating a channel whose id already exists does not
        // change the importance it already has, so editing IMPORTANCE_HIGH here does not affect
        // channels already on a device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("LandarioApp", "AuthApp Channel", NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // Vibrates the device directly for 550 ms unless the ringer is silent, in addition to the
        // notification's own pattern.
        vibrateDevice()
        // The id is fixed, so a new touch-accept notification replaces the previous one, and
        // handleNotificationAction cancels exactly this id.
        notificationManager.notify(42, notifyBuilder.build())
    }

    /**
     * Gives one 550 ms vibration unless the ringer mode is silent; vibrate mode still vibrates. It
     * is called before each direct activity launch and each touch-accept notification.
     */
    private fun vibrateDevice() {
        val ringerMode = audioManager.ringerMode
        if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
            // VibrationEffect exists only from Android O, so older versions use the deprecated
            // vibrate(long) with the same duration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(VibrationEffect.createOneShot(550, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                val vibratorLegacy = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                @Suppress("DEPRECATION")
                vibratorLegacy.vibrate(550)
            }
        }
    }

    /**
     * Builds the PlusAppMainActivity intent for ordinary messages and stores a null activation OTP
     * as "". FLAG_ACTIVITY_NEW_TASK is required because a service is not an activity context.
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward by clearing the activities above
     * it.
     */
    private fun createMainIntent(messageUrl: String?,
                                 refId: String, verificationUrl: String?,
                                 deliveryTime: Long, activationOtp: String?): Intent {

        val mainActivityIntent = Intent(applicationContext, PlusAppMainActivity::class.java)
        val bundle = Bundle()
        mainActivityIntent.putExtras(bundle)
        IntentExtras.putRefId(mainActivityIntent, refId)
        IntentExtras.putVerificationUrl(mainActivityIntent, verificationUrl)
        IntentExtras.putDeliveryTime(mainActivityIntent, deliveryTime)
        IntentExtras.putActivationOtp(mainActivityIntent, activationOtp ?: "")
        IntentExtras.putMessageUrl(mainActivityIntent, messageUrl)
        mainActivityIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

        return mainActivityIntent
    }

    /**
     * Targets the same activity but carries only an error title and message. It serves both for
     * direct launches and as the content intent of error notifications.
     */
    private fun createErrorIntent(title: String?, message: String?): Intent {
        val mainActivityIntent = Intent(applicationContext, PlusAppMainActivity::class.java)
        val bundle = Bundle()
        mainActivityIntent.putExtras(bundle)
        IntentExtras.putErrorTitle(mainActivityIntent, title)
        IntentExtras.putErrorMessage(mainActivityIntent, message)
        mainActivityIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

        return mainActivityIntent
    }

    /**
     * The decrypted OTP goes into the same activation-OTP extra that createMainIntent fills, in
     * plain form.
     */
    private fun createOtpIntent(messageUrl: String, plainTextOtp: String, title: String, deliveryTime: Long): Intent {
        val otpActivityIntent = Intent(applicationContext, PlusAppMainActivity::class.java)
        val bundle = Bundle()
        otpActivityIntent.putExtras(bundle)
        IntentExtras.putActivationOtp(otpActivityIntent, plainTextOtp)
        IntentExtras.putTitle(otpActivityIntent, title)
        IntentExtras.putDeliveryTime(otpActivityIntent, deliveryTime)
        IntentExtras.putMessageUrl(otpActivityIntent, messageUrl)
        otpActivityIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

        return otpActivityIntent
    }

    /**
     * The server message is stored under the message-URL extra. Assisted login params are added
     * only when non-null, so otherwise that extra stays unset.
     */
    private fun createTouchAcceptIntent(
        serverMessage: String,
        title: String?,
        deliveryTime: Long,
        customerName: String,
        displayText: String,
        userInactivityTimeout: Long,
        enableLocalAuth: Boolean,
        assistedLoginParams: AssistedLoginParams?): Intent {
        val otpActivityIntent = Intent(applicationContext, TouchAcceptActivity::class.java)
        val bundle = Bundle()
        otpActivityIntent.putExtras(bundle)
        IntentExtras.putTitle(otpActivityIntent, title)
        IntentExtras.putDeliveryTime(otpActivityIntent, deliveryTime)
        IntentExtras.putDisplayText(otpActivityIntent, displayText)
        IntentExtras.putCustomerName(otpActivityIntent, customerName)
        IntentExtras.putInactivityTimeout(otpActivityIntent, userInactivityTimeout)
        IntentExtras.putMessageUrl(otpActivityIntent, serverMessage)
        IntentExtras.putEnableLocalAuth(otpActivityIntent, enableLocalAuth)
        if (assistedLoginParams != null) {
            IntentExtras.putAssistedLoginParams(otpActivityIntent, assistedLoginParams)
        }

        otpActivityIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

        return otpActivityIntent
    }

    /**
     * On Android O and later the channel importance decides how the notification alerts. Below O,
     * the per-notification PRIORITY_MAX applies.
     */
    private fun notificationPriority(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager.IMPORTANCE_HIGH
        } else NotificationCompat.PRIORITY_MAX
    }

    /**
     * Tapping the notification on a wearable opens the same PendingIntent, and scrolling starts at
     * the bottom. The extra display hints are set only below Android P.
     */
    private fun buildWearableExtender(pendingIntent: PendingIntent): NotificationCompat.Extender {
        val wearableExtender = NotificationCompat.WearableExtender()
        wearableExtender.setDisplayIntent(pendingIntent)
        wearableExtender.setHintAvoidBackgroundClipping(false)
        wearableExtender.setStartScrollBottom(true)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            wearableExtender.setHintHideIcon(true)
            wearableExtender.setCustomSizePreset(NotificationCompat.WearableExtender.SIZE_FULL_SCREEN)
            wearableExtender.setHintScreenTimeout(NotificationCompat.WearableExtender.SCREEN_TIMEOUT_LONG)
        }
        return wearableExtender
    }

    private fun handleNotificationAction(intent: Intent) {
        // A missing server message becomes "" and missing params become a default
        // AssistedLoginParams, so ResponseSender always gets non-null values.
        val encryptedServerMessage = intent.getStringExtra("serverMessage") ?: ""
        val assistedLoginParams = IntentExtras.getAssistedLoginParams(intent)
            ?: AssistedLoginParams()
        // Any action other than these two sends nothing.
        when (intent.action) {
            "REJECT_TOUCH_FROM_NOTIFICATION" -> ResponseSender(applicationContext, encryptedServerMessage,
                TouchResult.TOUCH_NOT_ACCEPTED).send()
            "ACCEPT_TOUCH_FROM_NOTIFICATION" -> ResponseSender(applicationContext, encryptedServerMessage, TouchResult.TOUCH_ACCEPTED,
                assistedLoginParams).send()
        }
        // Cancels the touch-accept notification whatever the action, so its buttons cannot be used
        // twice.
        notificationManager.cancel(42)
    }

    /**
     * Turns message extras into a PlusAppMessage and dispatches it. Only PlusAppException is
     * caught and logged; other exceptions propagate out of onHandleWork.
     */
    private fun onReceive(intent: Intent) {
        try {
            val serverMessage = IntentExtras.getServerMessage(intent)

            if (serverMessage == null) {
                val noMessageNotifier = NoMessageNotifier(this)
                // show() runs on the main thread via Dispatchers.Main, and this method returns
                // without waiting for it to finish.
                CoroutineScope(Dispatchers.Main).launch {
                    noMessageNotifier.show()
                }
                return
            }

            val responseData: ResponseData? = IntentExtras.getResponseData(intent)
            val authType = IntentExtras.getAuthType(intent)
            val refId = IntentExtras.getRefId(intent)
            val verificationUrl = IntentExtras.getMessage(intent)
            val deliveryTime = IntentExtras.getDeliveryTime(intent)
            val enableLocalAuth = IntentExtras.getEnableLocalAuth(intent)
            // The received time is the handling time here, kept beside the delivery time from the
            // intent.
            val receivedTime = System.currentTimeMillis()
            val assistedLoginParams = IntentExtras.getAssistedLoginParams(intent)

            val plusAppMessage = PlusAppMessage(serverMessage,
                responseData,
                refId,
                verificationUrl,
                deliveryTime,
                receivedTime,
                enableLocalAuth)

            // Order matters: a TOUCH_ACCEPT auth type wins even if isOtp() would also hold, and
            // OTP is checked before the main action. A message matching none of them opens the
            // invalid-response error screen.
            when {
                authType == AuthType.TOUCH_ACCEPT -> handleTouchAccept(plusAppMessage, assistedLoginParams)
                plusAppMessage.isOtp() -> handleOtpMessage(serverMessage, plusAppMessage)
                plusAppMessage.isMainAction() -> startMainActivity(serverMessage, plusAppMessage)
                else -> {
                    val title = getString(R.string.General_Error_Title_Error)
                    val message = getString(R.string.General_Error_InvalidResponse)
                    val errorActivityIntent = createErrorIntent(title, message)

                    applicationContext.startActivity(errorActivityIntent)
                }
            }
        } catch (e: PlusAppException) {
            AppLog.e(LOG_ID, "Failed to receive", e)
        }
    }

    private fun startMainActivity(
            messageUrl: String,
            plusAppMessage: PlusAppMessage
    ) {
        val mainActivityIntent = createMainIntent(
                messageUrl,
                plusAppMessage.refId,
                plusAppMessage.verificationUrl,
                plusAppMessage.deliveryTime,
                plusAppMessage.activationOtp)

        vibrateDevice()
        applicationContext.startActivity(mainActivityIntent)
    }

    /**
     * Decrypts the OTP from the server message and shows it only if it looks valid. The result is
     * that a decryption exception and a malformed plaintext show different error messages.
     */
    private fun handleOtpMessage(
            messageUrl: String,
            plusAppMessage: PlusAppMessage
    ) {
        // A null title becomes "". Decoding turns "Log%20in+now" into "Log in now", since '+'
        // decodes to a space.
        val title = URLDecoder.decode(plusAppMessage.title ?: "", "UTF-8")
        val deliveryTime = plusAppMessage.deliveryTime
        try {
            val encryptedPayloadKeys = EncryptedPayloadKeys.get(plusAppMessage.serverMessage)
            val crypto = Crypto(this)
            val otpData = crypto.decrypt(encryptedPayloadKeys.ciphertext, encryptedPayloadKeys.iv)
            val plainTextOtp = String(otpData)
            // The whole plaintext must be one or more ASCII letters or digits. "A1b2" passes,
            // while "" or "12-34" fails and shows DecryptionFailed.
            if (Regex("[0-9a-zA-Z]+").matches(plainTextOtp)) {
                showOtpNotification(messageUrl, title, deliveryTime, plainTextOtp)
            } else {
                showErrorMessage(R.string.General_Error_DecryptionFailed)
            }
        } catch (e: PlusAppException) {
            showErrorMessage(R.string.General_Error_OtpError)
        }
    }

    private fun handleTouchAccept(
            plusAppMessage: PlusAppMessage,
            assistedLoginParams: AssistedLoginParams?
    ) {
        // Null fields become "" or 0L, so createTouchAcceptIntent receives only non-null values
        // apart from the assisted login params.
        val serverMessage = plusAppMessage.serverMessage ?: ""
        val title = URLDecoder.decode(plusAppMessage.title ?: "", "UTF-8")
        val deliveryTime = plusAppMessage.deliveryTime
        val customerName = plusAppMessage.customerName ?: ""
        val displayText = plusAppMessage.displayText ?: ""
        val userInactivityTimeout = plusAppMessage.inactivityTimeout ?: 0L
        val enableLocalAuth = plusAppMessage.enableLocalAuth

        showTouchAcceptFlow(serverMessage,
            title,
            deliveryTime,
            customerName,
            displayText,
            userInactivityTimeout,
            enableLocalAuth,
            assistedLoginParams)
    }

    /**
     * Example: enableLocalAuth true gives false whatever the params. Null params give true. Params
     * with requireAcceptInApp true give false, and any other params give true.
     */
    private fun shouldNotifyTouch(assistedLoginParams: AssistedLoginParams?,
                                  enableLocalAuth: Boolean): Boolean {
        return when {
            enableLocalAuth                -> false
            assistedLoginParams == null    -> true
            assistedLoginParams.requireAcceptInApp -> false
            else                           -> true
        }
    }

    /**
     * Shows an error through the same gate as the OTP and touch flows, except it does not check
     * whether notifications are enabled.
     */
    private fun showErrorMessage(error: Int) {
        val title = getString(R.string.General_Error_Title_Error)
        val message = getString(error)
        val plusAppIntent = createErrorIntent(title, message)

        if (DeviceStatus.isAvailable(applicationContext) && !PlusAppPreferences.isBlocked()) {
            val state = SimStateChecker.getState(applicationContext)
            when (state) {
                SimState.eChecked -> notifyError(title, message, plusAppIntent)
                else -> {
                    // eNoPermissions picks the missing-permission title and message. Any other
                    // unchecked state uses SimNotPresent for both the title and the message.
                    val titleBlocked = getString(when (state) {
                        SimState.eNoPermissions -> R.string.General_Error_MissingPermissions_Title
                        else -> R.string.General_Error_SimNotPresent
                    })

                    val messageBlocked = getString(when (state) {
                        SimState.eNoPermissions -> R.string.General_Error_MissingPermissions_NotificationMessage
                        else -> R.string.General_Error_SimNotPresent
                    })

                    // The original error intent stays the content intent, so tapping opens the
                    // error passed in rather than the SIM text.
                    notifyError(titleBlocked, messageBlocked, plusAppIntent)
                }
            }
        } else {
            // When the gate fails, the error screen opens directly instead of posting a
            // notification.
            vibrateDevice()
            applicationContext.startActivity(plusAppIntent)
        }
    }

    /**
     * The annotation only tells lint to treat this method as targeting Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun notifyError(title: String, errorMessage: String, plusApp: Intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means a later error or OTP notification with an
        // equal intent updates this PendingIntent's extras.
        val PendingResultIntent = PendingIntent.getActivity(applicationContext, 0, plusApp, PendingIntent.FLAG_UPDATE_CURRENT)

        val notifyBuilder = NotificationCompat.Builder(applicationContext, "LandarioApp")
        notifyBuilder.setCategory(NotificationCompat.CATEGORY_ERROR)
        notifyBuilder.setContentTitle(title)
        notifyBuilder.setContentText(errorMessage)
        notifyBuilder.setSmallIcon(R.drawable.ic_notification)
        notifyBuilder.priority = notificationPriority()
        // Error text is visible on the lock screen, unlike the OTP and touch-accept notifications,
        // which use VISIBILITY_PRIVATE.
        notifyBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        notifyBuilder.setContentIntent(PendingResultIntent)
        notifyBuilder.setDefaults(0)
        notifyBuilder.setAutoCancel(true)
        notifyBuilder.setVibrate(longArrayOf(0, 300, 500))
        notifyBuilder.extend(buildWearableExtender(PendingResultIntent))
        notifyBuilder.setOnlyAlertOnce(false)
        notifyBuilder.color = ContextCompat.getColor(applicationContext, R.color.notification_icon_background_color)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel("LandarioApp", "AuthApp Channel", NotificationManager.IMPORTANCE_HIGH).apply { enableVibration(true) })
        }

        // OTP notifications also use id 1, so an error and an OTP notification replace each other.
        notificationManager.notify(1, notifyBuilder.build())
    }

    /**
     * Posts the OTP notification through the shared gate, or opens the OTP screen directly when
     * the gate fails.
     */
    private fun showOtpNotification(messageUrl: String, title: String, deliveryTime: Long, plainTextOtp: String) {
        val otpIntent = createOtpIntent(messageUrl, plainTextOtp, title, deliveryTime)

        if (DeviceStatus.isAvailable(applicationContext) && PlusAppPreferences.isNotificationsEnabled() && !PlusAppPreferences.isBlocked()) {
            val state = SimStateChecker.getState(applicationContext)
            when (state) {
                SimState.eChecked -> notifyPlainOtp(otpIntent)
                else -> {
                    val titleBlocked = getString(when (state) {
                        SimState.eNoPermissions -> R.string.General_Error_MissingPermissions_Title
                        else -> R.string.General_Error_SimNotPresent
                    })

                    val messageBlocked = getString(when (state) {
                        SimState.eNoPermissions -> R.string.General_Error_MissingPermissions_NotificationMessage
                        else -> R.string.General_Error_SimNotPresent
                    })

                    // A fresh error intent is used here, so tapping opens the SIM or permission
                    // message rather than the OTP.
                    notifyError(titleBlocked, messageBlocked, createErrorIntent(titleBlocked, messageBlocked))
                }
            }
        } else {
            vibrateDevice()
            applicationContext.startActivity(otpIntent)
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun notifyPlainOtp(otpIntent: Intent) {
        // The title and body are read back from the intent's extras, not passed in.
        val title = IntentExtras.getTitle(otpIntent)
        val body = IntentExtras.getBody(otpIntent)
        val pendingResultIntent = PendingIntent.getActivity(applicationContext, 0, otpIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val notifyBuilder = NotificationCompat.Builder(applicationContext, "LandarioApp")
        // The notification extras include everything in the OTP intent, including the plain OTP.
        notifyBuilder.addExtras(otpIntent.extras)
        notifyBuilder.setCategory(NotificationCompat.CATEGORY_ALARM)
        notifyBuilder.setContentTitle(title)
        notifyBuilder.setContentText(body)
        notifyBuilder.setSmallIcon(R.drawable.ic_notification)
        notifyBuilder.priority = notificationPriority()
        notifyBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        notifyBuilder.setContentIntent(pendingResultIntent)
        notifyBuilder.setDefaults(0)
        notifyBuilder.setAutoCancel(true)
        notifyBuilder.setVibrate(longArrayOf(0, 300, 500))
        notifyBuilder.extend(buildWearableExtender(pendingResultIntent))
        notifyBuilder.setOnlyAlertOnce(false)
        notifyBuilder.color = ContextCompat.getColor(applicationContext, R.color.notification_icon_background_color)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel("LandarioApp", "AuthApp Channel", NotificationManager.IMPORTANCE_HIGH).apply { enableVibration(true) })
        }

        // Shares id 1 with notifyError, so a new OTP notification replaces an error notification
        // and the reverse.
        notificationManager.notify(1, notifyBuilder.build())
    }

    /**
     * Builds the TouchAcceptActivity intent and either posts it as a notification or, when the
     * gate fails, opens it directly.
     */
    private fun showTouchAcceptFlow(
        serverMessage: String,
        title: String,
        deliveryTime: Long,
        customerName: String,
        displayText: String,
        userInactivityTimeout: Long,
        enableLocalAuth: Boolean,
        assistedLoginParams: AssistedLoginParams?
    ) {
        val touchIntent =
                createTouchAcceptIntent(serverMessage,
                    title,
                    deliveryTime,
                    customerName,
                    displayText,
                    userInactivityTimeout,
                    enableLocalAuth,
                    assistedLoginParams)

        // All three conditions must hold before the SIM state is checked. Otherwise the activity
        // opens at once with a vibration.
        if (DeviceStatus.isAvailable(applicationContext) && PlusAppPreferences.isNotificationsEnabled() && !PlusAppPreferences.isBlocked()) {
            val state = SimStateChecker.getState(applicationContext)
            when (state) {
                SimState.eChecked -> showTouchAcceptNotification(touchIntent)
                else -> {
                    val titleBlocked = getString(
                            when (state) {
                                SimState.eNoPermissions -> R.string.General_Error_MissingPermissions_Title
                                else -> R.string.General_Error_SimNotPresent
                            }
                    )

                    val messageBlocked = getString(
                            when (state) {
                                SimState.eNoPermissions -> R.string.General_Error_MissingPermissions_NotificationMessage
                                else -> R.string.General_Error_SimNotPresent
                            }
                    )

                    // The error notification replaces the touch prompt, and tapping it opens the
                    // error screen, not TouchAcceptActivity.
                    notifyError(titleBlocked, messageBlocked, createErrorIntent(titleBlocked, messageBlocked))
                }
            }
        } else {
            vibrateDevice()
            applicationContext.startActivity(touchIntent)
        }
    }

    /**
     * Entry point for each queued intent, run on the JobIntentService worker thread.
     */
    override fun onHandleWork(intent: Intent) {
        AppLog.d(LOG_ID, "onHandleWork()")
        val crypto = Crypto(applicationContext)
        // Crypto state is reset at the start of every work item whenever it is initialized.
        if (crypto.isInitialized()) {
            crypto.reset()
        }

        val extras = intent.extras

        // An action marks a notification button press and takes priority. Otherwise non-empty
        // extras count as a pushed message, and an intent with neither is only logged.
        when {
            intent.action != null -> handleNotificationAction(intent)
            extras != null && !extras.isEmpty -> onReceive(intent)
            else -> AppLog.w(LOG_ID, "No extras provided")
        }
    }

    /**
     * Initializes preferences, push registration and SIM checking before any work runs. Later
     * calls such as PlusAppPreferences.isBlocked and SimStateChecker.getState depend on this.
     */
    override fun onCreate() {
        super.onCreate()

        PlusAppPreferences.init(applicationContext)
        PushRegistry.register(applicationContext)
        SimStateChecker.init(this)
    }
}
