/*
 * Builds the general settings screen in Compose on top of a SettingsViewModel. SettingsScreen
 * collects the view model's state flows, turns alerts and lost connectivity into snackbars, and
 * refreshes the push state once on entry. It then hands the collected values to SettingsContent,
 * which decides which controls show and whether they are enabled. Switch changes and the
 * deactivate and clean-session buttons call back into the view model. Advanced settings opens as a
 * separate activity.
 */
package app.ui.advancedsettings

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.landario.plusapp.R
import com.landario.plusapp.activities.AdvancedSettingsActivity
import app.telephony.NetworkConnectivityService
import app.telephony.ConnectivityState
import app.settings.SettingsViewModel
import app.settings.SettingsViewModelFactory
import app.ui.common.AlertLevel
import app.ui.common.BaseScreen
import app.ui.common.GradientButton
import app.ui.common.ManagedAlertDialog
import app.ui.common.TopBarWithBackButton
import app.ui.common.showSnackbarWithLevel
import kotlinx.coroutines.launch

/**
 * viewModel() reuses an existing instance for the owner, so the factory and its NetworkConnectivityService
 * are used only when none exists yet.
 */
@Composable
fun SettingsScreen(
    onNavigateBack: () -> Unit,
    viewModel: SettingsViewModel =
        viewModel(
            factory =
                SettingsViewModelFactory(
                    application = LocalContext.current.applicationContext as Application,
                    networkConnectivityService = NetworkConnectivityService(LocalContext.current.applicationContext),
                ),
        ),
) {
    // remember keeps one SnackbarHostState across recompositions, so snackbars launched from the
    // effects below reach the same host that BaseScreen displays.
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    // Captured during composition because the effect blocks and click lambdas below are not
    // composable and cannot read LocalContext themselves.
    val context = LocalContext.current

    val isActivated by viewModel.activated.collectAsState()
    // This value is passed on as hasSessions == true, so any value other than true, null included,
    // hides the clean-session action.
    val hasSessions by viewModel.getHasSessionsFlow().collectAsState()
    val pushEnabled by viewModel.pushOn.collectAsState()
    val pushEnableToggle by viewModel.pushToggleEnabled.collectAsState()
    val isLoading by viewModel.loading.collectAsState()
    val alertState by viewModel.errorState.collectAsState()
    // The !! requires connectivityState to be non-null. Until the flow emits, the state reads
    // UNKNOWN, and collection pauses while the lifecycle is below STARTED.
    val connectivityState by viewModel.connectivityState!!.collectAsStateWithLifecycle(
        initialValue = ConnectivityState.UNKNOWN,
    )
    // A change of alertState restarts this effect, which cancels its previous run. The snackbar is
    // therefore launched in the remembered scope, so it and clearError are not cut short by the
    // next alert.
    LaunchedEffect(alertState) {
        // A null alertState does nothing. A non-null one is destructured as level first and
        // message second.
        alertState?.let { (level, errorMessage) ->
            coroutineScope.launch {
                snackbarHostState.showSnackbarWithLevel(errorMessage, level)
                // Runs only after the snackbar call returns. Resetting alertState lets a later
                // alert that is equal to this one change the key again and show again.
                viewModel.clearError()
            }
        }
    }
    // With the Unit key, this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.refreshPushState()
    }
    // Reacts to every change of state, but only a change to DISCONNECTED shows the message. For
    // example, UNKNOWN to DISCONNECTED shows it, DISCONNECTED to CONNECTED shows nothing, and a
    // later drop back to DISCONNECTED shows it again.
    LaunchedEffect(connectivityState) {
        if (connectivityState == ConnectivityState.DISCONNECTED) {
            coroutineScope.launch {
                snackbarHostState.showSnackbarWithLevel(
                    context.getString(R.string.General_Error_NoInternetConnection),
                    AlertLevel.ERROR,
                )
            }
        }
    }

    ManagedAlertDialog(viewModel.dialogState)

    BaseScreen(
        topBar = {
            TopBarWithBackButton(
                title = stringResource(R.string.Settings_General_PageTitle),
                onBackPressed = onNavigateBack,
            )
        },
        snackbarHostState = snackbarHostState,
        content = {
            SettingsContent(
                viewModel = viewModel,
                onNavigateBack = onNavigateBack,
                context = context,
                isLoading = isLoading,
                isActivated = isActivated,
                pushEnabled = pushEnabled,
                pushEnableToggle = pushEnableToggle,
                hasSessions = hasSessions == true,
            )
        },
    )
}

