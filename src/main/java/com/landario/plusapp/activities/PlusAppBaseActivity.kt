/*
 * Base activity that the app's screens extend for shared setup and helpers. onCreate enables
 * edge-to-edge layout, sends back presses to the overridable onBackRequested, initialises
 * preferences and registers a default-network callback that keeps the networkAvailable flag
 * current until onDestroy unregisters it. Two result launchers finish this activity when the error
 * page returns or the start page is cancelled, so showErrorActivity and launchStartPageActivity
 * end the calling screen. The dialog helpers keep the last dialog in one field so onPause can
 * dismiss it, and attachBaseContext wraps the context so inflated views get a default font.
 */
package com.landario.plusapp.activities

import ui.ToastLevel

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import android.window.OnBackInvokedDispatcher

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat

import app.crypto.KeyStore
import app.crypto.SecureStore
import app.prefs.PlusAppPreferences
import app.telephony.SimStateManager

import app.logging.Logger

import com.landario.plusapp.R
import com.landario.plusapp.exceptions.DataPersistentException
import com.landario.plusapp.exceptions.PlusAppException

import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor

/**
 *
 * Class used for overriding methods that are global to every activity in this project.
 *
 */
open class PlusAppBaseActivity : AppCompatActivity() {

	/**
	 * Holds the most recently shown helper dialog; onPause dismisses only this one, so a dialog
	 * replaced by a later helper call is no longer tracked.
	 */
	private var dialog: AlertDialog? = null
	/**
	 * Written by the connectivity callback, which runs on a connectivity thread rather than the
	 * main thread, and read through getNetworkAvailable; volatile makes each write visible to
	 * later reads. Starts false, so no network is reported until the first capabilities callback
	 * arrives.
	 */
	@Volatile
	private var networkAvailable: Boolean = false

	companion object {
		private val TAG = PlusAppBaseActivity::class.java.name

		/**
		 * JvmField exposes the value to Java callers as a plain static field instead of a getter.
		 */
		@JvmField
		val SIZE_LIMIT = 8
	}

