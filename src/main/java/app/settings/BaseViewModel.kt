package app.settings

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.telephony.ConnectivityState
import app.telephony.NetworkConnectivityService
import app.logging.Logger
import app.telephony.SimStateManager
import app.telephony.SimStateManager.SimState
import app.ui.common.AlertLevel
import app.ui.common.DialogState
import com.landario.plusapp.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base ViewModel providing shared functionality:
 * 
 * 1. State Management:
 * - Loading state StateFlow
 * - Error state StateFlow
 * - Message state StateFlow
 * - Dialog state StateFlow
 * 
 * 2. Network Connectivity:
 * - Reactive network connectivity state observation
 * 
 * 3. Exception Handling:
 * - Consistent error handling approach with logging
 * 
 * 4. Resources Management:
 * - Access to application resources
 * - String utility functions
 */
abstract class BaseViewModel(
    application: Application,
    networkConnectivityService: NetworkConnectivityService?
) : AndroidViewModel(application) {
    
    // Logger tag for this ViewModel and its subclasses
    protected val tag = this.javaClass.name

    // Loading state management
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    // Error state management 
    private val _error = MutableStateFlow<Pair<AlertLevel, String>?>(null)
    val errorState: StateFlow<Pair<AlertLevel, String>?> = _error

    // Message state management
    private val _message = MutableStateFlow<String?>(null)
    val messageState: StateFlow<String?> = _message

    // Dialog state management
    private val _dialog = MutableStateFlow(DialogState.DEFAULT)
    val dialogState: StateFlow<DialogState> = _dialog

    // Network connectivity state
    val connectivityState: StateFlow<ConnectivityState>? = networkConnectivityService?.observeConnectivity()?.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        networkConnectivityService.currentConnectivityState()
    )
    
    /**
     * Check if the device is connected to the network
     */
    protected fun isConnected(): Boolean {
        // With no connectivity service the flow is null, which counts as connected; any state
        // other than DISCONNECTED also counts as connected.
        return connectivityState?.value != ConnectivityState.DISCONNECTED
    }
    
    /**
     * Execute an operation on the IO dispatcher with proper error handling
     */
    protected fun launchIO(errorMessage: String, block: suspend () -> Unit) = 
        viewModelScope.launch(Dispatchers.IO) {
            // Exceptions are logged and turned into an ERROR alert; unlike launchOn,
            // this leaves the loading flag alone.
            try {
                block()
            } catch (e: Exception) {
                Logger.error(tag, "Error executing launchIO()", e)
                setError(AlertLevel.ERROR, errorMessage)
            }
        }
    
    /**
     * Called when the ViewModel should check the connectivity state
     * Subclasses can override this to implement their own connectivity check logic
     */
    open fun checkConnectivity(context: Context) {
        // Check connectivity state
        checkConnectivityState(context)
    }

    /**
     * Set the loading state
     */
    protected fun setLoading(isLoading: Boolean) {
        _loading.value = isLoading
    }

    /**
     * Set the error state
     */
    protected fun setError(level: AlertLevel, message: String) {
        // StateFlow drops a value equal to the current one, so the same level and message set
        // twice emit once unless cleared in between.
        _error.value = level to message
    }

    /**
     * Set a message
     */
    protected fun setMessage(text: String) {
        _message.value = text
    }

    /**
     * Show a dialog with the given parameters
     */
    protected fun showDialog(
        title: String = "",
        message: String = "",
        level: AlertLevel = AlertLevel.INFO,
        showPositiveButton: Boolean = true,
        positiveButtonText: String = getString(R.string.General_ButtonTitle_Ok),
        onPositiveButtonClick: () -> Unit = { },
        negativeButtonText: String = getString(R.string.General_ButtonTitle_Cancel),
        onNegativeButtonClick: () -> Unit = { clearDialog() },
        onDismiss: () -> Unit = { clearDialog() }
    ) {
        // Show is always true here; hiding goes through clearDialog, which the negative and
        // dismiss defaults call while the positive default does nothing.
        _dialog.value = DialogState(
            visible = true,
            title = title,
            message = message,
            level = level,
            showPositiveButton = showPositiveButton,
            positiveButtonText = positiveButtonText,
            onPositiveButtonClick = onPositiveButtonClick,
            negativeButtonText = negativeButtonText,
            onNegativeButtonClick = onNegativeButtonClick,
            onDismiss = onDismiss
        )
    }
    
    /**
     * Show a specialized dialog for no internet connection
     */
    protected fun showNoInternetDialog() {
        showOneButtonDialog(
            title = getString(R.string.General_Error_NoInternetConnection),
            message = getString(R.string.General_PopUp_Message_InternetConnectionMissing),
            alertLevel = AlertLevel.ERROR,
            buttonText = getString(R.string.General_ButtonTitle_Close),
            onSelected = { clearDialog() },
            onDismiss = { clearDialog() }
        )
    }
    
    /**
     * Show a dialog with a single button (useful for error messages)
     */
    protected fun showOneButtonDialog(
        title: String = "",
        message: String = "",
        alertLevel: AlertLevel = AlertLevel.INFO,
        buttonText: String = getString(R.string.General_ButtonTitle_Ok),
        onSelected: () -> Unit = { clearDialog() },
        onDismiss: () -> Unit = { clearDialog() }
    ) {
        // The lone button is the negative slot with the positive one hidden, so buttonText and
        // onSelected land on the negative button.
        showDialog(
            title = title,
            message = message,
            level = alertLevel,
            showPositiveButton = false,
            negativeButtonText = buttonText,
            onNegativeButtonClick = onSelected,
            onDismiss = onDismiss
        )
    }

    /**
     * Clear the dialog
     */
    fun clearDialog() {
        _dialog.value = DialogState.DEFAULT
    }

    /**
     * Display a toast message
     */
    protected fun showToast(message: String) {
        // Call from the main thread: Toast.makeText throws on a thread with no Looper, such as the
        // IO dispatcher used by launchIO.
        Toast.makeText(getApplication<Application>().applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Get a string resource using application context
     */
    protected fun getString(resourceId: Int): String {
        return getApplication<Application>().applicationContext.getString(resourceId)
    }

    /**
     * Get a formatted string resource with the given args
     */
    protected fun getFormattedString(resourceId: Int, vararg args: Any): String {
        // The args fill the resource's format specifiers in order, as String.format does.
        return getApplication<Application>().applicationContext.getString(resourceId, *args)
    }
    
    /**
     * Get access to the mutable message flow (for subclass use)
     */
    protected val messageStateFlow: MutableStateFlow<String?>
        get() = _message
        
    /**
     * Check airplane mode and SIM state and post a message describing any problem
     * @param context Application context
     */
    open fun checkConnectivityState(context: Context) {
        // Clear previous messages
        clearMessage()
        
        // Check if airplane mode is on
        when {
            // Airplane mode is checked first; when it is on, the SIM is not read and only the
            // flight-mode message is posted. The earlier clearMessage lets a repeated identical
            // message emit again.
            SimStateManager.isAirplaneModeOn(context) -> {
                setMessage(getString(R.string.General_InFlightMode))
            }
            else -> {
                // Check SIM state
                SimStateManager.initialize(context)
                // Only eChecked leaves the message empty; eSimCardRemoved has its own text and
                // every other state is reported as not ready.
                when (SimStateManager.getSimState(context)) {
                    SimState.eChecked -> {
                        // SIM is ready, nothing to report
                    }
                    SimState.eSimCardRemoved -> {
                        setMessage(getString(R.string.General_Error_SimNotPresent))
                    }
                    else -> {
                        // Other issue
                        setMessage(getString(R.string.General_Error_SimNotReady))
                    }
                }
            }
        }
    }
    
    /**
     * Clear the error state
     */
    fun clearError() {
        _error.value = null
    }
    
    /**
     * Clear the message
     */
    fun clearMessage() {
        _message.value = null
    }
    
    /**
     * Execute a block of code with loading state
     */
    protected fun launchOn(
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        errorMessage: String = "An error occurred",
        block: suspend () -> Unit
    ) {
        // Loading is set before switching dispatcher, so the flag is up while the block waits to
        // start. The flag is shared, so overlapping calls each clear it when they end.
        viewModelScope.launch {
            setLoading(true)
            try {
                withContext(dispatcher) {
                    block()
                }
            } catch (e: Exception) {
                // Only the fixed errorMessage reaches the UI; the exception itself goes to the
                // log.
                Logger.error(tag, "Error executing launchOn()", e)
                setError(AlertLevel.ERROR, errorMessage)
            } finally {
                // Runs on success and on failure, so a thrown block never leaves loading stuck on.
                setLoading(false)
            }
        }
    }
}
