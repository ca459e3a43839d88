/*
 * Signs the user into Firebase by email sign-in, email sign-up or Google. For Google, a
 * GoogleApiClient sign-in intent returns an id token, which onActivityResult turns into a Firebase
 * credential. Every successful sign-in goes to startSyncAndSubscribe, which subscribes to the sync
 * topic and reads the cloud copy's metadata. From that, it uploads, downloads or lets the user
 * choose before the screen closes. The static firebaseSignOutAndUnsubscribe undoes this: it
 * unsubscribes, then signs out of Firebase and of Google. The activity's Google client is
 * connected in onCreate and disconnected in onDestroy.
 */
package com.norrevex.car_expenses.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FileDownloadTask;
import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.utils.UtilsDialog;
import com.norrevex.car_expenses.utils.UtilsSync;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import com.norrevex.car_expenses.utils.Consts;

public class ActivityAuth extends AppCompatActivity {

    private EditText etPassword;
    private EditText etEmail;
    private Button btnSignUpEmail;
    private Button btnSignInEmail;
    private SignInButton btnSigInGoogle;

    private FirebaseAuth firebaseAuth;
    /**
     * Connected in onCreate and disconnected in onDestroy. The Google button builds its sign-in
     * intent from it.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        btnSigInGoogle = (SignInButton) findViewById(R.id.btn_sign_in_google);

        btnSignInEmail = (Button) findViewById(R.id.btn_sign_in_email);
        btnSignUpEmail = (Button) findViewById(R.id.btn_sign_up_email);
        etEmail = (EditText) findViewById(R.id.et_sign_up_email);
        etPassword = (EditText) findViewById(R.id.et_sign_up_password);

        firebaseAuth = FirebaseAuth.getInstance();

        // Signs into an existing email account. The only check before the request is that both
        // fields are non-empty.
        btnSignInEmail.setOnClickListener(v -> {
            String email = etEmail.getText().toString();
            String password = etPassword.getText().toString();

            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                firebaseAuth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(ActivityAuth.this, task -> {
                            Log.d(getClass().getName(), "createUserWithEmail:onComplete:" + task.isSuccessful());

                            if (task.isSuccessful()) {
                                startSyncAndSubscribe();
                            }
                        }).addOnFailureListener(ActivityAuth.this, e -> {
                    Toast.makeText(ActivityAuth.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            } else {
                // Each field is marked only when it is empty. Passing null clears an earlier mark
                // from the field that is now filled.
                etEmail.setError(TextUtils.isEmpty(email) ? getString(R.string.incorrect_field_value) : null);
                etPassword.setError(TextUtils.isEmpty(password) ? getString(R.string.incorrect_field_value) : null);
            }
        });

        // Creates a new email account. Validation and outcome handling mirror the sign-in button,
        // and success also leads to the sync choice.
        btnSignUpEmail.setOnClickListener(v -> {
            String email = etEmail.getText().toString();
            String password = etPassword.getText().toString();

            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                firebaseAuth.createUserWithEmailAndPassword(email, password)
                        .addOnCompleteListener(ActivityAuth.this, task -> {
                            Log.d(getClass().getName(), "createUserWithEmail:onComplete:" + task.isSuccessful());

                            if (task.isSuccessful()) {
                                startSyncAndSubscribe();
                            }
                        }).addOnFailureListener(ActivityAuth.this, e -> {
                    Toast.makeText(ActivityAuth.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            } else {
                etEmail.setError(TextUtils.isEmpty(email) ? getString(R.string.incorrect_field_value) : null);
                etPassword.setError(TextUtils.isEmpty(password) ? getString(R.string.incorrect_field_value) : null);
            }
        });

        // Requests an id token for the web client id, because onActivityResult needs that token to
        // build the Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addOnConnectionFailedListener(connectionResult -> {
                    Toast.makeText(ActivityAuth.this, connectionResult.getErrorMessage() != null ? connectionResult.getErrorMessage() : getString(R.string.error), Toast.LENGTH_SHORT).show();
                })
                .build();

        mGoogleApiClient.connect();

        btnSigInGoogle.setOnClickListener(v -> {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            // ACTIVITY_REQUEST_CODE_SIGN_IN is the only one onActivityResult handles.
            startActivityForResult(signInIntent, Consts.ACTIVITY_REQUEST_CODE_SIGN_IN);
        });
    }

    @Override
    protected void onDestroy() {
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    // handle auth with google
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are passed to super and otherwise ignored.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Consts.ACTIVITY_REQUEST_CODE_SIGN_IN) {
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (signInResult.isSuccess()) {
                // The Google id token becomes a Firebase credential. The second argument, the
                // access token, is left null.
                AuthCredential authCredential = GoogleAuthProvider.getCredential(signInResult.getSignInAccount().getIdToken(), null);
                firebaseAuth.signInWithCredential(authCredential)
                        .addOnSuccessListener(authResult -> {
                            startSyncAndSubscribe();
                        }).addOnFailureListener(e -> {
                    UtilsDialog.alert(ActivityAuth.this, getString(R.string.error), e.getLocalizedMessage());
                    Log.e(getClass().getName(), "Google sign in failed", e);
                });
            } else {
                // A failed or cancelled Google sign-in only shows its status message, and the user
                // stays on this screen.
                Toast.makeText(ActivityAuth.this, signInResult.getStatus().getStatusMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Subscribes to the sync topic first, then treats a successful metadata read as "a cloud copy
     * exists" and lets the user choose. A missing cloud object means no cloud copy, and local data
     * is uploaded at once; any other metadata failure signs out again and shows the error.
     */
    private void startSyncAndSubscribe() {
        // The topic is subscribed before the metadata read, which is why the cancel and failure
        // paths below unsubscribe again through firebaseSignOutAndUnsubscribe.
        FirebaseMessaging.getInstance().subscribeToTopic(UtilsSync.getTopicName());
        UtilsSync.getFirebaseDbStorage(ActivityAuth.this).getMetadata().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {

                // Choosing cancel undoes the sign-in. The same listener runs when the dialog is
                // dismissed with back, so leaving the dialog never keeps the user signed in.
                DialogInterface.OnClickListener cancelListener = (dialog, which) -> {
                    firebaseSignOutAndUnsubscribe(ActivityAuth.this);
                };

                // Keeps the local data by uploading it, then closes right away without listeners,
                // so the screen does not wait for the upload to finish.
                DialogInterface.OnClickListener toDbListener = (dialog, which) -> {
                    UtilsSync.uploadToFirebase(ActivityAuth.this, null, null);
                    finish();
                };

                // Takes the cloud copy. The screen closes only when the download succeeds; a
                // failure signs out again and shows the error.
                DialogInterface.OnClickListener fromDbListener = (dialog, which) -> {
                    OnSuccessListener<FileDownloadTask.TaskSnapshot> successListener = taskSnapshot -> {
                        finish();
                    };
                    UtilsSync.downloadFromFirebase(ActivityAuth.this, (e) -> {
                        firebaseSignOutAndUnsubscribe(ActivityAuth.this);
                        UtilsDialog.alert(ActivityAuth.this, getResources().getString(R.string.error), e.getLocalizedMessage());
                        Log.e(getClass().getName(), "Can't upload to firebase", e);
                    }, successListener);
                };

                Calendar updateCalendar = Calendar.getInstance();
                // The cloud object's last update time is formatted as dd.MM.yy HH:mm and put into
                // the warning message.
                updateCalendar.setTimeInMillis(task.getResult().getUpdatedTimeMillis());

                DateFormat updateDateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
                String updateTime = updateDateFormat.format(updateCalendar.getTime());

                // Negative keeps local data, positive takes the cloud copy, and neutral cancels.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAuth.this)
                        .setTitle(R.string.start_sync_warning_title)
                        .setMessage(getResources().getString(R.string.start_sync_warning_message, updateTime))
                        .setNegativeButton(R.string.start_sync_warning_btn_from_local, toDbListener)
                        .setPositiveButton(R.string.start_sync_warning_btn_from_cloud, fromDbListener)
                        .setNeutralButton(android.R.string.cancel, cancelListener)
                        .setOnCancelListener(dialog -> cancelListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL));

                AlertDialog alert = builder.create();
                alert.show();
            } else if (UtilsSync.isCloudCopyMissing(task.getException())) {
                UtilsSync.uploadToFirebase(ActivityAuth.this, null, null);
                finish();
            } else {
                firebaseSignOutAndUnsubscribe(ActivityAuth.this);
                UtilsDialog.alert(ActivityAuth.this, getString(R.string.error), task.getException().getLocalizedMessage());
            }
        });
    }

    /**
     * Static, so other screens can sign out too. It needs an Activity to read the web client id
     * and to build its own Google client.
     */
    public static void firebaseSignOutAndUnsubscribe(Activity activity) {
        // Unsubscribing and the Firebase sign-out happen at once. The Google sign-out follows only
        // after the client below connects.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(UtilsSync.getTopicName());
        FirebaseAuth.getInstance().signOut();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Google sign-out needs a connected client, so it is issued from onConnected on a client
        // built here, which is disconnected once the sign-out has answered.
        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(status -> mGoogleApiClient.disconnect());
            }

            @Override
            public void onConnectionSuspended(int cause) {

            }
        });
        // The connection is made asynchronously, so this method returns before the Google sign-out
        // has happened.
        mGoogleApiClient.connect();
    }

}
