/*
 * Stand-in for Google Play services' GoogleCloudMessaging (GCM; not served by any registry).
 * register() does what the device's GCM service does for the app: it makes a new registration id
 * on this device and hands it back, and announces it to the app with the REGISTRATION broadcast
 * (extra "registration_id"). Push messages reach the app as RECEIVE broadcasts sent to it;
 * getMessageType reads them as the real library does.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        // The sender ids don't shape the id and no server is contacted, so this never throws the
        // IOException the real call gives when the service can't be reached.
        byte[] token = new byte[32];
        new SecureRandom().nextBytes(token);
        StringBuilder id = new StringBuilder("APA91b");
        for (byte b : token) {
            id.append(String.format("%02x", b));
        }
        String packageName = context.getPackageName();
        context.sendBroadcast(new Intent(ACTION_REGISTRATION)
                .setPackage(packageName)
                .addCategory(packageName)
                .putExtra("registration_id", id.toString()));
        return id.toString();
    }

    /**
     * Null for an intent that is not a GCM message; otherwise its "message_type", plain messages
     * having none.
     */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
