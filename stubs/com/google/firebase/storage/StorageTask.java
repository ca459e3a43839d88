/*
 * Stand-in for Firebase Storage's StorageTask (the storage server is not rebuilt here): a transfer
 * run on the main thread's queue after the call returns, whose outcome is a real Task's (listeners
 * are called on the main thread).
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public abstract class StorageTask<ResultT> extends Task<ResultT> {

    private final Task<ResultT> task;

    StorageTask(Callable<ResultT> transfer) {
        TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
        task = source.getTask();
        // The transfer runs on the main thread's looper, so copying a large file holds up the UI
        // until it ends; Firebase Storage runs its transfers on background threads, and the shown
        // class offers no pause, cancel or progress listeners.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(transfer.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
    }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        task.addOnCompleteListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Activity activity, OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public ResultT getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }
}
