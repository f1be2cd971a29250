// Stand-in for the QuickBlox SDK's chat (not served): a login checks the account as sign-in does.
package com.quickblox.chat;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

public class QBChatService {
    private static final QBChatService INSTANCE = new QBChatService();
    private volatile boolean loggedIn;

    public static QBChatService getInstance() {
        return INSTANCE;
    }

    /**
     * This only checks the account through QBUsers.signIn and sets a flag, whereas the SDK
     * connects to QuickBlox's chat server.
     */
    public void login(QBUser user, QBEntityCallback<Void> callback) {
        QBUsers.signIn(user).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser result, Bundle params) {
                loggedIn = true;
                callback.onSuccess(null, params);
            }

            @Override
            public void onError(QBResponseException exception) {
                callback.onError(exception);
            }
        });
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void logout() {
        loggedIn = false;
    }
}
