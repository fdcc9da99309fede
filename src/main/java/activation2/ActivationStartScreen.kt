/*
 * Builds the first activation step, where the user enters a phone number and taps Next to start
 * activation through the view model. Input passes through onPhoneNumberChanged, which cleans the
 * text before storing it in the view model and sets a local validity flag that enables the button.
 * When the screen enters composition it asks for the notification permission, prefills the country
 * calling code and checks connectivity. Error and connectivity changes from the view model's flows
 * become snackbars, and a broadcast receiver stays registered only while the screen is composed.
 */
package activation2

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.landario.plusapp.R
import com.landario.plusapp.ui.utils.BroadcastUtils
import kotlinx.coroutines.launch
import app.ui.theme.TitleAccent
import app.ui.theme.Dimens
import app.logging.Logger
import app.telephony.ConnectivityState
import app.telephony.NetworkConnectivityService
import app.settings.StartActivationViewModel
import app.settings.StartActivationViewModelFactory
import app.telephony.CallingCodes
import app.ui.common.ManagedAlertDialog
import app.ui.common.AlertLevel
import app.ui.common.BaseScreen
import app.ui.common.GradientButton
import app.ui.common.MsisdnInput
import app.ui.common.SystemErrorText
import java.util.Locale

/**
 * The default view model is built once per owner by the factory, using the application context for
 * both the application and the connectivity service.
 */
@Composable
fun ActivationStartScreen(
    onActivated: () -> Unit = {},
    viewModel: StartActivationViewModel = viewModel(factory = StartActivationViewModelFactory(
        application = LocalContext.current.applicationContext as Application,
        networkConnectivityService = NetworkConnectivityService(LocalContext.current.applicationContext)
    ))
) {
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    val msisdnState = viewModel.getPhoneNumberState()
    val loadingState = viewModel.loading.collectAsState()
    val errorState = viewModel.errorState.collectAsState()
    // Until the connectivity flow emits, the state reads UNKNOWN, so no no-internet snackbar
    // appears at first composition.
    val statusState = viewModel.connectivityState!!.collectAsState(initial = ConnectivityState.UNKNOWN)
    val messageState = viewModel.messageState.collectAsState()

    // If the user denies the notification permission, a snackbar offers a shortcut to the app's
    // settings page; nothing happens when it is granted.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (!isGranted) coroutineScope.launch { PermissionSettingsCoroutine(context, snackbarHostState).run() }
    }
    // Keyed on Unit, so this runs once each time the screen enters composition. The prefix is
    // stored directly, without passing through onPhoneNumberChanged, so the Next button stays
    // disabled until the user edits the number.
    LaunchedEffect(Unit) {
        requestNotificationPermissionIfNeeded(context, permissionLauncher)
        val localePhonePrefix = getPhonePrefix(context)
        viewModel.setPhoneNumber(TextFieldValue(localePhonePrefix))
        viewModel.checkConnectivityState(context)
    }
    // Re-runs only when the error value changes; an identical error emitted twice in a row does
    // not show a second snackbar.
    LaunchedEffect(errorState.value) {
        val error = errorState.value
        if (error != null) {
            val (alertLevel, message) = error
            // Launched in the remembered scope rather than the effect's own, so a later error
            // change does not cancel a snackbar that is still showing. ActivationStatusCoroutine
            // also calls stopLoading once the snackbar call returns.
            coroutineScope.launch {
                ActivationStatusCoroutine(
                    snackbarHostState,
                    message,
                    alertLevel,
                    viewModel
                ).run()
            }
        }
    }

    // Show a message if the network is disconnected
    LaunchedEffect(statusState.value) {
        if (statusState.value == ConnectivityState.DISCONNECTED) {
            coroutineScope.launch() {
                NoInternetErrorCoroutine(snackbarHostState, context).run()
            }
        }
    }

    // Register/unregister connectivity interest, tied to this composable's lifecycle
    DisposableEffect(Unit) {
        // On every broadcast matching the default actions, the view model checks connectivity
        // again, which can update statusState and trigger the disconnected snackbar.
        val receiver = BroadcastUtils.registerBroadcastReceiver(
            context = context,
            actions = BroadcastUtils.getDefaultActions(),
            onReceive = { context, _ ->
                viewModel.checkConnectivity(context)
            }
        )

        // Returning this result unregisters the same receiver when the screen leaves composition.
        ConnectivityReceiverDisposable(context, receiver)
    }

    ManagedAlertDialog(viewModel.dialogState)

    // Next hands onActivated to startActivation, so the caller learns of success only through the
    // view model.
    ActivationStartScreenContent(snackbarHostState,
        loadingState.value,
        msisdnState.value,
        viewModel::setPhoneNumber,
        { viewModel.startActivation(onActivated) },
        messageState.value)
}

/**
 * The title is built from three strings: the first on its own line, then the second, in the accent
 * colour, and the third on one centred row.
 */
