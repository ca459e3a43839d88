/*
 * Stand-in for Firebase Authentication's AuthResult (the sign-in service is not rebuilt here): the
 * value of a successful sign-in Task; the app reads nothing from it.
 */
package com.google.firebase.auth;

public final class AuthResult {

    AuthResult() {
    }
}
