/*
 * Stand-in for Firebase Authentication's FirebaseAuth (a sign-in service, not rebuilt here): a plain
 * local account store. The accounts (uid, email, salted password hash, Google subject, name) are
 * kept in the JSON file "accounts.json" in the folder the system property "firebase.auth.dir" names
 * (default: "firebase-auth" in the app's files dir), so several app instances can share one account
 * service; the signed-in uid is kept on this device in the app's SharedPreferences "firebase_auth".
 * Email sign-in needs a known email and its password; Google sign-in takes the account from the ID
 * token's claims ("sub", "email", "name") and makes it on first use. Answers come as real Tasks;
 * auth-state listeners are called on the main thread when added and on every sign-in or sign-out.
 */
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static final String PREFS = "firebase_auth";
    private static final String KEY_UID = "uid";
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    /** One instance per FirebaseApp, as the real one. */
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app)
            instance = new FirebaseAuth(app);
        return instance;
    }

    /**
     * The returned Task is already complete, and an unknown email or a wrong password fails with a
     * plain FirebaseException; Firebase Authentication answers only after a server round trip and
     * fails with FirebaseAuthInvalidUserException or FirebaseAuthInvalidCredentialsException.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        try {
            JSONObject accounts = readAccounts();
            String uid = findUid(accounts, "email", email);
            if (uid == null)
                throw new FirebaseException("There is no user record corresponding to this identifier. The user may have been deleted.");
            JSONObject account = accounts.getJSONObject(uid);
            if (!hash(account.getString("salt"), password).equals(account.optString("password")))
                throw new FirebaseException("The password is invalid or the user does not have a password.");
            return signedIn(uid);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /**
     * No check is made here on the email's format or the password's length, while Firebase
     * Authentication rejects a password shorter than six characters with
     * FirebaseAuthWeakPasswordException; an email already in use fails with a plain
     * FirebaseException rather than FirebaseAuthUserCollisionException.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        try {
            JSONObject accounts = readAccounts();
            if (findUid(accounts, "email", email) != null)
                throw new FirebaseException("The email address is already in use by another account.");
            String salt = newId(16);
            JSONObject account = new JSONObject()
                    .put("email", email)
                    .put("salt", salt)
                    .put("password", hash(salt, password));
            String uid = newId(28);
            accounts.put(uid, account);
            writeAccounts(accounts);
            return signedIn(uid);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            // The token's signature, issuer and expiry are never checked here: any token whose
            // second dot-separated part decodes to JSON with a "sub" claim signs in, whereas
            // Firebase Authentication verifies the Google ID token.
            JSONObject claims = readClaims(credential.idToken);
            String subject = claims.getString("sub");
            JSONObject accounts = readAccounts();
            String uid = findUid(accounts, credential.provider, subject);
            if (uid == null) {
                uid = newId(28);
                accounts.put(uid, new JSONObject()
                        .put(credential.provider, subject)
                        .put("email", claims.optString("email", null))
                        .put("name", claims.optString("name", null)));
                writeAccounts(accounts);
            }
            return signedIn(uid);
        } catch (Exception e) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed or has expired.", e));
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        String uid = prefs().getString(KEY_UID, null);
        if (uid == null)
            return null;
        try {
            JSONObject account = readAccounts().optJSONObject(uid);
            if (account == null)
                return null;
            return new FirebaseUser(uid, account.optString("email", null), account.optString("name", null));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public synchronized void signOut() {
        prefs().edit().remove(KEY_UID).apply();
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signedIn(String uid) {
        prefs().edit().putString(KEY_UID, uid).apply();
        notifyListeners();
        return Tasks.forResult(new AuthResult());
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners)
            mainHandler.post(() -> {
                if (listeners.contains(listener))
                    listener.onAuthStateChanged(this);
            });
    }

    private Context context() {
        return app.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private File accountsFile() {
        String dir = System.getProperty("firebase.auth.dir");
        return new File(dir != null ? new File(dir) : new File(context().getFilesDir(), "firebase-auth"), "accounts.json");
    }

    private JSONObject readAccounts() throws IOException, JSONException {
        File file = accountsFile();
        if (!file.exists())
            return new JSONObject();
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0)
                    break;
                read += n;
            }
        }
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    private void writeAccounts(JSONObject accounts) throws IOException {
        File file = accountsFile();
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(accounts.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (!tmp.renameTo(file))
            throw new IOException("Cannot write " + file);
    }

    private static String findUid(JSONObject accounts, String key, String value) throws JSONException {
        for (Iterator<String> it = accounts.keys(); it.hasNext(); ) {
            String uid = it.next();
            if (value != null && value.equalsIgnoreCase(accounts.getJSONObject(uid).optString(key, null)))
                return uid;
        }
        return null;
    }

    /** The claims part of a JWT (header.claims.signature, base64url). */
    private static JSONObject readClaims(String idToken) throws JSONException {
        String[] parts = idToken.split("\\.");
        byte[] claims = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return new JSONObject(new String(claims, StandardCharsets.UTF_8));
    }

    private String newId(int length) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++)
            id.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        return id.toString();
    }

    private static String hash(String salt, String password) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest)
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
