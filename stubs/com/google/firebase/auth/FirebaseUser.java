/*
 * Stand-in for Firebase Authentication's FirebaseUser (the sign-in service is not rebuilt here): the
 * signed-in account of the local account store (see FirebaseAuth).
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String displayName;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
