/*
 * On every broadcast it receives, logs the intent and then, only if ActivationChecker reports the
 * client activated, activates ServiceController and afterwards sends an "update" broadcast;
 * otherwise nothing beyond the log happens.
 */
package com.landario.plusapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landario.plusapp.service.ActivationChecker;
import com.landario.plusapp.service.ServiceController;
import app.logging.Logger;

public final class StateChangesReceiver extends BroadcastReceiver {

    public static final Companion Companion = new Companion();
    private static final String TAG = StateChangesReceiver.class.getName();

    /**
     * Sends an implicit broadcast with only the action set, no extras or target package.
     */
    private void sendUpdateBroadcast(Context ctx) {
        Intent intent = new Intent();
        intent.setAction("update");
        ctx.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Logger.INSTANCE.info(TAG, "onReceive: " + intent);

        if (ActivationChecker.INSTANCE.clientIsActivated(ctx)) {
            ServiceController.Companion.activate(ctx);
            // Runs after ServiceController.activate returns, so the broadcast follows activation.
            sendUpdateBroadcast(ctx);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
