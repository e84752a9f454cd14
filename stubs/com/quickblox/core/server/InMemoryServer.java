/*
 * Stand-in for the chat server, which can't be had here: what it keeps, in this process. Users by
 * id (the server's own copies), custom objects by class, and the push events it received.
 */
package com.quickblox.core.server;

import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InMemoryServer {

    public static final Map<Integer, QBUser> users = new HashMap<>();
    public static final Map<String, List<QBCustomObject>> customObjects = new HashMap<>();
    public static final List<QBEvent> events = new ArrayList<>();

    private InMemoryServer() {
    }

    public static void clear() {
        users.clear();
        customObjects.clear();
        events.clear();
    }

    /** Keeps the user's data as the server's own record, apart from the caller's object. */
    public static void store(QBUser user) {
        QBUser record = new QBUser();
        record.setId(user.getId());
        record.setCustomData(user.getCustomData());
        users.put(user.getId(), record);
    }
}
