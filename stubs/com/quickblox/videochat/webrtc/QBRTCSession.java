/*
 * Stand-in for the chat SDK's video calls (com.quickblox.videochat), which can't be had here: a
 * call session keeps its opponents, type and state; a call's media is not rebuilt.
 */
package com.quickblox.videochat.webrtc;

import java.util.List;
import java.util.Map;

public class QBRTCSession {

    public enum State {
        NEW, CALLING, CLOSED
    }

    private final List<Integer> opponents;
    private final QBRTCTypes.QBConferenceType conferenceType;
    private State state = State.NEW;

    QBRTCSession(List<Integer> opponents, QBRTCTypes.QBConferenceType conferenceType) {
        this.opponents = opponents;
        this.conferenceType = conferenceType;
    }

    public List<Integer> getOpponents() {
        return opponents;
    }

    public QBRTCTypes.QBConferenceType getConferenceType() {
        return conferenceType;
    }

    public State getState() {
        return state;
    }

    public void startCall(Map<String, String> userInfo) {
        state = State.CALLING;
    }

    public void hangUp(Map<String, String> userInfo) {
        state = State.CLOSED;
    }
}
