package com.landario.plusapp.activities

import activation.TouchAcceptTask
import android.app.NotificationManager
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.events.ActiveFlag
import app.logging.Logger
import app.plusapp.intents.PlusAppIntentExtras
import app.ui.binding.TouchAcceptBinding
import com.landario.plusapp.push.api.AssistedLoginParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ResultCode

/**
 * Activity for accepting or rejecting a touch accept request.
 */
class TouchAcceptActivity : PlusAppBaseActivity() {
    private lateinit var binding: TouchAcceptBinding
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TouchAcceptBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The customer name stands in for a missing title.
        val title = PlusAppIntentExtras.getSmsTitle(intent)
        binding.touchTitle.text =
            if (title.isNullOrEmpty()) intent.getStringExtra("customerName") else title
        binding.touchDisplayText.text = PlusAppIntentExtras.getDisplayText(intent)
        binding.acceptButton.setOnClickListener { answer(ResultCode.ACCEPT) }
        binding.rejectButton.setOnClickListener { answer(ResultCode.REJECT) }
        binding.closeButton.setOnClickListener { close() }
        startTimer()

        // The request is answered here, so its notification goes.
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(42)
    }

    /**
     * Counts down what is left of the user inactivity timeout since the request was delivered. No
     * timeout leaves the timer text empty; when it runs out, the request is closed unanswered.
     */
    private fun startTimer() {
        val timeout = PlusAppIntentExtras.getUserInactivityTimeout(intent) ?: 0L
        if (timeout <= 0) return
        val deliveredAt = PlusAppIntentExtras.getSmsDeliveryTime(intent) ?: System.currentTimeMillis()
        val left = timeout - (System.currentTimeMillis() - deliveredAt)
        timer = object : CountDownTimer(left.coerceAtLeast(0), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = (millisUntilFinished + 999) / 1000
                binding.timerText.text = String.format("%d:%02d", seconds / 60, seconds % 60)
            }

            override fun onFinish() {
                Logger.info(LOG_ID, "Touch accept timed out")
                close()
            }
        }.start()
    }

    private fun answer(resultCode: ResultCode) {
        timer?.cancel()
        binding.acceptButton.isEnabled = false
        binding.rejectButton.isEnabled = false
        binding.progressBarContainer.visibility = View.VISIBLE
        val serverMessage = PlusAppIntentExtras.getPlusAppMessageUrl(intent) ?: ""
        // Only an accept records a session, so a reject sends no assisted login params.
        val params = PlusAppIntentExtras.getAssistedLoginParams(intent)?.takeIf { resultCode == ResultCode.ACCEPT } ?: AssistedLoginParams()
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                TouchAcceptTask(applicationContext, serverMessage, resultCode, params).start()
            }
            finish()
        }
    }

    private fun close() {
        timer?.cancel()
        // Unanswered, so payload fetching resumes here instead of in TouchAcceptTask.
        ActiveFlag.deactivate()
        finish()
    }

    override fun onBackRequested() {
        close()
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    companion object {
        private val LOG_ID = TouchAcceptActivity::class.java.name
    }
}
