package com.landario.plusapp

import android.app.Application
import androidx.lifecycle.LiveData
import app.core.ActivationState
import app.prefs.PlusAppPreferences
import com.landario.plusapp.data.AppDatabase

/**
 * The app's Application: owns the Room database (sessionDao(), totpDao()) and the activation
 * status that screens observe.
 */
class LandarioApplication : Application() {
    val database: AppDatabase by lazy { AppDatabase.getDatabase(this) }

    /**
     * True while the app is activated; read from the preferences each time it gets an observer.
     */
    val activationStatus: LiveData<Boolean> = object : LiveData<Boolean>() {
        override fun onActive() {
            value = PlusAppPreferences.getPlusAppStatus() == ActivationState.ACTIVATED
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Workers, receivers and the messaging service may run before any activity has started.
        PlusAppPreferences.init(this)
    }
}
