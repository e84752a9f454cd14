/*
 * Stand-in for the chat SDK (com.quickblox), which no registry here serves: the conditions of a
 * custom objects query. A record matches when any "or" condition holds, or when there is none.
 * Values are compared as text, as they travel in a request.
 */
package com.quickblox.core.request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QBRequestGetBuilder {

    private final List<String[]> orConditions = new ArrayList<>();

    public QBRequestGetBuilder or(String field, Object value) {
        orConditions.add(new String[]{field, String.valueOf(value)});
        return this;
    }

    public boolean matches(Map<String, Object> fields) {
        for (String[] condition : orConditions) {
            if (fields.containsKey(condition[0]) && condition[1].equals(String.valueOf(fields.get(condition[0])))) {
                return true;
            }
        }
        return orConditions.isEmpty();
    }
}
