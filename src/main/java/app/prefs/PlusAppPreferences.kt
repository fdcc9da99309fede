/*
 * Persists the app's settings and activation bookkeeping in two private SharedPreferences files: a
 * main file for tokens, base URIs, push flags, the stored SMS and activation status, and a
 * separate file that holds only the OTP counter. init must bind both files before any other member
 * is used. Most setters write with apply, which updates memory at once and saves in the
 * background. Steps whose outcome matters use commit and report or throw on failure. Time-limited
 * state, such as an activation start or a received SMS, is stored with a timestamp and checked
 * against a fixed window when read back.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.core.ActivationState
import app.logging.Logger
import com.landario.plusapp.preferences.PreferencesException

/**
 * Utility class for storing user settings.
 */
object PlusAppPreferences {
    private val TAG = PlusAppPreferences::class.java.name
    /**
     * Public, so code outside this object can open the same main file by this name.
     */
    const val PREFNAME = "landarioPlusAppPrefName"
    private const val PREF_ACTIVATED_VALUE = "ACTIVATED"
    /**
     * Fallback base URIs that the getters return until a value is stored under the matching key.
     */
    private const val PREF_MAS_BASE_URI_DEFAULT = "https://mas.service.example"
    private const val PREF_PAS_BASE_URI_DEFAULT = "https://activate01.service.example"
    private const val PREF_PUSH_BASE_URI_DEFAULT = "https://push01.service.example"
    private const val PREF_ACTIVATION_START = "activationStartTime"
    private const val PREF_ENVIRONMENT_NAME = "environmentName"
    private const val PREF_STORED_SMS_TIMESTAMP = "storedSmsTimestamp"
    private const val PREF_PROVISIONING_STATUS = "plusappstatus"
    private const val PREF_REGISTRATION_ID = "registration_id"
    private const val PREF_STORED_SMS = "storedSms"
    private const val PREF_AUTH_TOKEN = "authToken"
    private const val PREF_OTP_COUNTER = "otpcounter"
    private const val PREF_PUSH_REGISTERED = "push_registered"
    private const val PREF_PUSH_ENABLED = "pushenabled"
    private const val PREF_PUSH_API_VERSION = "pushApiVersion"
    private const val PREF_PREVIOUS_PAYLOAD_CHALLENGE = "previousPayloadChallenge"
    private const val PREF_MAS_BASE_URI = "masBaseUri"
    private const val PREF_PAS_BASE_URI = "pasBaseUri"
    private const val PREF_PUSH_BASE_URI = "pushBaseUri"
    private const val PREF_USE_ADDITIONAL_ENVIRONMENT = "useAdditionalEnvironment"
    private const val PREF_SHOW_ENVIRONMENT_CONFIG = "showEnvironmentConfig"
    private const val PREF_MSISDN = "msisdn"
    private const val PREF_POLICY_VERSION = "policy_accepted_version_code"
    private const val PREF_APP_IN_FOREGROUND = "is_foreground"
    /**
     * Windows in milliseconds: an activation start counts for 60000 ms (one minute) and a stored
     * SMS for 300000 ms (five minutes).
     */
    private const val ACTIVATION_TIMEOUT_MILLI = 60000
    private const val RECENT_SMS_TIMEOUT_MILLI = 300000
    private const val DEFAULT_PUSH_API_VERSION = 2

    /**
     * Main settings file; the OTP counter lives in its own file, so clearAll has to reset both.
     */
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var otpPreferences: SharedPreferences

    /**
     * Application context from the last init, compared by identity to decide whether the files
     * must be reopened.
     */
    private var boundContext: Context? = null