	// Finishes this activity when the start page is cancelled.
	private val startPageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
		// Only RESULT_CANCELED closes this screen; any other result, such as RESULT_OK, leaves it
		// running.
		if (it.resultCode == Activity.RESULT_CANCELED) finish()
	}

	// Finishes this activity when the error page returns.
	private val errorLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
		// Runs for every result code, including a back press on the error page, so the screen that
		// showed the error always closes.
		finish()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		Logger.debug(TAG, "onCreate()")
		super.onCreate(savedInstanceState)
		// Content draws behind the system bars, so layouts must apply window insets themselves.
		WindowCompat.setDecorFitsSystemWindows(window, false)

		registerBackHandler()

		// Init storage with application context.
		PlusAppPreferences.init(applicationContext)

		// Must stay paired with unregisterNetworkCallback in onDestroy, because unregistering a
		// callback that was never registered throws IllegalArgumentException.
		registerNetworkCallback()
	}

	private fun registerBackHandler() {
		// On API 34 and above the platform dispatcher is used; older versions use the AndroidX
		// dispatcher. Both paths call onBackRequested, so subclasses override that single method.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) { onBackRequested() }
		} else {
			onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
				override fun handleOnBackPressed() {
					onBackRequested()
				}
			})
		}
	}

	override fun onDestroy() {
		unregisterNetworkCallback()
		super.onDestroy()
	}

	/**
	 * This method is called when back button is pressed only.
	 *
	 */
	protected open fun onBackRequested() {
		// Default closes the screen; subclasses override it to intercept back.
		finish()
	}

	fun getNetworkAvailable(): Boolean {
		return networkAvailable
	}

	fun showErrorActivity(title: CharSequence, text: CharSequence) {
		// The title and message travel as extras under "errorTitle" and "errorMessage". Launching
		// through errorLauncher makes this activity finish once the error page returns.
		val intent = Intent(this, ErrorActivity::class.java)

		try {
			val bundle = Bundle()
			bundle.putCharSequence("errorTitle", title)
			bundle.putCharSequence("errorMessage", text)
			intent.putExtras(bundle)
			errorLauncher.launch(intent)
		} catch (e: ActivityNotFoundException) {
			Logger.error(TAG, "Could not load error activity ", e)
		}
	}

	/**
	 * Stores the OTP key and launches startpage activity.
	 *
	 */
	protected fun launchStartPageActivity() {
		val intent = Intent(this, StartPageActivity::class.java)

		try {
			// Make sure OTP key is stored
			initOtpKey()
			startPageLauncher.launch(intent)
		} catch (e: DataPersistentException) {
			Logger.critical(TAG, "launchStartPageActivity - DataPersistentException", e)
			showErrorActivity(getString(R.string.General_Error_Title_Error),
				getString(R.string.General_Error_ReactivationNeeded))
		} catch (e: PlusAppException) {
			Logger.critical(TAG, "launchStartPageActivity - PlusAppException", e)
			showErrorActivity(getString(R.string.General_Error_Title_Error),
				getString(R.string.General_Error_ReactivationNeeded))
		}
	}

	fun setNetworkAvailable(available: Boolean) {
		this.networkAvailable = available
	}

	fun showMessageDialog(msgId: Int) {
		// Not cancelable, so only OK closes it; the activity keeps running.
		dialog = AlertDialog.Builder(this)
			.setMessage(msgId)
			.setCancelable(false)
			.setPositiveButton(R.string.General_ButtonTitle_Ok) { di, _ ->
				di.cancel()
			}
			.create()
		dialog?.show()
	}

	open fun showMessageDialogAndFinish(msgId: Int) {
		// Unlike showMessageDialog, OK finishes the activity instead of just closing the dialog.
		dialog = AlertDialog.Builder(this).setMessage(msgId).setCancelable(false)
			.setPositiveButton(R.string.General_ButtonTitle_Ok) { _, _ ->
				this.finish()
			}.create()
		dialog?.show()
	}

	fun showToast(level: ToastLevel, message: String) {
		val inflater: LayoutInflater = layoutInflater
		// The parent only provides layout params; with attachToRoot false, the inflated view is
		// not added to the content.
		val parentView = findViewById<View>(android.R.id.content) as ViewGroup
		// The when is used as an expression, so a new ToastLevel value needs its own layout branch
		// here.
		val view: View = when (level) {
			ToastLevel.ERROR -> inflater.inflate(R.layout.landario_toast_error, parentView, false)
			ToastLevel.INFO -> inflater.inflate(R.layout.landario_toast_info, parentView, false)
		}
		val messageView = view.findViewById<TextView>(R.id.toast_message)
		messageView.text = message
		val toast = Toast(applicationContext)
		toast.setGravity(Gravity.CENTER, 0, 0) // Change Gravity from Bottom to in middle.
		toast.duration = Toast.LENGTH_SHORT
		toast.view = view
		toast.show()
	}

	@Throws(DataPersistentException::class)
	protected fun initOtpKey() {
		val keyStore = KeyStore(applicationContext)

		// The key part is handed to SecureStore under "otpkey". wipe runs only after the
		// constructor returns, so a DataPersistentException skips it and propagates to the caller.
		SecureStore("otpkey", this, keyStore.getKeyPart(), true)
		keyStore.wipe()
	}

	override fun attachBaseContext(newBase: Context) {
		val viewPump = ViewPump.builder()
			.addInterceptor(CalligraphyInterceptor(
				CalligraphyConfig.Builder()
					.setDefaultFontPath("fonts/HurmeGeometricSans2-Regular.ttf")
					.setFontAttrId(R.attr.fontPath).build())).build()
		// ViewPump 2 takes its instance through init(); wrap() then reads it.
		ViewPump.init(viewPump)
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
	}

	override fun onPause() {
		super.onPause()
		// Any tracked dialog closes whenever the activity leaves the foreground, so its button
		// actions cannot run after that.
		dialog?.dismiss()
	}

	@RequiresPermission(Manifest.permission.READ_PHONE_STATE)
	@RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	protected fun checkSim(): Boolean {
		// Must be initialised before getSimState is queried.
		SimStateManager.initialize(this)
		val context = applicationContext
		val simState = SimStateManager.getSimState(context)
		// Only the removed and permission-denied states fail; any other state counts as ready and
		// returns true. On failure, the error page is shown and later finishes this activity.
		if (simState === SimStateManager.SimState.eSimCardRemoved) {
			Logger.warn(TAG, "checkSim - SIM removed")
			showErrorActivity(getString(R.string.General_Error_SimNotPresent),
				getString(R.string.General_Error_SimNotPresent))
		} else if (simState === SimStateManager.SimState.ePermissionDenied) {
			Logger.warn(TAG, "checkSim - Permission denied")
			showErrorActivity(getString(R.string.General_Error_MissingPermissions_Title),
				getString(R.string.General_Error_MissingPermissions_Message))
		} else {
			Logger.info(TAG, "checkSim - State ready and true")
			return true
		}
		return false
	}

	/**
	 * Each call enables home-as-up with a transparent indicator, sets the title and clears the bar
	 * background; it does nothing when there is no support action bar.
	 */
	fun setActionBarTitle(title: String) {
		//hide back arrow and top bar.
		val supportBar = supportActionBar
		if (supportBar != null) supportBar.setDisplayHomeAsUpEnabled(true)

		if (supportBar != null) supportBar.setTitle(title)

		if (supportBar != null) supportBar.setHomeAsUpIndicator(android.R.color.transparent)

		if (supportBar != null) supportBar.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
	}

	/**
	 * Shows confirm dialog with message and two buttons
	 * @param title the title of the dialog
	 * @param msg the message in the dialog
	 * @param positiveBtnTxt the text of the positive button
	 * @param negativeBtnTxt the text of the negative button
	 * @param positiveAction function to run if positive button is clicked
	 * @param negativeAction function to run if negative button is clicked
	 *
	 */
	protected fun showConfirmDialog(title: String, msg: String, positiveBtnTxt: String, negativeBtnTxt: String,
		positiveAction: () -> Unit, negativeAction: () -> Unit) {

		// The Material dialog theme is applied regardless of the activity's own theme.
		val builder = AlertDialog.Builder(ContextThemeWrapper(this,
			android.R.style.Theme_Material_Dialog))
		// set title
		val dialog = builder.setTitle(title)
			.setMessage(
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// Legacy HTML mode, matching the older one-argument call.
					Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
				} else {
					@Suppress("DEPRECATION")
					Html.fromHtml(msg)
				})
			.setCancelable(false)
			.setPositiveButton(positiveBtnTxt) { di, _ ->
				di.dismiss()
				// The dialog is dismissed before the caller's action runs, so the action may open
				// another screen or dialog.
				positiveAction()
			}
			.setNegativeButton(negativeBtnTxt) { di, _ ->
				di.dismiss()
				negativeAction()
			}
			.create()

		if (dialog != null) {
			dialog.show()
		}

		// The message view only exists once show() has run. LinkMovementMethod makes links in the
		// HTML message clickable.
		val message: TextView? = dialog.findViewById(android.R.id.message)
		message!!.movementMethod = LinkMovementMethod.getInstance()
		// Stored so onPause can dismiss it like the other helper dialogs.
		this.dialog = dialog
	}

	@SuppressLint("PrivateResource")
	private fun registerNetworkCallback() {
		// Uses the application context so the service lookup is not tied to this activity
		// instance.
		val connectivity = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		Logger.debug(TAG, "Register network callback for detecting network status.")
		connectivity.registerDefaultNetworkCallback(networkCallback)
	}

	private fun unregisterNetworkCallback() {
		val connectivity = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		Logger.debug(TAG, "Unregister network callback for detecting network status.")
		connectivity.unregisterNetworkCallback(networkCallback)
	}

	private val networkCallback = object : ConnectivityManager.NetworkCallback() {
		// Example: a Wi-Fi network behind a captive portal has INTERNET but not VALIDATED, so
		// available is false.
		override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
			// The network counts as available when it has INTERNET and is VALIDATED.
			val available: Boolean = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
					networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
			setNetworkAvailable(available)
		}

		override fun onLost(network: Network) {
			// A replacement default network reports its state later through onCapabilitiesChanged.
			setNetworkAvailable(false) // Mark as network not available.
		}
	}
}
