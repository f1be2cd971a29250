/*
 * A named QBUser callback type, as taken by RequestExecutor.signInUser.
 */
package utils;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.model.QBUser;

public interface LoginCallback extends QBEntityCallback<QBUser> {
}
