// Stand-in for the Easemob UI demo's DemoHXSDKHelper: stores arriving friend requests and builds the contact list.
package com.easemob.chatuidemo;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.User;

import java.util.LinkedHashMap;
import java.util.Map;

public class DemoHXSDKHelper extends HXSDKHelper {
    /** The pseudo-contact of the "new friends" entry. */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    @Override
    protected void initListener() {
        EMContactManager.getInstance().setContactListener(new EMContactListener() {
            @Override
            public void onContactInvited(String username, String reason) {
                new InviteMessgeDao(appContext).saveMessage(new InviteMessage(username, reason, System.currentTimeMillis()));
            }
        });
    }

    /** The logged-in user's contacts by user name, after the pseudo-entry "item_new_friends". */
    public Map<String, User> getContactList() {
        Map<String, User> map = new LinkedHashMap<>();
        map.put(NEW_FRIENDS_USERNAME, new User(NEW_FRIENDS_USERNAME));
        for (String name : EMContactManager.getInstance().getContactUserNames()) {
            map.put(name, new User(name));
        }
        return map;
    }
}
