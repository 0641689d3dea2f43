// Stand-in for Firebase's FirebaseInstanceId (not served by any registry here):
// the token is a random UUID-based string made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            // Made anew in each process; the real token persists.
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
