/*
 * Stand-in for Firebase Storage's StorageReference (the storage server is not rebuilt here): a path
 * in the local folder FirebaseStorage keeps the objects in. getMetadata of a missing object fails
 * with ERROR_OBJECT_NOT_FOUND, as the real one does, and of a path that is no file with another
 * error; uploads are written whole before they replace the stored object.
 */
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final Context context;
    private final File file;

    StorageReference(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(context, new File(file, pathString));
    }

    public Task<StorageMetadata> getMetadata() {
        return new StorageTask<StorageMetadata>(() -> {
            if (!file.isFile())
                throw file.exists() ? new StorageException(StorageException.ERROR_UNKNOWN, "Cannot read " + file) : notFound();
            return new StorageMetadata(file.lastModified());
        }) {
        };
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(() -> {
            file.getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".upload");
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                copy(in, tmp);
            }
            if (!tmp.renameTo(file))
                throw new IOException("Cannot store " + file);
            return new UploadTask.TaskSnapshot();
        });
    }

    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(() -> {
            if (!file.isFile())
                throw notFound();
            try (InputStream in = new FileInputStream(file)) {
                copy(in, destinationFile);
            }
            return new FileDownloadTask.TaskSnapshot();
        });
    }

    private static StorageException notFound() {
        return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.");
    }

    private static void copy(InputStream in, File to) throws IOException {
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
    }
}
