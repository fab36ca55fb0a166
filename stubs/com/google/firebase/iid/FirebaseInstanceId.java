/*
 * Stand-in for Firebase's FirebaseInstanceId. Google's push servers, which give each app instance
 * its push token, are a host that these machines lack: this one makes the token once, at random.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instancia = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return instancia;
    }

    public String getToken() {
        return token;
    }
}
