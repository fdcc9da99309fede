package app.core

/** The app's activation state, kept by name in PlusAppPreferences. */
enum class ActivationState { INSTALLED, ACTIVATED, DELETED }
