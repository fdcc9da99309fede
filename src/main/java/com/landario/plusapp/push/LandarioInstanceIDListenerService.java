package com.landario.plusapp.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.landario.plusapp.activities.PlusAppMainActivity;
import com.landario.plusapp.messaging.PushRegistrar;
import com.landario.plusapp.settings.config;
import app.logging.Logger;

public final class LandarioInstanceIDListenerService extends FirebaseInstanceIdService {

    public static final Companion Companion = new Companion();
    private static final String TAG = LandarioInstanceIDListenerService.class.getName();

    /**
     * Called when the InstanceID token is refreshed. If the client is activated,
     * the new token is stored and the client registers again for push messages.
     */
    @Override
    public void onTokenRefresh() {
        Logger.INSTANCE.debug(TAG, "LandarioInstanceIDListenerService::onTokenRefresh()");
        // A refreshed token is dropped unless the client is activated. It is neither stored nor
        // registered.
        if (PlusAppMainActivity.ActivationState.ACTIVATED == config.INSTANCE.getActivationState()) {
            final String token = FirebaseInstanceId.getInstance().getToken();
            // The token is saved before registering, so the stored value is current even if
            // registration throws.
            config.INSTANCE.setPushToken(token);
            // Registers using the default value for the second argument
            PushRegistrar.Companion.register$default(PushRegistrar.Companion, this, null, 2, null);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
