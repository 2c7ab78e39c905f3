// Stand-in for the Easemob UI demo's ChatAllHistoryFragment: a plain list of the logged-in user's conversations.
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatAllHistoryFragment extends Fragment {
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        ListView list = new ListView(getActivity());
        TextView empty = new TextView(getActivity());
        empty.setText("暂无会话");
        empty.setGravity(Gravity.CENTER);
        root.addView(list);
        root.addView(empty);
        list.setEmptyView(empty);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        // No item click listener is set, so tapping a row opens nothing, unlike the demo's list,
        // which starts a chat for the tapped conversation.
        list.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Newest conversation first, each as "user：last message".
        List<EMConversation> conversations = new ArrayList<>(EMChatManager.getInstance().getAllConversations().values());
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        adapter.clear();
        for (EMConversation c : conversations) {
            adapter.add(c.getUserName() + "：" + c.getLastMessage());
        }
    }
}
