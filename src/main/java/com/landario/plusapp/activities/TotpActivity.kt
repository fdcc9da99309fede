/*
 * Lists the stored TOTP entries, refreshes their codes every second, and lets the user add entries
 * by scanning a QR code and delete them after a confirmation dialog. The view model's totps
 * LiveData is the source: each new value is decrypted on the IO dispatcher and submitted to the
 * adapter. A task on the main looper then resubmits freshly computed copies every second; onPause
 * removes it and onResume posts it again. Scanned codes are parsed off the main thread, checked
 * against the current list, and have their secret encrypted before insertion. Search text is
 * forwarded to the view model on every change.
 */
package com.landario.plusapp.activities

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.leinardi.android.speeddial.FabWithLabelView
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView
import com.landario.plusapp.LandarioApplication
import com.landario.plusapp.R
import app.crypto.KeyCipher
import com.landario.plusapp.data.TOTP
import app.ui.binding.ModalConfirmBinding
import app.ui.binding.TotpLayoutBinding
import app.logging.Logger
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.journeyapps.barcodescanner.ScanIntentResult
import app.totp.TotpAdapter
import app.totp.TotpListener
import app.totp.TotpViewModel
import app.totp.TotpViewModelFactory
import ui.ToastLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TotpActivity : PlusAppBaseActivity(), TotpListener {

    /**
     * Registered as a property initializer, so registration happens before the activity starts,
     * which registerForActivityResult requires; the result is handed to the IO dispatcher because
     * parsing, encryption and insertion run there.
     */
    private val qrScanLauncher = registerForActivityResult(
        ScanContract()
    ) { qrResult ->
        if (qrResult != null) {
            lifecycleScope.launch(Dispatchers.IO) {
                handleQrResult(qrResult)
            }
        }
    }

    /**
     * The factory is only built on first access, from the application's database DAO.
     */
    private val viewModel: TotpViewModel by viewModels {
        TotpViewModelFactory((application as LandarioApplication).database.totpDao())
    }

    /**
     * These are set in onCreate, and startPeriodicRefresh sets handler and handlerTask; onPause
     * and onResume use them, so they rely on onCreate having run first.
     */
    private lateinit var keyEncryption: KeyCipher
    private lateinit var totpAdapter: TotpAdapter
    private lateinit var totpLayoutBinding: TotpLayoutBinding
    private lateinit var handler: Handler
    private lateinit var handlerTask: Runnable

    companion object {
        /**
         * Tag passed to Logger for this activity's messages.
         */
        private val LOG_ID = TotpActivity::class.java.name
    }

    private fun setupSpeedDial() {
        val speedDialView: SpeedDialView = totpLayoutBinding.totpSpeedDial

        speedDialView.mainFab.setSize(FloatingActionButton.SIZE_NORMAL)

        // Adding new TOTP
        val fabScanQR: FabWithLabelView? = speedDialView.addActionItem(
            SpeedDialActionItem.Builder(
                R.id.fabScanQR, R.drawable.ic_camera_white
            )
                .setLabel(R.string.TOTP_FAB_ScanQR_Label).create()
        )
        // The action item's own button is given the same size as the main button.
        fabScanQR?.fab?.setSize(FloatingActionButton.SIZE_NORMAL)

        speedDialView.setOnActionSelectedListener { actionItem ->
            when (actionItem.id) {
                R.id.fabScanQR -> {
                    launchQrScanner()
                    false
                }

                else -> false
            }
        }
    }

    /**
     * Launches QR scanner
     */
    private fun launchQrScanner() {
        val scanOptions = ScanOptions()
        scanOptions.setOrientationLocked(false)
        scanOptions.setBeepEnabled(false) // Do not beep when scanning is completed
        scanOptions.setPrompt(getString(R.string.TOTP_ScanQR_Prompt)) // Prompt for the scanner dialog
        // Other barcode formats are not decoded.
        scanOptions.setDesiredBarcodeFormats("QR_CODE") // Type of barcode

        qrScanLauncher.launch(scanOptions)
    }

    /**
     * Takes the qrResult from qr-scanner
     * and try to parse it into a TOTP object.
     * Inserts the TOTP to db if it does not exists.
     *
     * @param pQrResult qr scan result
     */
    private suspend fun handleQrResult(pQrResult: ScanIntentResult) {
        try {
            // A result with no contents ends the handling without any message.
            val scannedData: String = pQrResult.contents ?: return
            val totp = TOTP.parse(scannedData)
            // If the LiveData has no value yet, the scan is dropped silently.
            val currentTotps = viewModel.totps.value ?: return
            // Relies on TOTP equality; the parsed entry has a plaintext secret, and it is compared
            // with observed entries whose secrets onTotpsUpdated has already decrypted.
            if (currentTotps.contains(totp)) {
                withContext(Dispatchers.Main) {
                    showToast(
                        ToastLevel.INFO,
                        getString(R.string.TOTP_ScanQR_Error_Duplicate)
                    )
                }
            } else {
                // The encrypted secret goes on a copy, which is what gets stored; the encryption
                // uses the IV carried by the parsed entry.
                val copy = totp.copy()
                copy.secret = keyEncryption.encrypt(
                    totp.secret,
                    totp.iv
                )
                viewModel.insertTotp(copy)
                // Trigger the handle to return and continue the refresh
                handler.post(handlerTask)
            }
        } catch (e: Exception) {
            Logger.d(LOG_ID, "Failed to register TOTP", e)
            withContext(Dispatchers.Main) {
                showToast(
                    ToastLevel.ERROR,
                    getString(R.string.TOTP_ScanQR_Error_General)
                )
            }
        }
    }

    /**
     * Shows modal for TOTP deletion.
     *
     * @param pTotp the totp to delete
     */
    private fun showDeleteTotpModal(pTotp: TOTP) {
        val modalConfirmBinding = ModalConfirmBinding.inflate(
            layoutInflater
        )
        // Not cancelable, so only the Yes or No button closes it.
        val deleteDialog: AlertDialog = AlertDialog.Builder(
            this,
            R.style.Theme_Landario_m_alert
        )
            .setCancelable(false)
            .setView(modalConfirmBinding.root)
            .create()

        modalConfirmBinding.confirmTitle.text = getString(
            R.string.TOTP_Remove_Dialog_Title
        )
        // The text resource is formatted with the issuer first and the label second.
        modalConfirmBinding.confirmText.text = getString(
            R.string.TOTP_Remove_Dialog_Text,
            pTotp.issuer,
            pTotp.label
        )
        modalConfirmBinding.confirmYesButton.setOnClickListener {
            // The dialog closes right away, without waiting for this delete to finish.
            lifecycleScope.launch(Dispatchers.IO) {
                viewModel.deleteTotp(pTotp)
            }
            deleteDialog.dismiss()
        }
        modalConfirmBinding.confirmNoButton.setOnClickListener { deleteDialog.dismiss() }
        deleteDialog.show()
    }

    /**
     * Sets up the handler task that refreshes the displayed codes.
     * The task reschedules itself every second once it has been posted.
     */
    private fun startPeriodicRefresh() {
        // The main looper makes every run of the task, and so every submitList call in it, happen
        // on the UI thread.
        handler = Handler(Looper.getMainLooper())
        handlerTask = object : Runnable {
            override fun run() {
                val currentTotps = viewModel.totps.value
                if (currentTotps != null) {
                    // Create a new list with copies of TOTP objects with updated codes
                    val updatedTotps = currentTotps.map { totp ->
                        totp.copy().also {
                            it.updateCode()
                        }
                    }
                    totpAdapter.submitList(updatedTotps)
                }
                // Rescheduling happens even when there is no list yet, so the loop only stops when
                // onPause removes the callbacks.
                handler.postDelayed(this, 1000) // Schedule next execution after 1 second
            }
        }
    }

    /**
     * Called when a new list of TOTPs is observed.
     *
     * @param pTotps New list of TOTP
     */
    private fun onTotpsUpdated(pTotps: List<TOTP>?) {
        if (pTotps != null) {
            // Decryption runs off the main thread; each secret is overwritten in place on the
            // observed objects before the list goes to the adapter.
            lifecycleScope.launch(Dispatchers.IO) {
                // Decrypt the seed and generate the new code
                for (totp in pTotps) {
                    totp.secret = keyEncryption.decrypt(
                        totp.secret,
                        totp.iv
                    )
                    totp.updateCode()
                }
                // The adapter is only updated on the main thread.
                withContext(Dispatchers.Main) {
                    totpAdapter.submitList(pTotps)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        totpLayoutBinding = TotpLayoutBinding.inflate(layoutInflater)
        setContentView(totpLayoutBinding.root)
        keyEncryption = KeyCipher(this)
        setupSpeedDial()
        totpAdapter = TotpAdapter(this)
        val totpRecyclerView: RecyclerView = totpLayoutBinding.totpListView
        totpRecyclerView.adapter = totpAdapter
        (totpRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        viewModel.totps.observe(this) { totps ->
            onTotpsUpdated(totps)
        }
        // This only builds the task; the first post happens in onResume, which always follows
        // onCreate.
        startPeriodicRefresh()
        setActionBarTitle(getString(R.string.TOTP_PageTittle))

        // Back closes an open speed dial but still finishes the activity in the same press.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val speedDial: SpeedDialView = totpLayoutBinding.totpSpeedDial
                if (speedDial.isOpen) {
                    speedDial.close()
                }
                finish()
            }
        })
    }

    private val searchListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String?): Boolean {
            // A null query is treated as an empty filter.
            viewModel.setSearchText(newText ?: "")
            return true
        }

        // Submitting does nothing extra, because filtering already happens on each text change.
        override fun onQueryTextSubmit(query: String?): Boolean {
            return true
        }
    }

    override fun onCreateOptionsMenu(pMenu: Menu): Boolean {
        menuInflater.inflate(R.menu.options_menu_totp, pMenu)

        val searchItem = pMenu.findItem(R.id.totp_search)
        val searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(searchListener)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The action bar's up button closes the activity.
            android.R.id.home -> {
                finish()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stop the periodic updates when the activity is paused
        handler.removeCallbacks(handlerTask)
    }

    override fun onResume() {
        super.onResume()
        // Restarts the one-second loop that onPause stopped.
        handler.post(handlerTask)
    }

    /**
     * A TotpListener callback; it asks for confirmation instead of deleting at once.
     */
    override fun onDelete(pTotp: TOTP) {
        showDeleteTotpModal(pTotp)
    }
}
