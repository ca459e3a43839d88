/*
 * Stand-in for Firebase Storage's FileDownloadTask (the storage server is not rebuilt here): the
 * download of a stored object into a local file (see StorageReference.getFile).
 */
package com.google.firebase.storage;

import java.util.concurrent.Callable;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask(Callable<TaskSnapshot> transfer) {
        super(transfer);
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