@Composable
private fun ActivationStartScreenColorTitle() {
    Text(stringResource(R.string.StartActivation_PageTitle_Part1), style = MaterialTheme.typography.headlineMedium)
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
        Text(
            stringResource(R.string.StartActivation_PageTitle_Part2),
            color = TitleAccent,
            style = MaterialTheme.typography.headlineMedium
        )
        Text(stringResource(R.string.StartActivation_PageTitle_Part3), style = MaterialTheme.typography.headlineMedium)
    }
}

/**
 * errorMessage comes from the view model's message state and is shown as inline text, apart from
 * the snackbar errors.
 */
@Composable
private fun ActivationStartScreenContent(
    snackbarHostState: SnackbarHostState,
    loading:Boolean,
    msisdnValue:TextFieldValue,
    onMsisdnChange:(TextFieldValue) -> Unit,
    onNextClick:() -> Unit,
    errorMessage:String? ){
    val focusManager = LocalFocusManager.current
    // The validity flag lives only in this composable and starts false, so the button is disabled
    // until the first edit.
    val validMsisdn = remember { mutableStateOf(false) }

    BaseScreen(snackbarHostState = snackbarHostState) {
        // While loading, a spinner appears above the form, and both the input and the Next button
        // are disabled.
        if (loading) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = Color.Black.copy(alpha = 0.5f),
                    strokeWidth = 4.dp
                )
            }
        }
        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // A tap anywhere in this box clears focus from the phone input.
                    TapDismissHandler(focusManager).handleTap(this)
                }
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(top = Dimens.topPadding),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                ActivationStartScreenColorTitle()
                Spacer(modifier = Modifier.height(40.dp))
                Text(
                    stringResource(R.string.GeneralActivation_Header_Step1),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleLarge
                )
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    stringResource(R.string.StartActivation_Description_Step1),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge
                )
                Spacer(modifier = Modifier.height(24.dp))
                MsisdnInput(
                    Modifier.fillMaxWidth(),
                    msisdnValue,
                    { newValue: TextFieldValue -> onPhoneNumberChanged(onMsisdnChange, validMsisdn, newValue) },
                    !loading
                )
                Spacer(modifier = Modifier.height(24.dp))
                // Enabled only when the sanitized number passes isValidMsisdn and no request is
                // running.
                GradientButton(
                    AlertLevel.INFO,
                    stringResource(R.string.General_ButtonTitle_Next),
                    onClick = { onNextClick() },
                    modifier = Modifier.width(Dimens.buttonWidth),
                    enabled = validMsisdn.value && !loading,
                )
                // The spacer and error text are composed only when the message is non-null.
                errorMessage?.let(){
                    Spacer(modifier = Modifier.height(32.dp))
                    SystemErrorText(
                        modifier = Modifier.fillMaxWidth(),
                        text = it
                    )
                }
            }
        }
    }
}
/**
 * The runtime notification permission exists only from Android 13, so on older versions this does
 * nothing and no result callback fires.
 */
private fun requestNotificationPermissionIfNeeded(context: Context, launcher: ActivityResultLauncher<String>) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        val granted = ContextCompat.checkSelfPermission(
            context, Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED

        if (granted) {
            Logger.d("ActivationStartScreen","Notification permission already granted.")
        } else {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
/**
 * The network country ISO is upper-cased before lookup; for example, if the table maps "SE" to
 * "46", a network reporting "se" gives "+46".
 */
private fun getPhonePrefix(context: Context): String = try {
    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    val countryIso = tm.networkCountryIso.uppercase(Locale.ROOT)
    // Any exception, such as a missing telephony service, or an unknown country falls back to a bare "+".
    val callingCode = CallingCodes.getCallingCodes()[countryIso]
    "+" + (callingCode ?: "")
} catch (e: Exception) {
    "+"
}
/**
 * A "+", then a non-zero digit, then 8 to 18 more digits, for 9 to 19 digits in all. For example,
 * "+46701234567" passes, while "+46701234" has only 8 digits and fails.
 */
private fun isValidMsisdn(msisdn: String) = msisdn.matches(Regex("[+][1-9][0-9]{8,18}"))
// Keeps a leading "+" followed by digits only and updates the validity flag
private fun onPhoneNumberChanged(
    setMsisdn: (TextFieldValue) -> Unit,
    validMsisdn: MutableState<Boolean>,
    newValue: TextFieldValue
) {
    // A leading "+" is dropped and put back, and every other non-digit is removed. For example,
    // "+46 70-12" and "46 70-12" both become "+467012".
    val sanitized = newValue.text.removePrefix("+").filter { it.isDigit() }. let { "+" + it }
    // The selection end is kept at 1 or more, so the cursor never sits before the "+".
    val newCursor = newValue.selection.end.coerceAtLeast(1) // prevent cursor before "+"
    setMsisdn(TextFieldValue(sanitized, selection = TextRange(newCursor)))
    // Validity is checked on the sanitized text, so spaces or dashes the user typed never affect
    // the result.
    validMsisdn.value = isValidMsisdn(sanitized)
}
