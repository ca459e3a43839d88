package com.norrevex.car_expenses.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.db.CarRoomDB;

import java.io.File;

/**
 * Copies of the database file "auto": to and from the app's folder on external storage, and to and
 * from Firebase Storage under the signed-in user.
 */
public class UtilsSync {

    public static final String DB_NAME = "auto";

    /**
     * Uploads the database when a user is signed in.
     */
    public static void dbChanged(Context context) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null)
            uploadToFirebase(context, null, null);
    }

    /**
     * The messaging topic of the signed-in user's devices. Needs a signed-in user.
     */
    public static String getTopicName() {
        return "user_" + FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * The database object under the signed-in user. Needs a signed-in user.
     */
    public static StorageReference getFirebaseDbStorage(Context context) {
        return FirebaseStorage.getInstance().getReference()
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(DB_NAME);
    }

    /**
     * True when a read of the database object failed because the cloud holds no copy.
     */
    public static boolean isCloudCopyMissing(Exception e) {
        return e instanceof StorageException && ((StorageException) e).getErrorCode() == StorageException.ERROR_OBJECT_NOT_FOUND;
    }

    /**
     * Both listeners may be null.
     */
    public static void uploadToFirebase(Context context, OnFailureListener failureListener, OnSuccessListener<? super UploadTask.TaskSnapshot> successListener) {
        UploadTask task = getFirebaseDbStorage(context).putFile(Uri.fromFile(context.getDatabasePath(DB_NAME)));
        if (failureListener != null)
            task.addOnFailureListener(failureListener);
        if (successListener != null)
            task.addOnSuccessListener(successListener);
    }

    /**
     * The cloud copy replaces the database (see replaceDatabase) before successListener runs. Both
     * listeners may be null.
     */
    public static void downloadFromFirebase(Context context, OnFailureListener failureListener, OnSuccessListener<FileDownloadTask.TaskSnapshot> successListener) {
        File file = new File(context.getCacheDir(), DB_NAME);
        getFirebaseDbStorage(context).getFile(file).addOnSuccessListener(taskSnapshot -> {
            try {
                replaceDatabase(context, file);
            } catch (Exception e) {
                if (failureListener != null)
                    failureListener.onFailure(e);
                return;
            }
            if (successListener != null)
                successListener.onSuccess(taskSnapshot);
        }).addOnFailureListener(e -> {
            if (failureListener != null)
                failureListener.onFailure(e);
        });
    }

    /**
     * Asks for the storage permission first (request code 0); the permission result calls this
     * again.
     */
    public static void exportToSd(Context context) {
        if (!hasStoragePermission(context, 0))
            return;
        try {
            File dir = getSdDir(context);
            dir.mkdirs();
            UtilFiles.copy(context.getDatabasePath(DB_NAME), new File(dir, DB_NAME));
            Toast.makeText(context, dir.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for the storage permission first (request code 1). The copy replaces the database, which
     * is then opened again (and migrated when it comes from an older version).
     */
    public static void importFromSd(Activity activity) {
        if (!hasStoragePermission(activity, 1))
            return;
        File from = new File(getSdDir(activity), DB_NAME);
        try {
            if (!from.exists())
                throw new java.io.FileNotFoundException(from.getAbsolutePath());
            replaceDatabase(activity, from);
            dbChanged(activity);
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    static void replaceDatabase(Context context, File from) throws java.io.IOException {
        CarRoomDB.getInstance(context).close();
        UtilFiles.copy(from, context.getDatabasePath(DB_NAME));
        CarRoomDB.reinitInstance(context);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("db-updated"));
    }

    private static File getSdDir(Context context) {
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.path_name));
    }

    private static boolean hasStoragePermission(Context context, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;
        if (context instanceof Activity)
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }
}