/**
 * Holds no state of its own. Every flag arrives already collected from SettingsScreen, and user
 * actions go straight to the view model.
 */
@Composable
private fun SettingsContent(
    viewModel: SettingsViewModel,
    onNavigateBack: () -> Unit,
    context: Context,
    isLoading: Boolean,
    isActivated: Boolean,
    pushEnabled: Boolean,
    pushEnableToggle: Boolean,
    hasSessions: Boolean,
) {
    // While isLoading is true, the spinner shows and every control below is disabled.
    if (isLoading) {
        // The spinner is placed above the Column rather than replacing it, so the controls stay
        // visible, though disabled, while loading.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                color = Color.White.copy(alpha = 0.5f),
                strokeWidth = 4.dp,
            )
        }
    }
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = 24.dp),
    ) {
        // The push switch, deactivation and clean-session actions appear only when
        // isActivated is true. Advanced settings stays visible either way.
        if (isActivated) {
            // Strings are resolved here in composition because stringResource cannot be called
            // from the click lambdas.
            val pushTitle = stringResource(R.string.Settings_General_Header_EnablePush)
            // The switch needs both pushEnableToggle and a false isLoading to be usable.
            SettingsSwitchRow(
                title = pushTitle,
                checked = pushEnabled,
                onCheckedChange = { checked ->
                    viewModel.togglePush(checked)
                },
                enabled = pushEnableToggle && !isLoading,
            )

            Spacer(modifier = Modifier.height(16.dp))

            val deactivateHeader = stringResource(R.string.Settings_General_Header_DeactivateApp)
            val deactivateTitle = stringResource(R.string.Settings_General_ButtonTitle_DeactivateApp)
            val deactivateMessage = stringResource(R.string.Settings_General_AlertMessage_Deactivate)

            // A click only asks the view model for a confirmation dialog. Going back happens only
            // if the view model later invokes the wrapped onNavigateBack.
            SettingsActionSection(
                alertType = AlertLevel.WARNING,
                title = deactivateHeader,
                buttonTitle = deactivateTitle,
                alertMessage = deactivateMessage,
                onClickAction = {
                    viewModel.showDeactivateDialog(onNavigateBack = { onNavigateBack() })
                },
                enabled = !isLoading,
            )

            // The clean-session action needs stored sessions and is nested under the activation
            // check, so both must be true for it to show.
            if (hasSessions) {
                // The spacer sits inside the hasSessions check, so no extra gap is left when the
                // clean-session section is hidden.
                Spacer(modifier = Modifier.height(16.dp))

                val cleanSessionHeader = stringResource(R.string.Settings_General_Header_CleanSession)
                val cleanSessionTitle = stringResource(R.string.Settings_General_ButtonTitle_CleanSessions)
                val cleanSessionMessage = stringResource(R.string.Settings_General_HelpText_CleanSession)

                // The click only asks the view model to show its clean-session dialog. Nothing is
                // removed directly from here.
                SettingsActionSection(
                    alertType = AlertLevel.WARNING,
                    title = cleanSessionHeader,
                    buttonTitle = cleanSessionTitle,
                    alertMessage = cleanSessionMessage,
                    onClickAction = { viewModel.showCleanSessionDialog() },
                    enabled = !isLoading,
                )
            }
        }
        // This spacer is always present, so the advanced button sits 32dp below the activated
        // block, or directly below the top padding when that block is hidden.
        Spacer(modifier = Modifier.height(32.dp))
        // Always show Advanced Settings
        val advancedSettingsTitle = stringResource(R.string.Settings_General_ButtonTitle_AdvancedSettings)
        // Unlike the controls above, this button is gated only by isLoading, never by activation.
        // It opens a new activity instead of using onNavigateBack.
        GradientButton(
            level = AlertLevel.INFO,
            text = advancedSettingsTitle,
            onClick = {
                context.startActivity(Intent(context, AdvancedSettingsActivity::class.java))
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading,
        )
    }
}
