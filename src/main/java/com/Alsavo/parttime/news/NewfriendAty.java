/*
 * Lists friend invitations stored on the device, together with profile data the server returns for
 * them. onCreate reads the invitations through InviteMessgeDao. If there are none, it hides the
 * list and sends nothing; otherwise it posts their sender accounts to gainHead. onComplete hands
 * both the local messages and the server rows to NewFriendsMsgAdapter, then clears the unread
 * count on the new-friends contact entry.
 */
package com.Alsavo.parttime.news;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.http.MemberNews;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.adapter.NewFriendsMsgAdapter;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.tool.Toolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewfriendAty extends BaseAty {

    @ViewInject(R.id.aty_title_tv_center)
    public TextView aty_title_tv_center;
    @ViewInject(R.id.aty_title_img_right)
    public ImageView aty_title_img_right;
    @ViewInject(R.id.newfrend_lv)
    public ListView newfrend_lv;

    /**
     * Loaded in onCreate and read again by userInfoList and the adapter, so it must be set before
     * gainHead is called.
     */
    private List<InviteMessage> msgs;
    private MemberNews memberNews;
    private ArrayList<Map<String, String>> list;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_newfriend;
    }

    @Override
    protected void initialized() {
        memberNews = new MemberNews();
    }

    @Override
    protected void requestData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        aty_title_tv_center.setText("新的朋友");
        aty_title_img_right.setVisibility(View.GONE);

        // 读取本地保存的好友邀请消息
        InviteMessgeDao dao = new InviteMessgeDao(this);
        msgs = dao.getMessagesList();
        if (msgs.isEmpty()) {
            newfrend_lv.setVisibility(View.GONE);
        } else {
            showProgressDialog();
            memberNews.gainHead(application.getUserInfo().get("m_id"), Toolkit.getJson(userInfoList()), NewfriendAty.this);
        }
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        // No requestUrl check: gainHead is the only request this screen sends. The rows sit two
        // levels deep, under data and then list.
        super.onComplete(requestUrl, jsonStr);

        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
        map = JSONUtils.parseKeyAndValueToMap(map.get("data"));
        list = JSONUtils.parseKeyAndValueToMapList(map.get("list"));

        newfrend_lv.setVisibility(View.VISIBLE);
        NewFriendsMsgAdapter adapter = new NewFriendsMsgAdapter(this, 1, msgs, list);
        newfrend_lv.setAdapter(adapter);

        // Resets the badge once the invitations are shown; the contact list must hold the
        // item_new_friends key, or get returns null.
        DemoApplication.getInstance().getContactList().get("item_new_friends").setUnreadMsgCount(0);
    }

    public ArrayList<Map<String, String>> userInfoList() {
        // Example: messages from accounts a and b give [{m_account=a}, {m_account=b}], in msgs
        // order, which onCreate turns into JSON for gainHead. This local list is separate from the
        // list field.
        ArrayList<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < msgs.size(); i++) {
            Map<String, String> map = new HashMap<>();
            System.out.println("是什么~~~" + msgs.get(i).getFrom());
            map.put("m_account", msgs.get(i).getFrom());
            list.add(map);
        }
        return list;
    }
}
