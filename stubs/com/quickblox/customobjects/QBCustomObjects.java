/*
 * Stand-in for the chat SDK's custom objects API: queries the in-memory server's records of a
 * class.
 */
package com.quickblox.customobjects;

import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.core.server.Performer;
import com.quickblox.customobjects.model.QBCustomObject;

import java.util.ArrayList;
import java.util.Collections;

public class QBCustomObjects {

    public static Performer<ArrayList<QBCustomObject>> getObjects(final String className, final QBRequestGetBuilder builder) {
        return new Performer<>(() -> {
            ArrayList<QBCustomObject> result = new ArrayList<>();
            // Unlike the SDK's server query, records are filtered in process here when performed.
            for (QBCustomObject object : InMemoryServer.customObjects.getOrDefault(className, Collections.emptyList())) {
                if (builder.matches(object.getFields())) {
                    result.add(object);
                }
            }
            return result;
        });
    }
}
