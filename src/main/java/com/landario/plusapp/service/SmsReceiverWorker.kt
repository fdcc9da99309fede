package com.landario.plusapp.service

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.landario.plusapp.activities.PlusAppMainActivity
import app.plusapp.intents.Origin
import app.plusapp.intents.PlusAppIntentExtras
import app.link.PlusAppLink
import app.telephony.VibrationHelper
import app.logging.Logger

/**
 * Worker that handles a received activation SMS link.
 */
class SmsReceiverWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * Creates the intent for the main activity that runs the activation.
     *
     * @return The main intent for the activation process.
     */
    private fun createActivationIntent(
        messageUrl: String,
        refId: String?,
        activationUrl: String?,
        smsDate: Long,
        activationOtp: String?
    ): Intent {
        val mainIntent = Intent(applicationContext, PlusAppMainActivity::class.java)
        val bundle = Bundle()
        mainIntent.putExtras(bundle)
        PlusAppIntentExtras.setRefId(mainIntent, refId)
        PlusAppIntentExtras.setActivationUrl(mainIntent, activationUrl)
        PlusAppIntentExtras.setSmsDeliveryTime(mainIntent, smsDate)
        // A missing activation OTP is passed on as "".
        PlusAppIntentExtras.setPlainTextOtp(mainIntent, activationOtp ?: "")
        PlusAppIntentExtras.setPlusAppMessageUrl(mainIntent, messageUrl)
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the application
        // context.
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        return mainIntent
    }

    /**
     * Processes a single SMS message. This results in starting the activation activity.
     *
     * @param challengeMessageUrl Server message url where this SMS originates.
     * @param activationMessage   The received PlusAppMessage. MUST be an activation link.
     */
    private fun launchActivation(
        challengeMessageUrl: String,
        activationMessage: PlusAppLink
    ) {
        val intent = createActivationIntent(
            challengeMessageUrl,
            activationMessage.refId,
            activationMessage.responseUrl,
            activationMessage.deliveryTime,
            activationMessage.activationOtp
        )
        // The activation activity starts whether or not the app is in front, with no notification
        // fallback.
        VibrationHelper.vibrateIfNotSilent(applicationContext)
        applicationContext.startActivity(intent)
    }

    override suspend fun doWork(): Result {
        val challengeMessageUrl = inputData.getString("PlusAppMessageUrl")
        // Without a URL there is nothing to parse, and failure ends this work without a retry.
        if (challengeMessageUrl == null) {
            Logger.error(LOG_ID, "Activation SMS is null")
            return Result.failure()
        }

        val origin = Origin.eSms
        // The delivery time is when this worker runs, not when the SMS arrived.
        val deliveryTime = System.currentTimeMillis()
        val plusAppMessage = PlusAppLink(
            challengeMessageUrl,
            origin,
            null,
            null,
            null,
            deliveryTime,
            false
        )
        // Messages that are not activation links are dropped silently and still count as success.
        if (plusAppMessage.isActivation) {
            launchActivation(challengeMessageUrl, plusAppMessage)
        }

        return Result.success()
    }

    companion object {
        private val LOG_ID: String = SmsReceiverWorker::class.java.name
    }
}
