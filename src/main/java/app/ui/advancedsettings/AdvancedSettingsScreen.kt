/*
 * Builds the Advanced Settings screen, which shows the current environment's name and its three
 * base URLs and can optionally offer a switch and a picker for another environment.
 * AdvancedSettingsScreen is the stateful entry point: it collects the view model's flows, fetches
 * environments once, shows errors as snackbars and hosts the view model's dialog. It passes plain
 * values and callbacks to AdvancedSettingsScreenContent, which draws the layout.
 * EnvironmentUrlCard and EnvironmentUrl render the URL block and show blank text when no
 * environment is selected.
 */
package app.ui.advancedsettings

import android.app.Application
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.prefs.PlusAppPreferences
import app.settings.AdvancedSettingsViewModel
import app.settings.AdvancedSettingsViewModelFactory
import app.telephony.NetworkConnectivityService
import app.ui.common.BaseScreen
import app.ui.common.ManagedAlertDialog
import app.ui.common.LandarioDropdownMenu
import app.ui.common.TopBarWithBackButton
import app.ui.common.showSnackbarWithLevel
import app.ui.theme.CardContainerColor
import com.landario.plusapp.R
import com.landario.plusapp.environment.api.Environment
import kotlinx.coroutines.launch

/**
 * viewModel() uses the factory only when no instance exists in the store yet. On later
 * recompositions the NetworkConnectivityService built here is not used.
 */
@Composable
fun AdvancedSettingsScreen(
    onNavigateBack: () -> Unit,
    viewModel: AdvancedSettingsViewModel = viewModel(
        factory = AdvancedSettingsViewModelFactory(
            LocalContext.current.applicationContext as Application,
            NetworkConnectivityService(LocalContext.current.applicationContext),
        )
    ),
) {
    // collectAsState() without an initial value is defined only for StateFlow, so each of these
    // four getters yields a StateFlow, and its current value is shown on the first frame.
    val configEnabled by viewModel.getConfigEnabledFlow().collectAsState()
    val environmentList by viewModel.getEnvironmentList().collectAsState()
    val environment by viewModel.getSelectedEnvironmentFlow().collectAsState()
    val error by viewModel.errorState.collectAsState()

    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    // Show each new error as a snackbar, then clear it
    LaunchedEffect(error) {
        // The destructuring means the error value carries an alert level followed by a message,
        // and the effect does nothing while error is null.
        error?.let { (alertLevel, errorString) ->
            scope.launch {
                // The job runs in the screen's coroutine scope, not the effect's own scope. When
                // clearError changes the error key and restarts the effect, this job is not
                // cancelled, so clearError still runs once showSnackbarWithLevel returns.
                snackbarHostState.showSnackbarWithLevel(errorString, alertLevel)
                viewModel.clearError()
            }
        }
    }

    // The Unit key makes the fetch run once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.fetchEnvironments()
    }

    // The dialog is driven only by viewModel.dialogState, so whatever the view model puts there,
    // such as the state set up by showConfigWarning, is drawn above the content.
    ManagedAlertDialog(viewModel.dialogState)

    AdvancedSettingsScreenContent(
        useAdditionalEnvironment = configEnabled,
        onUseAdditionalEnvironmentChanged = {
            if (it) {
                // Turning the option on only calls showConfigWarning, while turning it off saves
                // false at once. Because the checkbox mirrors configEnabled, it stays unchecked
                // until the view model changes that flow.
                viewModel.showConfigWarning()
            } else {
                viewModel.setConfigEnabled(false)
            }
        },
        environmentList = environmentList,
        environment = environment,
        onEnvironmentSelected = {
            viewModel.selectEnvironment(it)
        },
        onBackPressed = onNavigateBack,
        snackbarHostState = snackbarHostState,
        showEnvironmentConfig = PlusAppPreferences.isShowEnvironmentConfig(),
    )
}

/**
 * Takes all state and callbacks as parameters, so it can be composed without a view model. The
 * defaults give an empty list, no selection, a fresh SnackbarHostState and a visible configuration
 * section.
 */
@Composable
fun AdvancedSettingsScreenContent(
    useAdditionalEnvironment: Boolean,
    onUseAdditionalEnvironmentChanged: (Boolean) -> Unit,
    environmentList: List<Environment> = listOf(),
    environment: Environment? = null,
    onEnvironmentSelected: (String) -> Unit = {},
    onBackPressed: () -> Unit,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    showEnvironmentConfig: Boolean = true,
) {
    BaseScreen(
        topBar = {
            TopBarWithBackButton(
                title = stringResource(R.string.Settings_Advanced_PageTitle),
                onBackPressed = onBackPressed
            )
        },
        snackbarHostState = snackbarHostState,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 36.dp)
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.Settings_Advanced_Header_Environment),
                style = MaterialTheme.typography.titleMedium
            )
            // With no selected environment, the name shows as an empty string, and the row keeps
            // its layout.
            Text(text = environment?.name ?: "", style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(modifier = Modifier.height(16.dp))
        EnvironmentUrlCard(environment)

        if(showEnvironmentConfig)
        {
            Spacer(modifier = Modifier.height(24.dp))
            // checked is bound to the caller's value rather than local state, so a tap only
            // reports the new value and the box redraws when the caller changes it.
            SettingsCheckbox(
                modifier = Modifier
                    .padding(vertical = 4.dp),
                title = stringResource(R.string.Settings_Advanced_Env_Config_Checkbox_title),
                helperText = stringResource(R.string.Settings_Advanced_Env_Config_Checkbox_helper_text),
                checked = useAdditionalEnvironment,
                onCheckedChange = { checked ->
                    onUseAdditionalEnvironmentChanged(checked)
                }
            )
            // The selector appears only when showEnvironmentConfig is true and the checkbox value
            // is true.
            if (useAdditionalEnvironment) {
                // Environment selector
                Spacer(modifier = Modifier.height(16.dp))

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.Settings_Advanced_Env_Selector_title),
                        style = MaterialTheme.typography.titleMedium
                    )

                    // The menu lists environment names, and the callback receives the chosen name
                    // string, not an Environment. With no selection, the selected item is an empty
                    // string.
                    LandarioDropdownMenu(
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 32.dp),
                        items = environmentList.map { it.name },
                        selectedItem = environment?.name ?: "",
                        onItemSelected = { selectedEnvName ->
                            onEnvironmentSelected(selectedEnvName)
                        }
                    )
                }
            }
        }
    }
}

/**
 * Draws one labelled value, with the title above the value in a smaller style.
 */
@Composable
private fun EnvironmentUrl(
    title: String,
    value: String,
) {
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 8.dp)) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = value,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Always draws three rows, for the PAS, PUSH and MAS base URIs. When the environment is null, each
 * value is an empty string, so the labels still show.
 */
@Composable
private fun EnvironmentUrlCard(environment: Environment?) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(4.dp),
        colors = CardDefaults.cardColors(containerColor = CardContainerColor),
        elevation = CardDefaults.cardElevation(16.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        )
        {
            EnvironmentUrl(
                stringResource(R.string.Settings_Advanced_PAS_Url_title),
                environment?.pasBaseUri ?: ""
            )
            EnvironmentUrl(
                stringResource(R.string.Settings_Advanced_PUSH_Url_title),
                environment?.pushBaseUri ?: ""
            )
            EnvironmentUrl(
                stringResource(R.string.Settings_Advanced_MAS_Url_title),
                environment?.masBaseUri ?: ""
            )
        }
    }
}
