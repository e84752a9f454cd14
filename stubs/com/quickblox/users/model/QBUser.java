/*
 * Stand-in for the chat SDK (com.quickblox), which no registry here serves: a chat user.
 */
package com.quickblox.users.model;

public class QBUser {

    private Integer id;
    private String fullName;
    private String password;
    private String customData;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Unlike the SDK's user, the password set here has no getter.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }
}
