/*
 * Stand-in for the chat SDK's video calls (com.quickblox.videochat), which can't be had here.
 */
package com.quickblox.videochat.webrtc;

public class QBRTCTypes {

    public enum QBConferenceType {
        QB_CONFERENCE_TYPE_VIDEO
    }
}
