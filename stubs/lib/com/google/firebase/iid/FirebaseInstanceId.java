// Stand-in for Firebase's FirebaseInstanceId (no registry serves Firebase, and no Firebase server
// reaches this machine): a token can't be had, and getToken says so with an IOException.
package com.google.firebase.iid;

import java.io.IOException;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        throw new IOException("no Firebase server: no token for " + authorizedEntity + "/" + scope);
    }
}