    /**
     * Must run before any other method, or the lateinit fields throw. Later calls from the same
     * application are ignored; a new application (as each Robolectric test has) binds anew.
     */
    fun init(context: Context) {
        // Locks on the object, the same monitor isDuplicatePayload uses, so binding and the
        // challenge check never interleave.
        synchronized(this) {
            if (boundContext !== context.applicationContext) {
                boundContext = context.applicationContext
                sharedPreferences = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE)
                otpPreferences = context.getSharedPreferences("PlusAppOtpGenerator", Context.MODE_PRIVATE)
            }
        }
    }

    /**
     * Remembers only the most recent non-empty challenge: for challenges A, B, A the third call
     * returns false, because B replaced A. An empty challenge always returns false and is not
     * stored.
     */
    fun isDuplicatePayload(challenge: String): Boolean {
        synchronized(this) {
            Logger.d(TAG, "Checking challenge: $challenge")
            if (!challenge.isEmpty()) {
                val previousChallenge = sharedPreferences.getString(
                    PREF_PREVIOUS_PAYLOAD_CHALLENGE, ""
                )!!
                return if (previousChallenge == challenge) {
                    Logger.d(TAG, "Duplicate payload detected")
                    true
                } else {
                    // The new challenge is committed synchronously inside the lock, so the next
                    // call sees it at once; the commit result is ignored.
                    sharedPreferences.edit().apply {
                        putString(
                            PREF_PREVIOUS_PAYLOAD_CHALLENGE, challenge
                        )
                        commit()
                    }
                    false
                }
            }
            return false
        }
    }

    var authToken: String?
        get() {
        return sharedPreferences.getString(PREF_AUTH_TOKEN, null)
        }
        set(authToken) {
        // Storing null removes the key, so the getter returns null again; clearAll relies on this.
        sharedPreferences.edit().putString(PREF_AUTH_TOKEN, authToken).apply()
        }

    var environmentName: String
        get() {
        return sharedPreferences.getString(PREF_ENVIRONMENT_NAME, "default")!!
        }
        set(environmentName) {
        sharedPreferences.edit().putString(PREF_ENVIRONMENT_NAME, environmentName).apply()
        }

    var masBaseUri: String
        get() {
        return sharedPreferences.getString(PREF_MAS_BASE_URI, PREF_MAS_BASE_URI_DEFAULT)!!
        }
        set(masBaseUri) {
        sharedPreferences.edit().putString(PREF_MAS_BASE_URI, masBaseUri).apply()
        }

    var msisdn: String?
        get() {
        return sharedPreferences.getString(PREF_MSISDN, null)
        }
        set(msisdn) {
        // Unlike most setters, this one commits synchronously and blocks until the value is
        // written; its success flag is discarded.
        val pc = sharedPreferences.edit()
        pc.putString(PREF_MSISDN, msisdn)
        pc.commit()
        }

    /**
     * Reads 0 until incrementOtpCounter has run, and again after clearAll has removed the key.
     */
    fun getOtpCounter(): Long {
        return otpPreferences.getLong(PREF_OTP_COUNTER, 0L)
    }

    var pasBaseUri: String
        get() {
        return sharedPreferences.getString(PREF_PAS_BASE_URI, PREF_PAS_BASE_URI_DEFAULT)!!
        }
        set(pasBaseUri) {
        sharedPreferences.edit().putString(PREF_PAS_BASE_URI, pasBaseUri).apply()
        }

    fun getPlusAppStatus(): ActivationState {
        // Parses the stored name with valueOf, which throws IllegalArgumentException if the string
        // is not an ActivationState constant; setActivated stores the name ACTIVATED.
        return ActivationState.valueOf(sharedPreferences.getString(PREF_PROVISIONING_STATUS, "INSTALLED")!!)
    }

    fun getPolicyAcceptedVersionCode(): Int {
        // Defaults to 89 when nothing is stored, which is below the threshold of 90 that
        // isPolicyAccepted checks.
        return sharedPreferences.getInt(PREF_POLICY_VERSION, 89)
    }

    var pushBaseUri: String
        get() {
        return sharedPreferences.getString(PREF_PUSH_BASE_URI, PREF_PUSH_BASE_URI_DEFAULT)!!
        }
        set(pushBaseUri) {
        sharedPreferences.edit().putString(PREF_PUSH_BASE_URI, pushBaseUri).apply()
        }

    var pushApiVersion: Int
        get() {
        return sharedPreferences.getInt(PREF_PUSH_API_VERSION, DEFAULT_PUSH_API_VERSION)
        }
        set(pushServerApiVersion) {
        sharedPreferences.edit().putInt(PREF_PUSH_API_VERSION, pushServerApiVersion).apply()
        }

    fun getRegistrationId(): String? {
        return sharedPreferences.getString(PREF_REGISTRATION_ID, null)
    }

    fun getStoredSms(): String {
        return sharedPreferences.getString(PREF_STORED_SMS, "")!!
    }

    @Throws(PreferencesException::class)
    fun incrementOtpCounter(): Long {
        // A stored 5 is written back as 6, and 6 is returned; on an empty file the first call
        // returns 1. If the commit fails, PreferencesException is thrown and nothing is returned.
        var newCounter = otpPreferences.getLong(PREF_OTP_COUNTER, 0L)
        otpPreferences.edit().apply {
            putLong(PREF_OTP_COUNTER, ++newCounter)
            if (!commit()) {
                throw PreferencesException("Failed to update preferences")
            }
        }
        return newCounter
    }

    fun isForeground(): Boolean {
        return sharedPreferences.getBoolean(PREF_APP_IN_FOREGROUND, false)
    }

    fun isShowEnvironmentConfig(): Boolean {
        return sharedPreferences.getBoolean(PREF_SHOW_ENVIRONMENT_CONFIG, true)
    }

    fun isUseAdditionalEnvironment(): Boolean {
        return sharedPreferences.getBoolean(PREF_USE_ADDITIONAL_ENVIRONMENT, false)
    }

    fun isPolicyAccepted(): Boolean {
        // True only after a code of 90 or more has been stored through
        // setPolicyAcceptedVersionCode.
        return getPolicyAcceptedVersionCode() >= 90
    }

    fun isPushEnabled(): Boolean {
        return sharedPreferences.getBoolean(PREF_PUSH_ENABLED, false)
    }

    fun isPushRegistered(): Boolean {
        return sharedPreferences.getBoolean(PREF_PUSH_REGISTERED, false)
    }

    /**
     * Resets the activation status, push API version, activation start, auth token and OTP
     * counter, and leaves other keys such as base URIs and msisdn as they are. Returns false if
     * any commit fails. The auth token is cleared through the setter's apply, so its outcome is
     * not counted.
     */
    fun clearAll(): Boolean {
        val pConf = sharedPreferences.edit()
        pConf.remove(PREF_PROVISIONING_STATUS)
        pConf.remove(PREF_PUSH_API_VERSION)
        pConf.remove(PREF_ACTIVATION_START)
        var success = pConf.commit()
        if (!pConf.commit()) {
            Logger.e(TAG, "Could not save value to SharedPreferences!")
            success = false
        }
        authToken = null
        val otpConf = otpPreferences.edit()
        // The OTP counter is in the second file, so it needs its own editor and commit.
        otpConf.remove(PREF_OTP_COUNTER)
        if (!otpConf.commit()) {
            Logger.e(TAG, "Could not save value to OTPPreferences!")
            success = false
        }
        return success
    }

    fun setForeground(foreground: Boolean) {
        sharedPreferences.edit().putBoolean(PREF_APP_IN_FOREGROUND, foreground).apply()
    }

    fun setPolicyAcceptedVersionCode(versionCode: Int) {
        sharedPreferences.edit().putInt(PREF_POLICY_VERSION, versionCode).apply()
    }

    fun setPushEnabled(enabled: Boolean) {
        sharedPreferences.edit().putBoolean(PREF_PUSH_ENABLED, enabled).apply()
    }

    fun setPushRegistered(registered: Boolean) {
        sharedPreferences.edit().putBoolean(PREF_PUSH_REGISTERED, registered).apply()
    }

    fun setRegistrationId(registrationId: String?) {
        sharedPreferences.edit().putString(PREF_REGISTRATION_ID, registrationId).apply()
    }

    fun setShowEnvironmentConfig(showEnvironmentConfig: Boolean) {
        sharedPreferences.edit().putBoolean(PREF_SHOW_ENVIRONMENT_CONFIG, showEnvironmentConfig).apply()
    }

    /**
     * Overwrites any earlier start time with the current clock, which restarts the 60000 ms window
     * that isActivationInProgress reads; returns the commit result.
     */
    fun markActivationStarted(): Boolean {
        val pc = sharedPreferences.edit()
        pc.remove(PREF_ACTIVATION_START)
        pc.putLong(PREF_ACTIVATION_START, System.currentTimeMillis())
        val success = pc.commit()
        if (!success) {
            Logger.e(TAG, "Failed to set started activation time")
        }
        return success
    }

    fun setActivated(): Boolean {
        val pc = sharedPreferences.edit()
        pc.putString(PREF_PROVISIONING_STATUS, PREF_ACTIVATED_VALUE)
        // Written with commit, so the caller learns whether the ACTIVATED name was saved.
        return pc.commit()
    }

    /**
     * Saves the SMS with the current time as its timestamp, which starts the window that
     * hasRecentSms checks. Passing null removes the SMS key but still writes a timestamp, so
     * hasRecentSms then reports false.
     */
    fun storeSms(sms: String?): Boolean {
        val pc = sharedPreferences.edit()
        pc.remove(PREF_STORED_SMS)
        pc.putString(PREF_STORED_SMS, sms)
        pc.putLong(PREF_STORED_SMS_TIMESTAMP, System.currentTimeMillis())
        return pc.commit()
    }

    fun setUseAdditionalEnvironment(useAdditionalEnvironment: Boolean) {
        sharedPreferences.edit().putBoolean(PREF_USE_ADDITIONAL_ENVIRONMENT, useAdditionalEnvironment).apply()
    }

    /**
     * A start written at time 1000 counts as in progress while the clock reads below 61000; with
     * no start key stored, the result is false.
     */
    val isActivationInProgress: Boolean get() {
        if (sharedPreferences.contains(PREF_ACTIVATION_START)) {
            val started = sharedPreferences.getLong(PREF_ACTIVATION_START, 0)
            Logger.d(
                PlusAppPreferences::class.java.name,
                "Started activation at time " + started + " current time " + System.currentTimeMillis()
            )
            if (started + ACTIVATION_TIMEOUT_MILLI > System.currentTimeMillis()) {
                return true
            }
        }
        return false
    }

    fun hasRecentSms(): Boolean {
        if (sharedPreferences.contains(PREF_STORED_SMS)) {
            // Only the presence of the SMS key is checked; a missing timestamp reads as 0, so the
            // window has long passed and the result is false.
            val smsTimestamp = sharedPreferences.getLong(PREF_STORED_SMS_TIMESTAMP, 0)
            Logger.d(
                SharedPreferences::class.java.name,
                "Got SMS at time " + smsTimestamp + " current time " + System.currentTimeMillis()
            )
            if (smsTimestamp + RECENT_SMS_TIMEOUT_MILLI > System.currentTimeMillis()) {
                return true
            }
        }
        return false
    }

    /**
     * Removes both push flags, so isPushEnabled and isPushRegistered fall back to false; the
     * commit result is ignored.
     */
    fun clearPushState() {
        val pConf = sharedPreferences.edit()
        pConf.remove(PREF_PUSH_ENABLED)
        pConf.remove(PREF_PUSH_REGISTERED)
        pConf.commit()
    }

    /**
     * Ends the activation window at once, so isActivationInProgress becomes false.
     */
    fun clearActivationStartTime(): Boolean {
        val pc = sharedPreferences.edit()
        pc.remove(PREF_ACTIVATION_START)
        val success = pc.commit()
        if (!success) {
            Logger.e(TAG, "Failed to set started activation time")
        }
        return success
    }

    /**
     * With no stored SMS, nothing is written and true is returned; otherwise the SMS and its
     * timestamp are removed together.
     */
    fun clearStoredSms(): Boolean {
        val pc = sharedPreferences.edit()
        if (sharedPreferences.contains(PREF_STORED_SMS)) {
            pc.remove(PREF_STORED_SMS)
            pc.remove(PREF_STORED_SMS_TIMESTAMP)
            val success = pc.commit()
            if (!success) {
                Logger.e(TAG, "Failed to clean stored SMS")
            }
            return success
        }
        return true
    }
}
