/*
 * Drives Google sign-in backed by Firebase Authentication for one screen, keeping a shared Google
 * API client and the screen's sign-in buttons and panels in static fields. initAuth must run
 * first: it binds those views from the given layout and builds or reuses the client, and
 * fillSignInViews and the sign-out path read the same fields later. After the hosting Activity
 * gets the picker result, firebaseAuthWithGoogle trades the account's ID token for a Firebase
 * session, subscribes to the sync topic and uses the cloud file's metadata to upload local data,
 * ask the user for a direction, or sign out on error. Sign-out drops the topic subscription and
 * both sessions, and the outcomes redraw the panels through fillSignInViews.
 */
package com.norrevex.car_expenses.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.norrevex.car_expenses.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UtilsSing {

    /**
     * Static, so it outlives each view binding; initAuth creates or reuses it, and the sign-in
     * click and firebaseSignoutWithGoogle both read it.
     */
    private static GoogleApiClient mGoogleApiClient;

    /**
     * Null until initAuth binds them, and each later initAuth call rebinds them to the newest
     * layout; fillSignInViews dereferences them without checks, so reaching it before initAuth
     * throws a NullPointerException.
     */
    private static SignInButton mGoogleLogin = null;
    private static Button mGoogleLogout = null;
    private static LinearLayout llSignIn = null, llSignLoading = null, llSigned = null;

    public static void initAuth(final Context context, View v) {
        mGoogleLogin = (SignInButton) v.findViewById(R.id.btn_sign_in);
        mGoogleLogout = (Button) v.findViewById(R.id.btn_sign_out);
        llSignIn = (LinearLayout) v.findViewById(R.id.ll_sign_in);
        llSignLoading = (LinearLayout) v.findViewById(R.id.ll_sign_loading);
        llSigned = (LinearLayout) v.findViewById(R.id.ll_signed);

        // The click connects the client, launches the account picker, and then switches the panels
        // to the loading state; callbacks in firebaseAuthWithGoogle are what later switch them
        // back.
        mGoogleLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mGoogleApiClient.connect();
                // context must be an Activity because of the cast below. The result comes back to
                // that Activity's onActivityResult under ACTIVITY_REQUEST_CODE_SIGN_IN.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                ((Activity) context).startActivityForResult(signInIntent, Consts.ACTIVITY_REQUEST_CODE_SIGN_IN);
                fillSignInViews(true, context);
            }
        });

        // Sign-out needs no confirmation and relies on the client built by initAuth.
        mGoogleLogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                firebaseSignoutWithGoogle(context);
            }
        });

        // A new client is built whenever none exists or the current one is not connected,
        // replacing any earlier instance, which is disconnected first. A connected client is
        // reused along with its options.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
            // Shows loading while the client is rebuilt, though the call at the end of this method
            // replaces it within the same pass.
            fillSignInViews(true, context);
            // Configure Google Sign In
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(context.getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

            // A failed connection only returns the panels to the non-loading state; no error is
            // shown to the user.
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener =
                    new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult result) {
                            fillSignInViews(false, context);
                        }
                    };

            // The options ask for an ID token for the web client ID because firebaseAuthWithGoogle
            // builds its Firebase credential from acct.getIdToken(); without requestIdToken that
            // token would be null.
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .build();
            mGoogleApiClient.connect();
        }
        // Runs in both branches and connect() does not wait for the connection, so initAuth always
        // leaves the panels reflecting the current Firebase user rather than the loading state.
        fillSignInViews(false, context);
    }

    /**
     * acct must come from a sign-in made with initAuth's options so it carries an ID token; the
     * access token is passed as null.
     */
    public static void firebaseAuthWithGoogle(GoogleSignInAccount acct, final Context context) {
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        final FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();

        // Success leads into the cloud-copy check below; failure only resets the panels and
        // reports the error, without signing out of Google.
        mFirebaseAuth.signInWithCredential(credential)
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        // вошли как Юзер Если в облаке есть данные, спросить направление
                        FirebaseMessaging.getInstance().subscribeToTopic(UtilsSync.getTopicName());
                        // The metadata of this storage object decides the sync direction; its
                        // update time is shown in the dialog.
                        StorageReference storageRef = UtilsSync.getFirebaseDbStorage(context);
                        // If the metadata lookup succeeds, a cloud copy already exists, so the
                        // user is asked which side wins. A missing object uploads local data; any
                        // other failure signs out again and shows the error.
                        storageRef.getMetadata().addOnCompleteListener(new OnCompleteListener<StorageMetadata>() {
                            @Override
                            public void onComplete(@NonNull Task<StorageMetadata> task) {
                                if (task.isSuccessful()) {
                                    DialogInterface.OnClickListener onClickCancel = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            firebaseSignoutWithGoogle(context);
                                            fillSignInViews(false, context);
                                        }
                                    };
                                    // Keeps local data: the upload starts with no listeners, and
                                    // the panels are redrawn at once rather than when the upload
                                    // ends.
                                    DialogInterface.OnClickListener onClickNo = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            UtilsSync.uploadToFirebase(context, null, null);
                                            fillSignInViews(false, context);
                                        }
                                    };
                                    DialogInterface.OnClickListener onClickYes = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Takes the cloud copy: the panels are redrawn only
                                            // after the download succeeds, while a failed download
                                            // undoes the sign-in and shows the error.
                                            OnSuccessListener<FileDownloadTask.TaskSnapshot> onSuccessListener = new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                                @Override
                                                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                                    fillSignInViews(false, context);
                                                }
                                            };
                                            OnFailureListener onFailureListener = new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception exception) {
                                                    firebaseSignoutWithGoogle(context);
                                                    fillSignInViews(false, context);
                                                    String title = context.getResources().getString(R.string.error);
                                                    UtilsDialog.alert(context, title, exception.getLocalizedMessage());
                                                    exception.printStackTrace();
                                                }
                                            };
                                            UtilsSync.downloadFromFirebase(context, onFailureListener, onSuccessListener);
                                        }
                                    };

                                    // The update time is formatted in the device's time zone as
                                    // two-digit day, month and year, then a 24-hour clock, so nine
                                    // in the evening prints as 21:05 for five past.
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTimeInMillis(task.getResult().getUpdatedTimeMillis());
                                    DateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm");
                                    String date_str = sdf.format(cal.getTime());

                                    // Negative keeps local data and uploads it. Positive replaces
                                    // local data with the cloud copy. Neutral, back or a tap
                                    // outside cancels and signs out, so a signed-in state only
                                    // remains after a direction was chosen.
                                    new AlertDialog.Builder(context)
                                            .setTitle(R.string.start_sync_warning_title)
                                            .setMessage(context.getResources().getString(R.string.start_sync_warning_message, date_str))
                                            .setNegativeButton(R.string.start_sync_warning_btn_from_local, onClickNo)
                                            .setPositiveButton(R.string.start_sync_warning_btn_from_cloud, onClickYes)
                                            .setNeutralButton(android.R.string.cancel, onClickCancel)
                                            .setOnCancelListener(dialogInterface -> onClickCancel.onClick(dialogInterface, DialogInterface.BUTTON_NEUTRAL))
                                            .create().show();
                                } else if (UtilsSync.isCloudCopyMissing(task.getException())) {
                                    // No cloud copy yet, so local data is uploaded without asking,
                                    // and the user stays signed in.
                                    UtilsSync.uploadToFirebase(context, null, null);
                                    fillSignInViews(false, context);
                                } else {
                                    // firebaseSignoutWithGoogle already redraws the panels, so
                                    // this branch needs no separate fillSignInViews call.
                                    firebaseSignoutWithGoogle(context);
                                    UtilsDialog.alert(context, context.getResources().getString(R.string.error), task.getException().getLocalizedMessage());
                                }
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Only the panels are reset here; no sign-out is done, so the Google
                        // client's session is left as it was.
                        fillSignInViews(false, context);
                        String title = context.getResources().getString(R.string.error);
                        String message = e.getLocalizedMessage();
                        UtilsDialog.alert(context, title, message);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Unsubscribes from the sync topic, ends the Firebase session, then signs the shared Google
     * client out, so the picker is offered again on the next sign-in; the panels are redrawn last
     * so they see the user as null.
     */
    private static void firebaseSignoutWithGoogle(Context context) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(UtilsSync.getTopicName());

        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseAuth.signOut();

        Auth.GoogleSignInApi.signOut(mGoogleApiClient);

        fillSignInViews(false, context);
    }

    /**
     * Returns null when no Firebase user is signed in, which fillSignInViews uses to choose the
     * signed-out panel.
     */
    public static FirebaseUser getFirebaseUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Hides all three panels, then shows exactly one: the loading panel when loading is true,
     * otherwise the signed-in panel when a Firebase user exists, otherwise the sign-in panel.
     */
    public static void fillSignInViews(boolean loading, Context context) {
        FirebaseUser mFirechatUser = getFirebaseUser();

        String mGoogleLogoutText = context.getString(R.string.sign_out);
        // With a display name of " Sam ", the label becomes the sign_out string followed by "
        // (Sam)"; a null or empty name leaves the bare string.
        if (mFirechatUser != null && !TextUtils.isEmpty(mFirechatUser.getDisplayName())) {
            mGoogleLogoutText += " ("+mFirechatUser.getDisplayName().trim()+")";
        }
        // The label is updated even while its panel is hidden, so it is already correct when that
        // panel appears.
        mGoogleLogout.setText(mGoogleLogoutText);

        llSignIn.setVisibility(View.GONE);
        llSigned.setVisibility(View.GONE);
        llSignLoading.setVisibility(View.GONE);

        if (loading) {
            llSignLoading.setVisibility(View.VISIBLE);
        } else {
            if (mFirechatUser != null) {
                llSigned.setVisibility(View.VISIBLE);
            } else {
                llSignIn.setVisibility(View.VISIBLE);
            }
        }

    }
}
