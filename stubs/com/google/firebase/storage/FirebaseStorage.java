/*
 * Stand-in for Firebase Storage (a server, not rebuilt here): a working replacement that keeps each
 * object as a file in a local folder. The folder is named by the system property
 * "firebase.storage.dir" (default: "firebase-storage" in the app's files dir), so several app
 * instances can share one "cloud".
 */
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(FirebaseApp.getInstance().getApplicationContext());
    }

    public StorageReference getReference() {
        String dir = System.getProperty("firebase.storage.dir");
        return new StorageReference(context, dir != null ? new File(dir) : new File(context.getFilesDir(), "firebase-storage"));
    }
}
