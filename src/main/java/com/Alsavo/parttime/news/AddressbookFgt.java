/*
 * Contacts tab: the list starts with two fixed rows, new friends and system notices, followed by
 * the member's friends. Each time the fragment resumes, it takes the account names from the chat
 * contact list and asks MemberNews for their nicknames and head pictures. On the reply it replaces
 * friends and redraws the list. Tapping a fixed row opens its screen, and a friend row opens that
 * friend's profile by m_id.
 */
package com.Alsavo.parttime.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.details.PersondetailsAty;
import com.Alsavo.parttime.http.MemberNews;
import com.Alsavo.parttime.ui.R;
import com.easemob.chatuidemo.DemoApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.tool.Toolkit;
import com.milatec.frame.ui.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录: 新的朋友, 系统通知, 然后是好友
 */
public class AddressbookFgt extends BaseFragment {
	@ViewInject(R.id.addressbook_lv)
	private ListView addressbook_lv;
	private MemberNews memberNews;
	private ImageLoader imageLoader;
	/** 好友的资料 (gainHead): m_id, m_account, m_nickname, m_head_pic */
	private ArrayList<Map<String, String>> friends = new ArrayList<Map<String, String>>();

	@Override
	protected int getLayoutResId() {
		return R.layout.fgt_addressbook;
	}

	@Override
	protected void initialized() {
		memberNews = new MemberNews();
		imageLoader = new ImageLoader(getActivity());
		addressbook_lv.setAdapter(new MyAdapter());
		addressbook_lv.setOnItemClickListener(this);
	}

	@Override
	protected void requestData() {
	}

	/** 每次回到通讯录都重新读取好友, 在"新的朋友"里同意后即可看到 */
	@Override
	public void onResume() {
		super.onResume();
		// Accounts are sent as a JSON array of single-key maps: contacts a and b give
		// [{"m_account":"a"},{"m_account":"b"}].
		ArrayList<Map<String, String>> accounts = new ArrayList<Map<String, String>>();
		for (String name : DemoApplication.getInstance().getContactList().keySet()) {
			// 去掉"新的朋友"等伪条目
			if (!name.startsWith("item_")) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("m_account", name);
				accounts.add(map);
			}
		}
		// With no real contacts nothing is requested, so friends keeps its last value; on a first
		// load only the two fixed rows show.
		if (!accounts.isEmpty()) {
			memberNews.gainHead(application.getUserInfo().get("m_id"), Toolkit.getJson(accounts), this);
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> data = JSONUtils.parseKeyAndValueToMap(JSONUtils.parseKeyAndValueToMap(jsonStr).get("data"));
		// The whole list is replaced, not merged; data.list holds one map per friend.
		friends = JSONUtils.parseKeyAndValueToMapList(data.get("list"));
		((BaseAdapter) addressbook_lv.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 and 1 are the fixed rows, so friend rows are offset by 2: position 2 is
		// friends.get(0).
		if (position == 0) {
			startActivity(NewfriendAty.class, null);
		} else if (position == 1) {
			startActivity(DtoastAty.class, null);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("m_head_id", friends.get(position - 2).get("m_id"));
			bundle.putBoolean("friend", true);
			startActivity(PersondetailsAty.class, bundle);
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Two fixed rows plus one per friend: with 3 friends the list has 5 rows.
			return friends.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a view is inflated and its holder injected only once, and later
			// calls get the holder back from the tag.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_addressbook, parent, false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Because views are recycled, each branch sets both the name and the image, so a fixed
			// row never keeps a friend's picture and a friend row never keeps the default icon.
			if (position < 2) {
				holder.item_addressbook_name.setText(position == 0 ? "新的朋友" : "系统通知");
				holder.item_addressbook_img.setImageResource(R.drawable.ic_default);
			} else {
				Map<String, String> friend = friends.get(position - 2);
				holder.item_addressbook_name.setText(friend.get("m_nickname"));
				imageLoader.disPlay(holder.item_addressbook_img, friend.get("m_head_pic"));
			}
			return view;
		}

		private class ViewHolder {
			@ViewInject(R.id.item_addressbook_img)
			public ImageView item_addressbook_img;
			@ViewInject(R.id.item_addressbook_name)
			public TextView item_addressbook_name;
		}
	}
}
