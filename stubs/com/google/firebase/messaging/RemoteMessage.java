/*
 * Stand-in for Firebase's RemoteMessage: a push message as Google's push service hands it to the
 * app, built from the extras of the intent that starts FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String clave : bundle.keySet()) {
            if (bundle.get(clave) instanceof String && !clave.startsWith("gcm.notification.")) {
                data.put(clave, bundle.getString(clave));
            }
        }
        notification = bundle.containsKey("gcm.notification.body") ? new Notification() : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
    }
}
