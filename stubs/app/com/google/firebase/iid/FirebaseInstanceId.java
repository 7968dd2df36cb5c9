package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (Google's push-token service, not served), written
 * from the app's calls. There is no Google service here: the token is a random string made once
 * per process, and deleteInstanceId() drops it so the next getToken() makes a new one.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String mToken;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (mToken == null) mToken = UUID.randomUUID().toString().replace("-", "");
        return mToken;
    }

    public synchronized void deleteInstanceId() throws IOException {
        mToken = null;
    }
}
