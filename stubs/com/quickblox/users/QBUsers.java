/*
 * Stand-in for the chat SDK's users API, against the in-memory server. Only the signed-in user
 * may update itself; any other update is refused.
 */
package com.quickblox.users;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

public class QBUsers {

    public static Performer<QBUser> updateUser(final QBUser user) {
        return new Performer<>(() -> {
            QBUser signedIn = QBChatService.getInstance().getUser();
            if (signedIn == null || !signedIn.getId().equals(user.getId())) {
                throw new QBResponseException("Forbidden. Sign in as this user to update it.");
            }
            InMemoryServer.users.get(user.getId()).setCustomData(user.getCustomData());
            return user;
        });
    }
}
