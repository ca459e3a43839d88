/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth, not served): the account the
 * sign-in screen returned, of which the app reads the ID token.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;

    public GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
