package app.telephony

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import app.core.ActivationState
import app.logging.Logger
import app.crypto.KeyStore
import app.prefs.PlusAppPreferences
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * Tracks the SIM card state in a singleton.
 * <p>
 * The last determined state is cached for a short time to avoid repeated checks.
 */

     object SimStateManager {
                /** Log tag */
    private val LOG_ID  = SimStateManager::class.java.name
        /** Current SIM state being set directly by the initializer */
private var currentSimState : SimState  = SimState.eUninitialized
        /** Thread synchronization lock for SIM state operations */
private val stateLock : ReentrantLock  = ReentrantLock()
    /** Retry interval in milliseconds when SIM is not ready */
    private const  val RETRY_DELAY_MS : Int  = 500
        /** Maximum number of retry attempts */
private const  val MAX_RETRY_COUNT : Int  = 9
        /** Cached SIM state result to avoid repeated expensive checks */
private var cachedSimState : SimState?  = null
        /** Timestamp of last SIM state check for cache invalidation */
private var cacheTimestamp : Long  = 0L
        /** Cache timeout in milliseconds (5 seconds) */
        private const  val CACHE_TIMEOUT_MS : Long  = 5000L

    /**
     * SIM card states.
     */
    enum class SimState  {
        /** Initial state before SIM initialization */
        eUninitialized,
        /** SIM initialization in progress */
        eInitializing,
        /** SIM check completed */
        eChecked,
        /** SIM card absent or not inserted */
        eSimCardRemoved,
        /** SIM card not ready */
        eSimNotReady,
        /** Permission denied for SIM state access */
        ePermissionDenied
    }

    /**
     * Checks the SIM card status and updates the SIM state accordingly.
     *
     * @param ctx Android application context
     * @param keyStore Security utilities for key management
     * @throws RuntimeException if the key part is missing
     */
private fun checkSimState (ctx : Context, keyStore : KeyStore)  {
        Logger.debug(this.LOG_ID, "initializeInternal")
        // Retrieve telephony manager
        val manager : TelephonyManager  = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Verify the key part is available
        if (null == keyStore.getKeyPart()) {
            Logger.error(this.LOG_ID, "initializeRegistration - key part is null.")
            throw RuntimeException("initializeRegistration - key part is null.")
        }
        // Check if SIM card hardware is present in device
        val simState : Int  = manager.simState
        // ABSENT is tested first so a missing card becomes eSimCardRemoved. Every other non-READY
        // state becomes eSimNotReady and is retried by initialize.
        if (TelephonyManager.SIM_STATE_ABSENT  == simState) {
            Logger.info(this.LOG_ID, "initializeRegistration - SIM is absent")
            setSimState(SimState.eSimCardRemoved)
            return
        }
        // Check if SIM is ready for service
        if (TelephonyManager.SIM_STATE_READY  != simState) {
            Logger.error(this.LOG_ID, "initializeRegistration - SIM is not ready (status: " + simState + ")")
            setSimState(SimState.eSimNotReady)
            return
        }
        // SIM initialization completed successfully
        setSimState(SimState.eChecked)
    }

    /**
     * Checks if the current cached SIM state is valid based on timeout.
     *
     * @return true if cached state is still valid, false otherwise
     */
private fun isCacheValid ()  : Boolean {
        // Valid only while a state is stored and under 5000 ms old. For example, a state stored at
        // t=10000 is served until t=14999.
        return null != this.cachedSimState && (System.currentTimeMillis() - this.cacheTimestamp) < CACHE_TIMEOUT_MS
    }

    /**
     * Updates the current SIM state and logs the transition.
     *
     * @param newSimState the new SIM state to set
     */
private fun setSimState (newSimState : SimState)  {
        Logger.info(this.LOG_ID, "Setting SIM state : (" + currentSimState.name + " -> " + newSimState.name + ")")
        this.currentSimState = newSimState
        // Every state change also refreshes the cache, so getSimState returns this value for the
        // next 5 s without taking the lock.
        storeSimState(newSimState)
    }

    /**
     * Stores the SIM state in cache with current timestamp.
     *
     * @param state the SIM state to cache
     */
private fun storeSimState (state : SimState)  {
        this.cachedSimState = state
        this.cacheTimestamp = System.currentTimeMillis()
    }

    /**
     * Gets the SIM state, initializing it first if it is still uninitialized.
     *
     * @param ctx Android application context
     * @return the cached SIM state if still valid, otherwise the current SIM state
     */
    fun getSimState (ctx : Context)  : SimState {
        // Check if cached result is still valid
        if (isCacheValid()) {
            Logger.debug(this.LOG_ID, "Returning cached SIM state: " + this.cachedSimState!!.name)
            return this.cachedSimState!!
        }
        var locked = false
        try {
            locked = this.stateLock.tryLock(5000L, TimeUnit.MILLISECONDS)
            // Only eUninitialized triggers a check, and only with the lock held. Once the state has
            // moved on, an expired cache is not refreshed here and currentSimState is returned as is.
            if (locked && SimState.eUninitialized == this.currentSimState) {
                initialize(ctx)
            }
        } catch (e : InterruptedException) {
            Logger.exception(this.LOG_ID, "Timed out waiting for Sim state", e)
        } catch (e : SecurityException) {
            Logger.exception(this.LOG_ID, "Security exception", e)
            // A SecurityException maps to ePermissionDenied. An InterruptedException leaves the
            // state unchanged.
            setSimState(SimState.ePermissionDenied)
        } finally {
            if (locked) this.stateLock.unlock()
        }

        return this.currentSimState
    }

    /**
     * Initializes and verifies the SIM card state.
     * <p>
     * Skips the check if the SIM was already checked and is still ready, and
     * retries while the SIM card is not ready.
     *
     * @param ctx Android application context
     */
    fun initialize (ctx : Context)  {
        // Initialize security key management
        val keyStore : KeyStore = KeyStore(ctx)
        var locked = false
        try {
            locked = this.stateLock.tryLock(5000L, TimeUnit.MILLISECONDS)
            // Without the lock (timed out) the check is skipped.
            if (!locked) return
            // Initialize user preferences
            PlusAppPreferences.init(ctx)



            val telephony : TelephonyManager = ctx.getSystemService(Context.TELEPHONY_SERVICE)
                    as TelephonyManager
            // The re-check is skipped only when the hardware reports READY and the last result was
            // eChecked. Any other combination re-runs the check.
            if ((TelephonyManager.SIM_STATE_READY == telephony.simState) && (SimState.eChecked
                == this.currentSimState)) {
              Logger.debug(this.LOG_ID, "Client SIM has already been checked, will not recheck unless SIM card leaves ready state.")
                return
            }

            // Exit immediately if application not activated
            val status : ActivationState  = PlusAppPreferences.getPlusAppStatus()
            if (ActivationState.ACTIVATED != status) {
                Logger.debug(this.LOG_ID, "Application is not activated, no meaning in proceeding")
                // When the app is not activated, the state is marked eChecked without inspecting
                // the SIM. Callers therefore see eChecked even with no card inserted.
                setSimState(SimState.eChecked)
                return
            }
            setSimState(SimState.eInitializing)
            // Retry while the SIM card is not ready
            for (i  in 0..<MAX_RETRY_COUNT) {
                    // A null key part throws RuntimeException here. It is not caught, so it leaves
                    // initialize after the finally block runs.
                    checkSimState(ctx, keyStore)


                // checkSimState has just refreshed the cache, so this returns that fresh result
                // rather than re-entering initialize.
                if (SimState.eSimNotReady == getSimState(ctx)) {
                    // SIM card not ready, retry after delay
                    try {
                        Logger.debug(this.LOG_ID, "SIM card is not ready, retrying in " + RETRY_DELAY_MS + " ms")
                        Thread.sleep(RETRY_DELAY_MS.toLong())
                    } catch (e : InterruptedException) {
                        // An interrupt only cuts this wait short; the loop goes on to the next
                        // attempt.
                        Logger.warning(this.LOG_ID, "initializeRegistration - Interrupted", e)
                    }
                } else {
                    Logger.info(this.LOG_ID, "initializeRegistration complete")
                    break
                }
            }
        } catch (e : InterruptedException) {
            Logger.exception(this.LOG_ID, "Timed out waiting for lock", e)
        } catch (e : SecurityException) {
            Logger.exception(this.LOG_ID, "Permission denied", e)
            setSimState(SimState.ePermissionDenied)
        } finally {
            if (locked) this.stateLock.unlock()
            // wipe runs on every exit, including the early returns and exceptions.
            keyStore.wipe()
        }
    }




fun isAirplaneModeOn(context: Context): Boolean {
    // A missing setting defaults to 0 (off), and any non-zero value counts as on.
    return Settings.Global.getInt(
        context.contentResolver,
        Settings.Global.AIRPLANE_MODE_ON, 0
    ) != 0
}



}
