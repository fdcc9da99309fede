/*
 * Receives a broadcast, logs it, reads the server message string extra from the intent and hands
 * it to NotificationHelper together with Strings.touchNotAccepted.
 */
package com.landario.plusapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landario.plusapp.activities.Strings;
import com.landario.plusapp.messaging.NotificationHelper;
import com.landario.plusapp.util.IntentExtras;
import app.logging.Logger;

public final class NotificationDismissedReceiver extends BroadcastReceiver {

    public static final Companion Companion = new Companion();
    private static final String TAG = NotificationDismissedReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.INSTANCE.debug(TAG, "onReceive");
        // Yields null when the intent carries no such extra, and that null is passed on unchanged.
        final String serverMessage = intent
                .getStringExtra(IntentExtras.serverMessage.getName());
        NotificationHelper.Companion.sendMessage(context, serverMessage, Strings.touchNotAccepted);
    }

    /**
     * Has no members, and its private constructor leaves the static field as its only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
