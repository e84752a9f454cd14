/*
 * Stand-in for the chat SDK (com.quickblox), which no registry here serves: the callback that
 * every request answers through.
 */
package com.quickblox.core;

import android.os.Bundle;

import com.quickblox.core.exception.QBResponseException;

public interface QBEntityCallback<T> {

    void onSuccess(T result, Bundle params);

    void onError(QBResponseException e);
}
