/*
 * Stand-in for the chat SDK (com.quickblox), which no registry here serves: a record of a custom
 * objects class: its fields.
 */
package com.quickblox.customobjects.model;

import java.util.HashMap;

public class QBCustomObject {

    private final HashMap<String, Object> fields = new HashMap<>();

    public HashMap<String, Object> getFields() {
        return fields;
    }
}
