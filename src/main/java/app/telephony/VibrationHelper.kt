/*
 * Vibrates the device once for 550 ms at default amplitude through the system Vibrator service,
 * but only when the AudioManager ringer mode is not silent.
 */
package app.telephony

import android.content.Context
import android.media.AudioManager
import android.os.VibrationEffect
import android.os.Vibrator

object VibrationHelper {
    /**
     * Vibrates the device after confirming the device is not in Silent mode
     */
    fun vibrateIfNotSilent(context: Context) {
        val audioManager: AudioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Both normal and vibrate ringer modes pass this check, so only RINGER_MODE_SILENT skips
        // the vibration.
        if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
            val vibrator: Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE)
                    as Vibrator
            vibrator.vibrate(VibrationEffect.createOneShot(550L, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }
}
