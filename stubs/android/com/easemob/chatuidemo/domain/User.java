// Stand-in for the Easemob UI demo's User: one entry of the contact list.
package com.easemob.chatuidemo.domain;

public class User {
    private String username;
    private int unreadMsgCount;

    public User(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }
}
