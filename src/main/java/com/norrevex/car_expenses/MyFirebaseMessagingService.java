/*
 * Reacts to push messages whose data has code "update_db". If the message's sender is not this
 * device's own instance token, it downloads the database through UtilsSync. When that download
 * finishes, it sends a local "db-updated" broadcast so receivers in this process can refresh. The
 * LocalBroadcastManager is obtained in onCreate, and the completion callback relies on it.
 */
package com.norrevex.car_expenses;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norrevex.car_expenses.utils.UtilsSync;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessaging";

    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "onMessageReceived: ");

        Map<String, String> data = remoteMessage.getData();
        if (data != null && "update_db".equals(data.get("code"))) {
            // When the token is not yet available, the check below drops the message too, so
            // nothing is downloaded.
            String myToken = FirebaseInstanceId.getInstance().getToken();
            String senderToken = data.get("sender");
            // skip updates sent by this device itself
            if (myToken == null || myToken.equals(senderToken)) {
                Log.d(TAG, "ignored: ");
                return;
            }
            UtilsSync.downloadFromFirebase(getApplicationContext(), null,
                    taskSnapshot -> {
                        Intent intent = new Intent("db-updated");
                        broadcaster.sendBroadcast(intent);
                    });
            Log.d(TAG, "download db: ");
        }
    }

}
