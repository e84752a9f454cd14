/*
 * Stand-in for the chat SDK (com.quickblox), which no registry here serves: the error that the
 * in-memory server answers with.
 */
package com.quickblox.core.exception;

public class QBResponseException extends Exception {

    public QBResponseException(String message) {
        super(message);
    }
}
