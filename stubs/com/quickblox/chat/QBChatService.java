/*
 * Stand-in for the chat SDK's chat service and its sign-in, which can't be had here. Signing in
 * keeps the user on the in-memory server and makes it the one that getUser() returns.
 */
package com.quickblox.chat;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

public class QBChatService {

    private static final QBChatService instance = new QBChatService();
    private QBUser user;

    public static QBChatService getInstance() {
        return instance;
    }

    public QBUser getUser() {
        return user;
    }

    public void login(final QBUser user, QBEntityCallback<Void> callback) {
        new Performer<Void>(() -> {
            InMemoryServer.store(user);
            this.user = user;
            return null;
        }).performAsync(callback);
    }
}
