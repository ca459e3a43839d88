/*
 * Stand-in for Firebase Authentication's AuthCredential (the sign-in service is not rebuilt here):
 * a provider's token that FirebaseAuth.signInWithCredential exchanges for an account.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }
}
