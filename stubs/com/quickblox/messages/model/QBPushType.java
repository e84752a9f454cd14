/*
 * Stand-in for the chat SDK (com.quickblox), which no registry here serves: the push service of an event.
 */
package com.quickblox.messages.model;

public enum QBPushType {
    GCM
}
