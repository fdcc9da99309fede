/*
 * Backs the advanced settings screen, which switches between server environments. Three state
 * flows hold the fetched environment list, whether an additional environment is in use, and the
 * selected environment; the last two are seeded from PlusAppPreferences at construction. Each
 * change to the selection writes the name and the three base URIs to PlusAppPreferences along with
 * the flow, and the public entry points then post an info message naming the environment.
 * fetchEnvironments must have filled the list before selectEnvironment or enabling the option can
 * pick anything from it.
 */
package app.settings

import android.app.Application
import app.environment.EnvironmentRepository
import com.landario.plusapp.environment.api.Environment
import kotlinx.coroutines.flow.MutableStateFlow
import app.telephony.NetworkConnectivityService
import app.prefs.PlusAppPreferences
import app.ui.common.AlertLevel
import com.landario.plusapp.R

class AdvancedSettingsViewModel(application: Application, networkConnectivityService: NetworkConnectivityService
) : BaseViewModel(application, networkConnectivityService) {
    private val environmentRepository = EnvironmentRepository()
    /**
     * Empty until fetchEnvironments completes, so lookups against it find nothing before then.
     */
    private val environmentListState = MutableStateFlow<List<Environment>>(emptyList())

    private val configEnabledState = MutableStateFlow(PlusAppPreferences.isUseAdditionalEnvironment())

    /**
     * Built from the stored preference values, so the screen opens on the last saved choice.
     */
    private val selectedEnvironmentState = MutableStateFlow(
        Environment(
            PlusAppPreferences.environmentName,
            PlusAppPreferences.pasBaseUri,
            PlusAppPreferences.pushBaseUri,
            PlusAppPreferences.masBaseUri
        )
    )

    fun fetchEnvironments() {
        launchIO("Failed to fetch environments") {
            // Replaces the whole list with the fetched result; failures are handed to launchIO
            // with the given message.
            environmentListState.value = environmentRepository.getEnvironments().environments
        }
    }

    fun getEnvironmentList(): MutableStateFlow<List<Environment>> {
        return environmentListState
    }

    fun getSelectedEnvironmentFlow(): MutableStateFlow<Environment> {
        return selectedEnvironmentState
    }

    fun getConfigEnabledFlow(): MutableStateFlow<Boolean> {
        return configEnabledState
    }

    fun selectEnvironment(selectedEnvName: String) {
        // Matches by exact name. With no match, neither the flow nor the preferences change, yet
        // the info message below is still set.
        environmentListState.value.find { it.name == selectedEnvName }?.let { selectedEnv ->
            selectedEnvironmentState.value = selectedEnv
            PlusAppPreferences.environmentName = selectedEnv.name
            PlusAppPreferences.pasBaseUri = selectedEnv.pasBaseUri
            PlusAppPreferences.pushBaseUri = selectedEnv.pushBaseUri
            PlusAppPreferences.masBaseUri = selectedEnv.masBaseUri
        }
        setError(AlertLevel.INFO, getFormattedString(R.string.Settings_Advanced_Environment_Change_Text, selectedEnvName))
    }

    fun setConfigEnabled(isChecked: Boolean) {
        // The flag is stored before the environment is swapped, so it is saved even when the list
        // is empty and nothing can be applied.
        PlusAppPreferences.setUseAdditionalEnvironment(isChecked)
        configEnabledState.value = isChecked

        if (isChecked) {
            applySelectedEnvironment()
        } else {
            resetEnvironmentToDefault()
        }
        // Reads the flow after the swap, so the message names the environment just applied, for
        // example "default" after unchecking.
        setError(AlertLevel.INFO, getFormattedString(R.string.Settings_Advanced_Environment_Change_Text, selectedEnvironmentState.value.name))
    }

    private fun applySelectedEnvironment() {
        // Takes the first fetched entry, not an earlier selection. With an empty list, the current
        // selection and preferences stay as they are.
        environmentListState.value.firstOrNull()?.let { selectedEnv ->
            selectedEnvironmentState.value = selectedEnv
            PlusAppPreferences.environmentName = selectedEnv.name
            PlusAppPreferences.pasBaseUri = selectedEnv.pasBaseUri
            PlusAppPreferences.pushBaseUri = selectedEnv.pushBaseUri
            PlusAppPreferences.masBaseUri = selectedEnv.masBaseUri
        }
    }

    /**
     * The positive button enables the option through setConfigEnabled(true) and then clears the
     * dialog.
     */
    fun showConfigWarning() {
        showDialog(
            title = getString(R.string.Settings_Advanced_Env_Config_Checkbox_title),
            message = getString(R.string.Settings_Advanced_Env_Config_Checkbox_helper_text),
            level = AlertLevel.WARNING,
            onPositiveButtonClick = {
                setConfigEnabled(true)
                clearDialog()
            }
        )
    }

    private fun resetEnvironmentToDefault() {
        // Restores the built-in default in both the flow and the stored preferences.
        selectedEnvironmentState.value = defaultEnvironment
        PlusAppPreferences.environmentName = defaultEnvironment.name
        PlusAppPreferences.pasBaseUri = defaultEnvironment.pasBaseUri
        PlusAppPreferences.pushBaseUri = defaultEnvironment.pushBaseUri
        PlusAppPreferences.masBaseUri = defaultEnvironment.masBaseUri
    }

    companion object {
        private val defaultEnvironment = Environment(
            name = "default",
            pasBaseUri = "https://activate01.service.example",
            pushBaseUri = "https://push01.service.example",
            masBaseUri = "https://mas.cloud.example"
        )
    }
}
