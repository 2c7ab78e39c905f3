// Stand-in for the Easemob chat SDK's EMContactListener (only the friend-request event).
package com.easemob.chat;

public interface EMContactListener {
    /** A friend request from username reached the logged-in user. */
    void onContactInvited(String username, String reason);
}
