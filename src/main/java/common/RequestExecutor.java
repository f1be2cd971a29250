/*
 * Thin wrappers that run QuickBlox sign-up and sign-in asynchronously. Their answers come later,
 * through the callback.
 */
package common;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import utils.LoginCallback;

public class RequestExecutor {
    public void signUpNewUser(QBUser user, QBEntityCallback<QBUser> callback) {
        QBUsers.signUp(user).performAsync(callback);
    }

    public void signInUser(QBUser user, LoginCallback callback) {
        QBUsers.signIn(user).performAsync(callback);
    }
}
