// Stand-in for Amazon Device Messaging (com.amazon.device.messaging), an outside service that can't be had:
// registering gives the device a registration id, handed to the app the way ADM hands it on, as a
// REGISTRATION broadcast to the app's ADM receiver.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {

    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    private final Context context;
    private final SharedPreferences registrations;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
        this.registrations = this.context.getSharedPreferences("amazon_device_messaging", Context.MODE_PRIVATE);
    }

    /** The id registered before, or null. */
    public String getRegistrationId() {
        return registrations.getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister() {
        String id = "amzn1.adm-registration." + UUID.randomUUID();
        registrations.edit().putString(EXTRA_REGISTRATION_ID, id).apply();
        Intent registered = new Intent(ACTION_REGISTRATION);
        registered.setPackage(context.getPackageName());
        registered.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(registered);
    }
}
