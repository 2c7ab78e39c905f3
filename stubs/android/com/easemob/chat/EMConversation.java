// Stand-in for the Easemob chat SDK's EMConversation: the chat with one other user and its last message.
package com.easemob.chat;

public class EMConversation {
    private String userName;
    private String lastMessage;
    private long time;

    public EMConversation(String userName, String lastMessage, long time) {
        this.userName = userName;
        this.lastMessage = lastMessage;
        this.time = time;
    }

    public String getUserName() {
        return userName;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getTime() {
        return time;
    }
}
