// Stand-in for the Easemob chat SDK's EMChatManager: the chat service runs in this process and keeps its state in the SharedPreferences "easemob_chat".
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMChatManager {
    public static final String PREFS = "easemob_chat";
    private static final Type CONVERSATIONS = new TypeToken<LinkedHashMap<String, EMConversation>>() {}.getType();
    private static final EMChatManager instance = new EMChatManager();

    private Context context;
    private final Gson gson = new Gson();

    public static EMChatManager getInstance() {
        return instance;
    }

    /** Called once at application start (HXSDKHelper.onInit). */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * In this stub the account is only a password entry in the local "easemob_chat" preferences,
     * while the Easemob SDK registers the account with its server over the network.
     */
    public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
        if (isAccount(username)) {
            throw new EaseMobException("用户已存在：" + username);
        }
        prefs().edit().putString("account." + username, password).commit();
    }

    /** Logs in and hands the friend requests waiting for this user over; the callback runs before this returns. */
    public void login(String username, String password, EMCallBack callback) {
        synchronized (this) {
            String saved = prefs().getString("account." + username, null);
            if (saved == null || !saved.equals(password)) {
                callback.onError(-1, "用户名或密码错误");
                return;
            }
            prefs().edit().putString("current_user", username).commit();
        }
        EMContactManager.getInstance().deliverInvitations(username);
        callback.onSuccess();
    }

    /**
     * Only the stored current user is removed; the SDK's logout also disconnects from the chat
     * server.
     */
    public synchronized void logout() {
        prefs().edit().remove("current_user").commit();
    }

    /** The logged-in chat user, or null. */
    public synchronized String getCurrentUser() {
        return prefs().getString("current_user", null);
    }

    /** Accepts the friend request of username: both become each other's contacts and get a conversation. */
    public synchronized void acceptInvitation(String username) throws EaseMobException {
        String me = getCurrentUser();
        if (me == null) {
            throw new EaseMobException("未登录");
        }
        if (!isAccount(username)) {
            throw new EaseMobException("用户不存在：" + username);
        }
        addToSet("contacts." + me, username);
        addToSet("contacts." + username, me);
        long now = System.currentTimeMillis();
        putConversation(me, new EMConversation(username, "我们已经是好友了，开始聊天吧", now));
        putConversation(username, new EMConversation(me, "我们已经是好友了，开始聊天吧", now));
    }

    /** The logged-in user's conversations, by the other user's name. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        String me = getCurrentUser();
        return me == null ? new LinkedHashMap<String, EMConversation>() : conversations(me);
    }

    private Map<String, EMConversation> conversations(String user) {
        return gson.fromJson(prefs().getString("conversations." + user, "{}"), CONVERSATIONS);
    }

    private void putConversation(String user, EMConversation conversation) {
        Map<String, EMConversation> map = conversations(user);
        map.put(conversation.getUserName(), conversation);
        prefs().edit().putString("conversations." + user, gson.toJson(map)).commit();
    }

    synchronized boolean isAccount(String username) {
        return prefs().contains("account." + username);
    }

    synchronized List<String> getSet(String key) {
        List<String> list = new ArrayList<>(prefs().getStringSet(key, new HashSet<String>()));
        Collections.sort(list);
        return list;
    }

    synchronized void addToSet(String key, String value) {
        Set<String> set = new HashSet<>(prefs().getStringSet(key, new HashSet<String>()));
        set.add(value);
        prefs().edit().putStringSet(key, set).commit();
    }

    synchronized String getString(String key) {
        return prefs().getString(key, null);
    }

    synchronized void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
