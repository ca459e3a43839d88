/*
 * Robolectric tests for account sync: they drive the sign-in screen through its email fields or a
 * faked Google result, then check the signed-in user, whether the screen finishes, and which car
 * name ends up in the local database and in the cloud copy. The cloud copy is read straight from a
 * database file under the app's files dir, in a folder named by the user's uid, so cloudCarName
 * needs a signed-in user. setUp rebinds the shared Firebase instance and reinitialises the
 * database before each test. Every click is followed by idle so that queued sign-in, upload and
 * download callbacks finish before the asserts.
 */
package com.norrevex.car_expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.norrevex.car_expenses.activity.ActivityAuth;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.fragment.FragmentSettingsApp;
import com.norrevex.car_expenses.utils.UtilsSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Sign-in, cloud upload and download, sign-out, push "update_db". */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Application context of the running test; the helpers use it to find the cloud copy's file.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // FirebaseApp is a static that outlives a test: bind it (and so the signed-in user and the
        // local "cloud" folder) to this test's app
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(context);
        // A new database per test; carName reads the first car row, so the table must hold at
        // least one row.
        CarRoomDB.reinitInstance(context);
        // Let start-up work that the two calls above queued on the main looper finish before the
        // test acts.
        idle();
    }

    @After
    public void tearDown() {
        // Cleared again so the next test's setUp does not meet this test's app instance or its
        // signed-in user.
        FirebaseApp.clearInstancesForTest();
    }

    private static void idle() {
        // Robolectric's main looper runs posted tasks only when told to, so without this the async
        // results of a click would not have arrived yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityAuth signInByEmail(int buttonId) {
        // A fresh activity per call, so the fields start empty; both get the same fixed
        // credentials, and buttonId alone picks sign in or sign up.
        ActivityAuth activity = Robolectric.buildActivity(ActivityAuth.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_sign_up_email)).setText("driver@example.com");
        ((EditText) activity.findViewById(R.id.et_sign_up_password)).setText("secret1");
        activity.findViewById(buttonId).performClick();
        idle();
        return activity;
    }

    private static void renameCar(String name) {
        // Renames every car row at once; the name is the marker that shows which copy of the
        // database ended up where.
        CarRoomDB.getWritableDatabase().execSQL("UPDATE r_car SET name = ?", new Object[]{name});
    }

    private static String carName() {
        // moveToFirst's result is not checked, so the table must hold a row or getString throws.
        try (Cursor cursor = CarRoomDB.getReadableDatabase().query("SELECT name FROM r_car ORDER BY id LIMIT 1")) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private String cloudCarName() {
        // The cloud copy is the file auto under firebase-storage/<uid>; getCurrentUser() must not
        // be null here.
        File copy = new File(context.getFilesDir(), "firebase-storage/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/auto");
        // Read-only, so checking the copy cannot change it.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT name FROM r_car ORDER BY id LIMIT 1", null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void emailSignUpUploadsTheDatabaseWhenTheCloudHasNone() {
        ActivityAuth activity = Robolectric.buildActivity(ActivityAuth.class).setup().get();
        // With both fields empty, the click marks each field with the error Wrong value.
        activity.findViewById(R.id.btn_sign_in_email).performClick();
        assertEquals("Wrong value", ((EditText) activity.findViewById(R.id.et_sign_up_email)).getError().toString());
        assertEquals("Wrong value", ((EditText) activity.findViewById(R.id.et_sign_up_password)).getError().toString());

        // Sign-in with an account not yet created leaves no user, shows a toast and keeps the
        // screen open.
        activity = signInByEmail(R.id.btn_sign_in_email);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        renameCar("Car A");
        // Sign-up creates the account and, since the cloud has no copy yet, uploads the local
        // database renamed to Car A.
        activity = signInByEmail(R.id.btn_sign_up_email);
        assertEquals("driver@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertTrue(activity.isFinishing());
        assertEquals("Car A", cloudCarName());
    }

    @Test
    public void anotherDeviceIsAskedWhichCopyToKeep() {
        renameCar("Car A");
        signInByEmail(R.id.btn_sign_up_email);
        // The cloud now holds Car A; signing out lets the next sign-in act like another device.
        FirebaseAuth.getInstance().signOut();

        renameCar("Car B");
        // The local name now differs from the cloud copy, so sign-in asks which copy to keep.
        ActivityAuth activity = signInByEmail(R.id.btn_sign_in_email);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive answer takes the cloud copy, so the local name falls back to Car A.
        assertEquals("Car A", carName());
        assertTrue(activity.isFinishing());

        renameCar("Car B");
        FirebaseAuth.getInstance().signOut();
        activity = signInByEmail(R.id.btn_sign_in_email);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative answer keeps the local copy and uploads it, so both places read Car B.
        assertEquals("Car B", cloudCarName());
        assertEquals("Car B", carName());
        assertTrue(activity.isFinishing());

        // back or a tap outside the question cancels, as its Cancel button does
        FirebaseAuth.getInstance().signOut();
        signInByEmail(R.id.btn_sign_in_email);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        // The cancelled choice leaves nobody signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void aCloudReadErrorSignsOutInsteadOfUploading() {
        signInByEmail(R.id.btn_sign_up_email);
        // The path is built before sign-out, because it needs the user's uid.
        File copy = new File(context.getFilesDir(), "firebase-storage/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/auto");
        FirebaseAuth.getInstance().signOut();
        // the cloud copy cannot be read: its place holds no file
        assertTrue(copy.delete() && copy.mkdir());

        ActivityAuth activity = signInByEmail(R.id.btn_sign_in_email);
        // The read error signs the user out instead of uploading over the copy, keeps the screen
        // open and shows an alert titled with the error string.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(activity.isFinishing());
        assertEquals(context.getString(R.string.error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void dbChangedUploadsWhenSignedIn() {
        UtilsSync.dbChanged(context);
        idle();
        // With nobody signed in, dbChanged uploads nothing, so the storage folder is never
        // created.
        assertFalse(new File(context.getFilesDir(), "firebase-storage").exists());

        signInByEmail(R.id.btn_sign_up_email);
        renameCar("Renamed");
        UtilsSync.dbChanged(context);
        idle();
        // Once signed in, dbChanged uploads the current database, so the cloud sees the rename.
        assertEquals("Renamed", cloudCarName());
    }

    @Test
    public void googleSignInTakesOnlyAReturnedAccount() {
        ActivityAuth activity = Robolectric.buildActivity(ActivityAuth.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.btn_sign_in_google)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.intent.getAction());

        // A cancelled result with no data signs nobody in.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(activity.isFinishing());

        String claims = "{\"sub\":\"1077\",\"email\":\"driver@gmail.com\",\"name\":\"Driver\"}";
        // The token is three dot-joined parts: a fixed first part, the claims encoded as URL-safe
        // base64 without padding or wrapping, and an empty last part; the email claim is what the
        // asserts check.
        String idToken = "e30." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".";
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, idToken));
        idle();
        assertEquals("driver@gmail.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signOutOnTheSettingsPageShowsTheSignInPanel() {
        signInByEmail(R.id.btn_sign_up_email);
        // A plain AppCompatActivity hosts the fragment on its own, with commitNow so getView is
        // ready at once.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentSettingsApp fragment = new FragmentSettingsApp();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        View view = fragment.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_sync_out).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ll_sync_in).getVisibility());
        // A signed-in user sees the sign-out panel, with the account's email on its button.
        assertEquals("Sign out: driver@example.com", ((Button) view.findViewById(R.id.btn_sign_out)).getText().toString());

        view.findViewById(R.id.btn_sign_out).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Sign-out swaps the panels back to sign-in.
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_sync_in).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ll_sync_out).getVisibility());

        view.findViewById(R.id.btn_sign_in).performClick();
        // The sign-in button opens ActivityAuth.
        assertEquals(ActivityAuth.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateMessageFromAnotherDeviceDownloadsTheCloudCopy() {
        renameCar("Cloud car");
        // The cloud gets Cloud car; the local copy is then renamed so a download can be told apart
        // from no download.
        signInByEmail(R.id.btn_sign_up_email);
        renameCar("Local car");
        // A one-element array, so the anonymous receiver can count broadcasts.
        int[] updates = {0};
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        }, new IntentFilter("db-updated"));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        Bundle own = new Bundle();
        own.putString("code", "update_db");
        own.putString("sender", FirebaseInstanceId.getInstance().getToken());
        service.onMessageReceived(new RemoteMessage(own));
        idle();
        // A message carrying this device's own token as sender is ignored: no download, no
        // db-updated broadcast.
        assertEquals("Local car", carName());
        assertEquals(0, updates[0]);

        Bundle other = new Bundle();
        other.putString("code", "update_db");
        other.putString("sender", "token-of-another-device");
        service.onMessageReceived(new RemoteMessage(other));
        idle();
        // The same message from another sender downloads the cloud copy and sends db-updated.
        assertEquals("Cloud car", carName());
        assertTrue(updates[0] > 0);
    }
}
