// Stand-in for Amazon Device Messaging (com.amazon.device.messaging), an outside service that can't be had:
// the app's ADM handler service, told of registrations and messages.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    public ADMMessageHandlerBase(String name) {
        super(name);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (ADM.ACTION_REGISTRATION.equals(intent.getAction())) {
            String id = intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID);
            if (id != null) {
                onRegistered(id);
            } else {
                onRegistrationError(intent.getStringExtra("error"));
            }
        } else if (ADM.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(intent);
        }
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onUnregistered(String registrationId);
}
