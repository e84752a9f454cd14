package com.hello.hellochat.model;

/** One history entry: the other user's id, the date and the name (or message text). */
public class LastConversationListVO {

    /**
     * The other user's id, kept as text.
     */
    private String userKey;
    /**
     * Kept as text in the "MM-dd HH:mm" form that the history stores.
     */
    private String date;
    private String userName;

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
