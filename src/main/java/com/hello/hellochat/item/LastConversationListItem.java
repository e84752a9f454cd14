/*
 * Wraps one conversation-history value object so that a list row can carry it, with only a getter
 * and a setter.
 */
package com.hello.hellochat.item;

import com.hello.hellochat.model.LastConversationListVO;

public class LastConversationListItem {

    private LastConversationListVO chatHistoryListVO;

    public LastConversationListVO getChatHistoryListVO() {
        return chatHistoryListVO;
    }

    public void setChatHistoryListVO(LastConversationListVO chatHistoryListVO) {
        this.chatHistoryListVO = chatHistoryListVO;
    }
}
