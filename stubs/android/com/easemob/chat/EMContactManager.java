// Stand-in for the Easemob chat SDK's EMContactManager: contacts, blacklist and friend requests of the in-process chat service (see EMChatManager).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
    private static final Type REQUESTS = new TypeToken<LinkedHashMap<String, String>>() {}.getType();
    private static final EMContactManager instance = new EMContactManager();

    private final Gson gson = new Gson();
    private EMContactListener listener;

    public static EMContactManager getInstance() {
        return instance;
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    /**
     * Sends a friend request from the logged-in user; it waits in the service until its receiver is logged in.
     * The service holds an account for every member and company of the backend, so one not yet logged in here gets it too.
     */
    public void addContact(String toAddUsername, String reason) throws EaseMobException {
        EMChatManager chat = EMChatManager.getInstance();
        synchronized (chat) {
            String me = chat.getCurrentUser();
            if (me == null) {
                throw new EaseMobException("未登录");
            }
            Map<String, String> requests = requests(toAddUsername);
            requests.remove(me);
            requests.put(me, reason);
            chat.putString("requests." + toAddUsername, gson.toJson(requests));
        }
        if (toAddUsername.equals(chat.getCurrentUser())) {
            deliverInvitations(toAddUsername);
        }
    }

    /** Hands the requests waiting for username to the listener (the device's side) and drops them from the service. */
    void deliverInvitations(String username) {
        if (listener == null) {
            return;
        }
        EMChatManager chat = EMChatManager.getInstance();
        Map<String, String> requests;
        synchronized (chat) {
            requests = requests(username);
            chat.putString("requests." + username, null);
        }
        for (Map.Entry<String, String> e : requests.entrySet()) {
            listener.onContactInvited(e.getKey(), e.getValue());
        }
    }

    private Map<String, String> requests(String username) {
        String json = EMChatManager.getInstance().getString("requests." + username);
        return json == null ? new LinkedHashMap<String, String>() : gson.<Map<String, String>>fromJson(json, REQUESTS);
    }

    /** The logged-in user's contacts, sorted. */
    public List<String> getContactUserNames() {
        return userSet("contacts.");
    }

    /** The logged-in user's blacklist, sorted. */
    public List<String> getBlackListUsernames() {
        return userSet("blacklist.");
    }

    private List<String> userSet(String prefix) {
        String me = EMChatManager.getInstance().getCurrentUser();
        return me == null ? new ArrayList<String>() : EMChatManager.getInstance().getSet(prefix + me);
    }

    /** Puts username on the logged-in user's blacklist (both: also the other way round). */
    public void addUserToBlackList(String username, boolean both) throws EaseMobException {
        EMChatManager chat = EMChatManager.getInstance();
        synchronized (chat) {
            String me = chat.getCurrentUser();
            if (me == null) {
                throw new EaseMobException("未登录");
            }
            chat.addToSet("blacklist." + me, username);
            if (both) {
                chat.addToSet("blacklist." + username, me);
            }
        }
    }
}
