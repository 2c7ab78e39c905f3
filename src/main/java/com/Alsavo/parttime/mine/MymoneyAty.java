/*
 * Shows the member's income in two tabs, salary and red packets, over one pull-to-refresh list.
 * Choosing a tab recolors the two indicator bars and sends that tab's request. The reply is
 * accepted only while its tab is still selected; it fills that tab's own list and puts the
 * matching adapter on the list view. Two adapters read the two list fields, so each tab keeps its
 * own data and row layout. A failed request hides the list.
 */
package com.Alsavo.parttime.mine;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.Alsavo.parttime.Tool.SetMyTextColors;
import com.Alsavo.parttime.http.Salary;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Map;

public class MymoneyAty extends BaseAty implements
		RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;

	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;

	@ViewInject(R.id.mymoney_rg)
	public RadioGroup mymoney_rg;

	@ViewInject(R.id.mymoney_view1)
	public View mymoney_view1;

	@ViewInject(R.id.mymoney_view2)
	public View mymoney_view2;
	// 工资PulltoRefreshListview
	@ViewInject(R.id.new_fgt_pulllv)
	public PullToRefreshListView new_fgt_pulllv;

	private Salary salary;

	private String m_id;

	/**
	 * Salary rows, read by MyAdapter.
	 */
	private ArrayList<Map<String, String>> list;

	private MyAdapter adapter;
	private RedpacketAdapter redadapter;
	/**
	 * Red packet rows, read by RedpacketAdapter.
	 */
	private ArrayList<Map<String, String>> list_red;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_img_right.setVisibility(View.GONE);
		aty_title_tv_center.setText("我的工资");
		// The listener is registered before check() so that, when check changes the selection,
		// onCheckedChanged runs and loads the salary tab.
		mymoney_rg.setOnCheckedChangeListener(this);

		mymoney_rg.check(R.id.mymoney_money);
	}

	@Override
	protected int getLayoutResId() {

		return R.layout.aty_mymoney;
	}

	@Override
	protected void initialized() {
		salary = new Salary();
		adapter = new MyAdapter();
		redadapter = new RedpacketAdapter();
		this.m_id = application.getUserInfo().get("m_id");
	}

	@Override
	protected void requestData() {
		showProgressContent();
		// requestData loads salary with the full-content progress view; tab changes use the
		// progress dialog.
		salary.mySalary(m_id, this);
	}

	// 按钮组选择事件
	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		switch (checkId) {
		case R.id.mymoney_money:

			// The selected tab's bar gets the accent color and the other the grey one; the wallet
			// case swaps them.
			mymoney_view2.setBackgroundColor(Color.parseColor("#d0d0d0"));
			mymoney_view1.setBackgroundColor(Color.parseColor("#fd2c4c"));

			showProgressDialog();
			salary.mySalary(m_id, this);
			break;
		case R.id.mymoney_wallet:
			mymoney_view2.setBackgroundColor(Color.parseColor("#fd2c4c"));
			mymoney_view1.setBackgroundColor(Color.parseColor("#d0d0d0"));
			showProgressDialog();
			// The wallet tab sends redPacket, and its reply fills list_red.
			salary.redPacket(m_id, this);
			break;

		default:
			break;
		}

	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);

		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		// Each response fills its own list, so the two adapters never read each other's data. A
		// reply for the tab left before it arrived is dropped.
		if (requestUrl.contains("mySalary") && mymoney_rg.getCheckedRadioButtonId() == R.id.mymoney_money) {
			list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
			new_fgt_pulllv.setVisibility(View.VISIBLE);
			// Setting the adapter switches which list the shared view draws from, so the view
			// always shows the last accepted reply.
			new_fgt_pulllv.setAdapter(adapter);
		}

		if (requestUrl.contains("redPacket") && mymoney_rg.getCheckedRadioButtonId() == R.id.mymoney_wallet) {
			list_red = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
			new_fgt_pulllv.setVisibility(View.VISIBLE);
			new_fgt_pulllv.setAdapter(redadapter);
		}
	}

	@Override
	public void onError(Map<String, String> error) {

		super.onError(error);
		
		// Only the view is hidden; list and list_red keep their old rows until the next successful
		// reply.
		new_fgt_pulllv.setVisibility(View.GONE);

	}

	// 工资
	private class MyAdapter extends BaseAdapter {

		private ViewHolder viewHolder;

		@Override
		public int getCount() {
			// The list stays null until the first salary reply, and the adapter is set only after
			// that.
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
		public View getView(int position, View convertView, ViewGroup parent) {

			Map<String, String> map = list.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(MymoneyAty.this).inflate(
						R.layout.item_mymoney, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.mymoney_tv_time.setText(map.get("time"));

			String type_name = map.get("type_name");
			// SetColor maps the type name to a color string; the same color fills both the stripe
			// and the type label, so they always match.
			String setColor = SetMyTextColors.SetColor(type_name);
			viewHolder.item_mymoney_view
					.setBackgroundColor(Color.parseColor(setColor));
			viewHolder.item_mymoney_tv_position.setText(type_name);
			// The cast assumes the label's background is a shape drawable. mutate() gives this
			// label its own drawable, so recoloring it does not change other rows sharing the same
			// background resource.
			GradientDrawable background_position = (GradientDrawable) viewHolder.item_mymoney_tv_position
					.getBackground().mutate();
			background_position.setColor(Color.parseColor(setColor));

			viewHolder.item_mymoney_tv_money.setText(map.get("price"));
			viewHolder.item_mymoney_tv_commpay.setText(map.get("company_name"));
			// The status badge always gets the same green whatever the row contains.
			GradientDrawable background = (GradientDrawable) viewHolder.item_mymoney_tv_status
					.getBackground();
			background.setColor(Color.parseColor("#35d387"));

			return convertView;
		}

		private class ViewHolder {

			@ViewInject(R.id.item_mymoney_view)
			public View item_mymoney_view;

			@ViewInject(R.id.item_mymoney_tv_position)
			public TextView item_mymoney_tv_position;

			@ViewInject(R.id.item_mymoney_tv_money)
			public TextView item_mymoney_tv_money;

			@ViewInject(R.id.item_mymoney_tv_commpay)
			public TextView item_mymoney_tv_commpay;

			@ViewInject(R.id.item_mymoney_tv_time)
			public TextView mymoney_tv_time;

			@ViewInject(R.id.item_mymoney_tv_status)
			public TextView item_mymoney_tv_status;

		}

	}

	// 红包Adapter
	private class RedpacketAdapter extends BaseAdapter {

		private ViewHolder viewHolder;

		@Override
		public int getCount() {
			// Like MyAdapter, this depends on list_red having been set by a redPacket reply before
			// the adapter is attached.
			return list_red.size();
		}

		@Override
		public Object getItem(int position) {

			return list_red.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Map<String, String> map = list_red.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(MymoneyAty.this).inflate(
						R.layout.item_redpacket, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.item_redpacket_tv_money.setText(map.get("price"));
			// Example: num "5678" gives "仅限尾号5678的用户使用".
			viewHolder.item_redpacket_tv_bankcode.setText("仅限尾号"
					+ map.get("num") + "的用户使用");

			return convertView;
		}

		private class ViewHolder {

			@ViewInject(R.id.item_redpacket_tv_money)
			public TextView item_redpacket_tv_money;

			@ViewInject(R.id.item_redpacket_tv_bankcode)
			public TextView item_redpacket_tv_bankcode;

		}

	}
}
