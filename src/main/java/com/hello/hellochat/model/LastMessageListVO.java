package com.hello.hellochat.model;

/** One entry of the messages history: the same fields, with the message text as the name. */
public class LastMessageListVO extends LastConversationListVO {
}
