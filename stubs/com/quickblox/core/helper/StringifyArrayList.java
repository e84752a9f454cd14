/*
 * Stand-in for the chat SDK (com.quickblox), which no registry here serves: the list type that
 * requests take ids in.
 */
package com.quickblox.core.helper;

import java.util.ArrayList;

public class StringifyArrayList<T> extends ArrayList<T> {
}
