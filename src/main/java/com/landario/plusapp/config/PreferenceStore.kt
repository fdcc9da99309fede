package com.landario.plusapp.config

import app.prefs.PlusAppPreferences

/**
 * Settings of the debug and help screens. The API version and the environment are the push API
 * version and environment name of PlusAppPreferences, whose preferences file this names. The
 * gateway choice has no counterpart there and is kept for the running app only.
 */
object PreferenceStore {
    private var primaryGateway = false

    fun apiVersion(): Int = PlusAppPreferences.pushApiVersion

    fun setApiVersion(apiVersion: Int) {
        PlusAppPreferences.pushApiVersion = apiVersion
    }

    fun environment(): String? = PlusAppPreferences.environmentName

    fun setEnvironment(environment: String) {
        PlusAppPreferences.environmentName = environment
    }

    fun isPrimaryGateway(): Boolean = primaryGateway

    fun setPrimaryGateway(primary: Boolean) {
        primaryGateway = primary
    }

    fun preferencesName(): String = PlusAppPreferences.PREFNAME

    fun lastUpdateKey(): String = "lastUpdate"
}
