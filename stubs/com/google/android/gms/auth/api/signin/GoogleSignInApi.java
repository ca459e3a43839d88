/*
 * Stand-in for Google Sign-In's GoogleSignInApi (play-services-auth, not served). The sign-in screen
 * is started with ACTION_SIGN_IN and the server client id as extra; it answers with an Intent whose extra
 * EXTRA_ID_TOKEN holds the account's ID token (a JWT whose claims "sub", "email" and "name" name the
 * Google account). An answer without data or without a token is an unsuccessful sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {

    String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    String EXTRA_ID_TOKEN = "idToken";

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    PendingResult<Status> signOut(GoogleApiClient client);
}
