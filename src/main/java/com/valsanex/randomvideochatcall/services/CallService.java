/*
 * Runs the chat login on the caller's behalf. start packs the QBUser as a Serializable extra,
 * together with the caller's PendingIntent. onStartCommand reads both back and logs in through
 * QBChatService. Either QuickBlox callback ends in sendResult, which fires the PendingIntent with
 * login_result and login_error_message filled in. Those fill-in extras reach the receiver only
 * when the PendingIntent is mutable.
 */
package com.valsanex.randomvideochatcall.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

// Logs the user into QuickBlox chat and answers the caller through its PendingIntent.
public class CallService extends Service {
    public static void start(Context context, QBUser user, PendingIntent pendingIntent) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra("user", user);
        intent.putExtra("pending_intent", pendingIntent);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PendingIntent pendingIntent = intent.getParcelableExtra("pending_intent");
        QBChatService.getInstance().login((QBUser) intent.getSerializableExtra("user"), new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle params) {
                sendResult(pendingIntent, true, null);
            }

            @Override
            public void onError(QBResponseException exception) {
                sendResult(pendingIntent, false, exception.getMessage());
            }
        });
        // NOT_STICKY: if the process is killed, the system does not recreate the service with a
        // null intent, which onStartCommand could not read.
        return START_NOT_STICKY;
    }

    private void sendResult(PendingIntent pendingIntent, boolean loginResult, String errorMessage) {
        Intent result = new Intent().putExtra("login_result", loginResult).putExtra("login_error_message", errorMessage);
        try {
            // 1002 is passed as the result code that the PendingIntent's receiver sees; the extras
            // in result are merged into the PendingIntent's own intent.
            pendingIntent.send(this, 1002, result);
        } catch (PendingIntent.CanceledException e) {
            // The receiver is gone, so the answer is logged and dropped rather than thrown.
            Log.e("CallService", "Login result not delivered", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
