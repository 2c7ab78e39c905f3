// Stand-in for the Easemob UI demo's NewFriendsMsgAdapter: a row per friend request with the sender's details and an accept button.
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.InviteMessage.InviteMesageStatus;
import com.easemob.exceptions.EaseMobException;
import com.milatec.frame.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFriendsMsgAdapter extends BaseAdapter {
    private final Context context;
    private final List<InviteMessage> msgs;
    private final List<Map<String, String>> details;
    private final InviteMessgeDao dao;
    private final ImageLoader imageLoader;

    /** details: the senders' member details (m_account, m_nickname, m_head_pic), in the order of msgs. */
    public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<InviteMessage> msgs,
            ArrayList<Map<String, String>> details) {
        this.context = context;
        this.msgs = msgs;
        this.details = details;
        this.dao = new InviteMessgeDao(context);
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return msgs.size();
    }

    @Override
    public InviteMessage getItem(int position) {
        return msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = holder.build();
        } else {
            holder = (Holder) convertView.getTag();
        }
        final InviteMessage msg = msgs.get(position);
        Map<String, String> d = detailsOf(msg.getFrom(), position);
        String nickname = d.get("m_nickname");
        holder.name.setText(nickname == null || nickname.isEmpty() || nickname.equals("null") ? msg.getFrom() : nickname);
        holder.reason.setText(msg.getReason());
        imageLoader.disPlay(holder.head, d.get("m_head_pic"));
        boolean agreed = msg.getStatus() == InviteMesageStatus.AGREED;
        holder.agree.setText(agreed ? "已同意" : "同意");
        holder.agree.setEnabled(!agreed);
        holder.agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The accept runs here on the main thread with no progress dialog, while the
                    // demo adapter calls acceptInvitation on a background thread.
                    EMChatManager.getInstance().acceptInvitation(msg.getFrom());
                    msg.setStatus(InviteMesageStatus.AGREED);
                    dao.updateMessage(msg);
                    notifyDataSetChanged();
                } catch (EaseMobException e) {
                    Toast.makeText(context, "同意失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    /** The details whose m_account is the sender, else those at the same position. */
    private Map<String, String> detailsOf(String from, int position) {
        for (Map<String, String> d : details) {
            if (from.equals(d.get("m_account"))) {
                return d;
            }
        }
        return position < details.size() ? details.get(position) : new HashMap<String, String>();
    }

    private class Holder {
        ImageView head;
        TextView name;
        TextView reason;
        Button agree;

        View build() {
            float dp = context.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int) (12 * dp), (int) (8 * dp), (int) (12 * dp), (int) (8 * dp));
            head = new ImageView(context);
            head.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(head, new LinearLayout.LayoutParams((int) (48 * dp), (int) (48 * dp)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding((int) (10 * dp), 0, (int) (10 * dp), 0);
            name = new TextView(context);
            name.setTextColor(Color.BLACK);
            name.setTextSize(16);
            reason = new TextView(context);
            reason.setTextColor(Color.GRAY);
            reason.setTextSize(13);
            texts.addView(name);
            texts.addView(reason);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            agree = new Button(context);
            row.addView(agree);
            row.setTag(this);
            return row;
        }
    }
}
