/*
 * Stand-in for Firebase Authentication's GoogleAuthProvider (the sign-in service is not rebuilt
 * here): wraps a Google ID token as a credential; the access token is not used.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken);
    }
}
