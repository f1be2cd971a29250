/*
 * Answers through exactly one VerificationListener method. onFailed comes when qb_prefs holds no
 * QBUser. onVerified comes at once when chat is already logged in, or after a chat login with the
 * saved user succeeds. onError comes with the login's message when that login fails. The first two
 * answers arrive synchronously inside start, the others later from the QuickBlox callback.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import common.SharedPrefsHelper;

// Checks that the saved QuickBlox user is logged into chat, logging it in when it is not.
public class VerificationHelper {
    public interface VerificationListener {
        void onVerified();

        void onError(String error);

        void onFailed();
    }

    private final VerificationListener listener;

    public VerificationHelper(Context context, Activity activity, VerificationListener listener) {
        this.listener = listener;
    }

    public void start() {
        QBUser user = SharedPrefsHelper.getInstance().getQbUser();
        // Checked before the connection, so a missing saved user reports onFailed even while chat
        // is logged in.
        if (user == null) {
            listener.onFailed();
        } else if (isConnected()) {
            listener.onVerified();
        } else {
            QBChatService.getInstance().login(user, new QBEntityCallback<Void>() {
                @Override
                public void onSuccess(Void result, Bundle params) {
                    listener.onVerified();
                }

                @Override
                public void onError(QBResponseException exception) {
                    listener.onError(exception.getMessage());
                }
            });
        }
    }

    public boolean isConnected() {
        return QBChatService.getInstance().isLoggedIn();
    }

    public void disconnect() {
        QBChatService.getInstance().logout();
    }
}
