// Stand-in for the Easemob UI demo's InviteMessgeDao: the friend requests received, kept on the device per chat user (SharedPreferences "easemob_invite_msgs").
package com.easemob.chatuidemo.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class InviteMessgeDao {
    public static final String PREFS = "easemob_invite_msgs";
    private static final Type LIST = new TypeToken<ArrayList<InviteMessage>>() {}.getType();

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public InviteMessgeDao(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The requests received by the logged-in chat user, newest first; empty when nobody is logged in. */
    public List<InviteMessage> getMessagesList() {
        String user = EMChatManager.getInstance().getCurrentUser();
        return user == null ? new ArrayList<InviteMessage>() : read(user);
    }

    /** Keeps a request for the logged-in user; an earlier one from the same sender is replaced. */
    public void saveMessage(InviteMessage message) {
        String user = EMChatManager.getInstance().getCurrentUser();
        List<InviteMessage> list = read(user);
        remove(list, message.getFrom());
        list.add(0, message);
        write(user, list);
    }

    /** Stores the new status of the request from the message's sender. */
    public void updateMessage(InviteMessage message) {
        String user = EMChatManager.getInstance().getCurrentUser();
        List<InviteMessage> list = read(user);
        for (InviteMessage m : list) {
            if (m.getFrom().equals(message.getFrom())) {
                m.setStatus(message.getStatus());
            }
        }
        write(user, list);
    }

    private static void remove(List<InviteMessage> list, String from) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getFrom().equals(from)) {
                list.remove(i);
            }
        }
    }

    private List<InviteMessage> read(String user) {
        return gson.fromJson(prefs.getString(user, "[]"), LIST);
    }

    private void write(String user, List<InviteMessage> list) {
        prefs.edit().putString(user, gson.toJson(list)).commit();
    }
}
