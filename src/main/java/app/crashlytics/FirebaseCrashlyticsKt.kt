/*
 * Exposes the shared FirebaseCrashlytics instance as a property on the Firebase entry object.
 */
package app.crashlytics

import com.google.firebase.Firebase
import app.crashlytics.FirebaseCrashlytics

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
