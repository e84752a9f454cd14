/*
 * Stand-in for the chat SDK's push notifications API: the in-memory server keeps each event it
 * receives.
 */
package com.quickblox.messages;

import com.quickblox.core.server.InMemoryServer;
import com.quickblox.core.server.Performer;
import com.quickblox.messages.model.QBEvent;

public class QBPushNotifications {

    public static Performer<QBEvent> createEvent(final QBEvent event) {
        return new Performer<>(() -> {
            InMemoryServer.events.add(event);
            return event;
        });
    }
}
