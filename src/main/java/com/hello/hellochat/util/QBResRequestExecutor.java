/*
 * Sends a user update to the QuickBlox server asynchronously; the outcome reaches only the passed
 * callback.
 */
package com.hello.hellochat.util;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

public class QBResRequestExecutor {

    public void updateInUser(QBUser user, QBEntityCallback<QBUser> callback) {
        QBUsers.updateUser(user).performAsync(callback);
    }
}
