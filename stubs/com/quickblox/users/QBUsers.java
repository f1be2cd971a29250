// Stand-in for the QuickBlox SDK and its server (not served): the accounts live here, in memory,
// and each request answers on the main thread.
package com.quickblox.users;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

import java.util.HashMap;
import java.util.Map;

public class QBUsers {
    private static final Map<String, QBUser> USERS = new HashMap<>();

    private interface Request<T> {
        T run() throws QBResponseException;
    }

    private static <T> Performer<T> perform(Request<T> request) {
        return callback -> new Handler(Looper.getMainLooper()).post(() -> {
            T result;
            try {
                result = request.run();
            } catch (QBResponseException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(result, new Bundle());
        });
    }

    /**
     * Unlike the SDK, which asks the QuickBlox server, the accounts live in this static map for
     * the JVM's lifetime, and a new id is the map's size plus one.
     */
    public static Performer<QBUser> signUp(QBUser user) {
        return perform(() -> {
            synchronized (USERS) {
                if (USERS.containsKey(user.getLogin())) {
                    throw new QBResponseException(422, "login has already been taken");
                }
                QBUser saved = copy(user);
                saved.setId(USERS.size() + 1);
                USERS.put(saved.getLogin(), saved);
                return copy(saved);
            }
        });
    }

    public static Performer<QBUser> signIn(QBUser user) {
        return perform(() -> {
            synchronized (USERS) {
                QBUser saved = USERS.get(user.getLogin());
                if (saved == null || !saved.getPassword().equals(user.getPassword())) {
                    throw new QBResponseException(401, "Unauthorized");
                }
                return copy(saved);
            }
        });
    }

    private static QBUser copy(QBUser user) {
        QBUser copy = new QBUser();
        copy.setId(user.getId());
        copy.setLogin(user.getLogin());
        copy.setPassword(user.getPassword());
        copy.setFullName(user.getFullName());
        copy.setTags(user.getTags());
        return copy;
    }
}
