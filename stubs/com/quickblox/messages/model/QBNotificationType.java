/*
 * Stand-in for the chat SDK (com.quickblox), which no registry here serves: how a push event is delivered.
 */
package com.quickblox.messages.model;

public enum QBNotificationType {
    PUSH
}
