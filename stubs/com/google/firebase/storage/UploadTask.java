/*
 * Stand-in for Firebase Storage's UploadTask (the storage server is not rebuilt here): the upload of
 * a local file to a stored object (see StorageReference.putFile).
 */
package com.google.firebase.storage;

import java.util.concurrent.Callable;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(Callable<TaskSnapshot> transfer) {
        super(transfer);
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
