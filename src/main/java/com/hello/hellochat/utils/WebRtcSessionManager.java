/*
 * Shares one call session between screens through a lazily made singleton: the screen that creates
 * a session stores it here and reads it back later.
 */
package com.hello.hellochat.utils;

import android.content.Context;

import com.quickblox.videochat.webrtc.QBRTCSession;

/** Holds the call session that CallActivity takes over. */
public class WebRtcSessionManager {

    private static WebRtcSessionManager instance;
    /**
     * Null until setCurrentSession is called; each later set replaces it.
     */
    private QBRTCSession currentSession;

    /**
     * The context is neither stored nor read; every caller gets the same instance.
     */
    public static WebRtcSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebRtcSessionManager();
        }
        return instance;
    }

    public QBRTCSession getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(QBRTCSession currentSession) {
        this.currentSession = currentSession;
    }
}
