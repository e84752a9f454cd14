package com.hello.hellochat.utils;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

/** A callback that does nothing, for callers to override only what they need. */
public class QBEntityCallbackImpl<T> implements QBEntityCallback<T> {

    /**
     * Results and errors are both dropped unless a subclass overrides these.
     */
    @Override
    public void onSuccess(T result, Bundle params) {
    }

    @Override
    public void onError(QBResponseException e) {
    }
}
