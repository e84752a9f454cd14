package com.hello.hellochat.constant;

/**
 * Point costs, taken from the "user_point" field of the user's custom data.
 */
public class AppConst {

    /** Points that a call from a history row costs. */
    public static final int LASTCONVERSATION_CALL_POINT = 20;
    /** Points that a message from a history row costs. */
    public static final int LASTMESSAGE_CALL_POINT = 10;
}
