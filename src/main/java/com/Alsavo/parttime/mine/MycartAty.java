/*
 * Lists the member's bank cards and lets the user delete one or add another. Each resume reloads
 * the list with myBankList and sets the adapter again, so cards added on the add screen appear on
 * return. A long press offers a single delete action; the chosen position is kept in index, and
 * when the delBank reply arrives onComplete removes that row and refreshes the adapter. The
 * adapter reads the list field directly, so it always draws the latest reply.
 */
package com.Alsavo.parttime.mine;

import android.content.DialogInterface;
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

import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class MycartAty extends BaseAty {

	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;

	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;

	@ViewInject(R.id.mycart_lv)
	public ListView mycart_lv;

	private String m_id;

	private MemberCenter memberCenter;

	private MyAdapter myAdapter;

	private ImageLoader imageLoader;

	/**
	 * Rows from the latest myBankList reply; delete replies shrink it in place.
	 */
	private ArrayList<Map<String, String>> list;

	/**
	 * Entries of the long-press menu; the listener ignores which and treats any choice as delete.
	 */
	String[] items = new String[] { "删除" };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText("我的银行卡");
		aty_title_img_right.setImageResource(R.drawable.add_cart);
		mycart_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				showItemsDialog("", items,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The position is saved before the request because the reply only
								// says the deletion succeeded. Example: with three cards, deleting
								// position 1 sends that card's b_a_id, and the reply removes row
								// 1, so the third card moves up to position 1.
								index=position;
								String b_a_id = list.get(position).get("b_a_id");
								showProgressDialog();
								memberCenter.delBank(b_a_id, MycartAty.this);
							}
						});
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	@Override
	protected int getLayoutResId() {

		return R.layout.aty_mycart;
	}

	@Override
	protected void initialized() {

		memberCenter = new MemberCenter();
		m_id = application.getUserInfo().get("m_id");
		myAdapter = new MyAdapter();
		imageLoader = new ImageLoader(this);

	}

	@Override
	protected void requestData() {

	}

	@Override
	protected void onResume() {

		super.onResume();
		showProgressContent();
		// Uses the full-content progress view, unlike the dialog shown for deletes.
		memberCenter.myBankList(m_id, this);
	}

	@OnClick({ R.id.aty_title_img_right })
	@Override
	public void onClick(View v) {

		super.onClick(v);
		switch (v.getId()) {
		case R.id.aty_title_img_right:
			startActivity(AddcartAty.class, null);
			break;

		default:
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);

		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if (requestUrl.contains("myBankList")) {
			// A new list replaces the old one each time, and setting the adapter again redraws all
			// rows from it.
			list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
			mycart_lv.setVisibility(View.VISIBLE);
			mycart_lv.setAdapter(myAdapter);
		}
		if (requestUrl.contains("delBank")) {
			// The server's message is shown as the tip text before the row is dropped locally, so
			// no reload is needed.
			showTips(R.drawable.right_writh, map.get("message"));
			list.remove(index);
			myAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(Map<String, String> error) {

		super.onError(error);
		mycart_lv.setVisibility(View.GONE);
	}

	private class MyAdapter extends BaseAdapter {

		private ViewHolder viewHolder;

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			Map<String, String> map = list.get(position);
			if (contentView == null) {
				contentView = LayoutInflater.from(MycartAty.this).inflate(
						R.layout.item_mycart_list, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, contentView);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}

			// The arrow is hidden in every row, as rows here are not meant to be tapped.
			viewHolder.item_mycart_img_arrawright.setVisibility(View.GONE);
			viewHolder.item_mycart_tv_bankname.setText(map.get("name"));
			// Example: number "1234" gives "尾号1234储蓄卡".
			viewHolder.item_mycart_tv_number.setText("尾号"
					+ map.get("number") + "储蓄卡");
			imageLoader.disPlay(viewHolder.item_mycart_imgheard, map.get("bank_pic"));

			return contentView;
		}

		private class ViewHolder {

			@ViewInject(R.id.item_mycart_img_arrawright)
			public ImageView item_mycart_img_arrawright;

			@ViewInject(R.id.item_mycart_tv_bankname)
			public TextView item_mycart_tv_bankname;

			@ViewInject(R.id.item_mycart_tv_number)
			public TextView item_mycart_tv_number;

			@ViewInject(R.id.item_mycart_imgheard)
			public ImageView item_mycart_imgheard;

		}

	}
	/**
	 * Position of the row whose deletion is pending, shared between the dialog callback and
	 * onComplete.
	 */
	private int index;

}
