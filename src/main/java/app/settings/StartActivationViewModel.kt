/*
 * Holds the phone number typed for activation and starts activation with it. startActivation
 * checks connectivity, then on the IO dispatcher generates a key part, reads package info and the
 * current number, and runs StartActivationTask. Success calls onActivationStarted; failure sets a
 * message.
 */
package app.settings

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.Dispatchers
import app.telephony.NetworkConnectivityService
import app.telephony.PackageUtils
import app.crypto.KeyStore
import activation.StartActivationTask
import app.ui.common.AlertLevel
import com.landario.plusapp.R

class StartActivationViewModel(
    application: Application,
    networkConnectivityService: NetworkConnectivityService
) : BaseViewModel(application, networkConnectivityService) {

    /**
     * The field opens pre-filled with a plus sign.
     */
    private val phoneNumberState = mutableStateOf(TextFieldValue("+"))

    fun getPhoneNumberState(): MutableState<TextFieldValue> = phoneNumberState

    fun stopLoading() = setLoading(false)

    fun setPhoneNumber(phoneNumber: TextFieldValue) {
        phoneNumberState.value = phoneNumber
    }

    fun startActivation(onActivationStarted: () -> Unit) {
        if (!isConnected()) {
            showNoInternetDialog()
            return
        }
        val errorMessage = getString(R.string.StartActivation_AlertMessage_ActivationFailed)
        launchOn(Dispatchers.IO, errorMessage) {
            val context = getApplication<Application>().applicationContext
            // Generated before the task runs, on every attempt.
            KeyStore(context).generateKeyPart()
            val packageInfo = PackageUtils.getPackageInfo(context)
            // Read inside the coroutine, so it takes the number as it stands when the work runs.
            val phoneNumber = phoneNumberState.value.text
            val activationTask =
                StartActivationTask(packageInfo = packageInfo, msisdn = phoneNumber)
            val success = activationTask.start()
            if (success) {
                // Called from the IO coroutine; unlike ActivationFinishViewModel, nothing switches
                // to the main dispatcher first.
                onActivationStarted()
            } else {
                setMessage(getString(R.string.StartActivation_AlertMessage_ActivationFailed))
            }
        }
    }
}
