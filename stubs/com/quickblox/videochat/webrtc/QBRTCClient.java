/*
 * Stand-in for the chat SDK's video calls (com.quickblox.videochat), which can't be had here: it
 * makes call sessions.
 */
package com.quickblox.videochat.webrtc;

import android.content.Context;

import java.util.List;

public class QBRTCClient {

    private static QBRTCClient instance;

    public static QBRTCClient getInstance(Context context) {
        if (instance == null) {
            instance = new QBRTCClient();
        }
        return instance;
    }

    public QBRTCSession createNewSessionWithOpponents(List<Integer> opponents, QBRTCTypes.QBConferenceType conferenceType) {
        return new QBRTCSession(opponents, conferenceType);
    }
}
