/*
 * Stand-in for Firebase Storage's StorageMetadata (the storage server is not rebuilt here): the
 * stored object's last update time.
 */
package com.google.firebase.storage;

public class StorageMetadata {

    private final long updatedTimeMillis;

    StorageMetadata(long updatedTimeMillis) {
        this.updatedTimeMillis = updatedTimeMillis;
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }
}
