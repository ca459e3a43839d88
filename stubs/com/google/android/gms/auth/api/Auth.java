/*
 * Stand-in for Google Sign-In's entry point com.google.android.gms.auth.api.Auth (play-services-auth,
 * not served). GOOGLE_SIGN_IN_API is a real com.google.android.gms.common.api.Api: the real
 * GoogleApiClient builds its client, which connects at once without Google Play services (it binds
 * no service) and keeps the options for the sign-in Intent. GoogleSignInApi builds that Intent and
 * reads the sign-in screen's answer (see GoogleSignInApi).
 */
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public final class Auth {

    private static final Api.ClientKey<SignInClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API",
            new Api.AbstractClientBuilder<SignInClient, GoogleSignInOptions>() {
                @Override
                public SignInClient buildClient(Context context, Looper looper, ClientSettings settings, GoogleSignInOptions options,
                                                ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
                    return new SignInClient(context, looper, options, callbacks);
                }
            }, CLIENT_KEY);

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            SignInClient signInClient = client.getClient(CLIENT_KEY);
            return new Intent(ACTION_SIGN_IN)
                    .setPackage(signInClient.context.getPackageName())
                    .putExtra(EXTRA_SERVER_CLIENT_ID, signInClient.options.getServerClientId());
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
            if (TextUtils.isEmpty(idToken))
                return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED, "Google sign-in returned no account"));
            return new GoogleSignInResult(new GoogleSignInAccount(idToken), Status.RESULT_SUCCESS);
        }

        // The real signOut clears the signed-in account; here it reports success at once and
        // changes nothing.
        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            // the account is not kept on this device after the sign-in screen answered
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
        }
    };

    private Auth() {
    }

    /** The GoogleApiClient's client for this Api: connects without binding a Play services service. */
    private static final class SignInClient implements Api.Client {
        final Context context;
        final Handler handler;
        final GoogleSignInOptions options;
        private final ConnectionCallbacks connectionCallbacks;
        private boolean connected;

        SignInClient(Context context, Looper looper, GoogleSignInOptions options, ConnectionCallbacks connectionCallbacks) {
            this.context = context;
            this.handler = new Handler(looper);
            this.options = options;
            this.connectionCallbacks = connectionCallbacks;
        }

        /** Reports the (absent) service bound, then connected, as a Play services client does. */
        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks progressCallbacks) {
            // Real Play services clients bind a service before reporting connected; this one only
            // posts success to the client's looper, so onConnected runs on a later turn of that
            // looper and never inside connect.
            handler.post(() -> {
                progressCallbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                connected = true;
                connectionCallbacks.onConnected(null);
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public void disconnect(String reason) {
            disconnect();
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        /**
         * The real sign-in client needs Google Play services; returning false lets GoogleApiClient
         * connect without it.
         */
        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public String getEndpointPackageName() {
            return context.getPackageName();
        }

        @Override
        public String getLastDisconnectMessage() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }
}
