/*
 * Holds one message-history value object for a list row, the same way the conversation item does,
 * with nothing beyond get and set.
 */
package com.hello.hellochat.item;

import com.hello.hellochat.model.LastMessageListVO;

public class LastMessageListItem {

    private LastMessageListVO messageChatHistoryListVO;

    public LastMessageListVO getMessageChatHistoryListVO() {
        return messageChatHistoryListVO;
    }

    public void setMessageChatHistoryListVO(LastMessageListVO messageChatHistoryListVO) {
        this.messageChatHistoryListVO = messageChatHistoryListVO;
    }
}
