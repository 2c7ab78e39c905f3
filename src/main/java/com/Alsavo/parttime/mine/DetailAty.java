/*
 * Shows the member's income or expenditure records, picked with a two-button radio group. Choosing
 * a tab sets isout, recolours the two indicator views and requests that side from MemberCenter.
 * onComplete parses the reply's "data" into list and attaches MyAdapter, which builds one row per
 * month with a nested row per record. isout links all three steps: it drops replies for a tab no
 * longer shown, and it picks the sign and image used for each record.
 */
package com.Alsavo.parttime.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class DetailAty extends BaseAty implements RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.detail_rg)
	public RadioGroup detail_rg;
	@ViewInject(R.id.detail_view1)
	public View detail_view1;
	@ViewInject(R.id.detail_view2)
	public View detail_view2;
	@ViewInject(R.id.detail_lv)
	public PullToRefreshListView detail_lv;
	/**
	 * One adapter instance is reused across tab switches and reads the list field on every call,
	 * so it shows whatever the last accepted reply stored.
	 */
	private MyAdapter adapter;
	private MemberCenter memberCenter;
	private String m_id;
	/**
	 * Null until the first accepted reply; each entry maps a key to a JSON string holding "month"
	 * and "list".
	 */
	private ArrayList<Map<String, String>> list;
	private boolean isout = false;
	private ImageLoader imageLoader;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_img_right.setVisibility(View.GONE);
		aty_title_tv_center.setText("收支明细");
		// The listener is set before check() so that selecting the income button fires
		// onCheckedChanged and sends the first Income request; memberCenter and m_id must already
		// be assigned by initialized() at this point.
		detail_rg.setOnCheckedChangeListener(this);
		detail_rg.check(R.id.detail_rb_in);
	}

	@Override
	protected void initialized() {
		adapter = new MyAdapter();
		memberCenter = new MemberCenter();
		m_id = application.getUserInfo().get("m_id");
		imageLoader = new ImageLoader(this);
	}

	@Override
	protected void requestData() {
		showProgressContent();
		// Asks for income, matching the tab that onCreate selects, so this reply passes the
		// stale-reply check in onComplete.
		memberCenter.Income(m_id, this);

	}

	private class MyAdapter extends BaseAdapter {
		private class ViewHolder {
			@ViewInject(R.id.item_detail_tv_month)
			public TextView item_detail_tv_month;
			@ViewInject(R.id.item_detail_lay)
			public LinearLayout item_detail_lay;
		}

		/**
		 * Shared scratch field, overwritten on each getView call with the holder of the row being
		 * bound.
		 */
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
		public View getView(int position, View contentView, ViewGroup arg2) {
			Map<String, String> map = list.get(position);
			if (contentView == null) {
				contentView = LayoutInflater.from(DetailAty.this).inflate(R.layout.item_detail, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, contentView);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			// Each key's value is parsed as a month object that sets the month text and rebuilds
			// the record rows from its "list", so with several keys the last one processed is what
			// stays visible.
			for (String key : list.get(position).keySet()) {
				System.out.println("---key---" + key);
				Map<String, String> data_number = JSONUtils.parseKeyAndValueToMap(list.get(position).get(key));
				String month = data_number.get("month");
				viewHolder.item_detail_tv_month.setText(month);
				ArrayList<Map<String, String>> month_list = JSONUtils.parseKeyAndValueToMapList(data_number
						.get("list"));
				// Clearing first keeps a recycled row from showing records of the month it held
				// before.
				viewHolder.item_detail_lay.removeAllViews();
				for (int j = 0; j < month_list.size(); j++) {
					// 重复加载layout
					View view = LayoutInflater.from(DetailAty.this).inflate(R.layout.item_detail_content, null);
					ImageView content_img_roleheard = (ImageView) view.findViewById(R.id.content_img_roleheard);
					ImageView content_img_heard = (ImageView) view.findViewById(R.id.content_img_heard);
					TextView content_tv_time = (TextView) view.findViewById(R.id.content_tv_time);
					TextView content_tv_money = (TextView) view.findViewById(R.id.content_tv_money);
					TextView content_tv_userphone = (TextView) view.findViewById(R.id.content_tv_userphone);
					TextView content_tv_type = (TextView) view.findViewById(R.id.content_tv_type);
					// Expenditure shows the plain head image, a "-" prefix and the use type;
					// income shows the role head image and a "+" prefix, so a price of "20" reads
					// "-20" or "+20".
					if (isout) {
						content_img_heard.setVisibility(View.VISIBLE);
						content_img_roleheard.setVisibility(View.GONE);
						imageLoader.disPlay(content_img_heard, month_list.get(j).get("m_head_pic"));
						content_tv_money.setText("-" + month_list.get(j).get("price"));
						content_tv_type.setText(month_list.get(j).get("use_type"));
					} else {
						content_img_roleheard.setVisibility(View.VISIBLE);
						content_img_heard.setVisibility(View.GONE);
						imageLoader.disPlay(content_img_roleheard, month_list.get(j).get("m_head_pic"));
						content_tv_money.setText("+" + month_list.get(j).get("price"));
					}

					content_tv_userphone.setText("用户：" + month_list.get(j).get("m_account"));
					content_tv_time.setText(month_list.get(j).get("ctime"));
					viewHolder.item_detail_lay.addView(view);
				}
			}

			return contentView;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int id) {
		switch (id) {
		// Income tab: detail_view1 takes the highlight colour and detail_view2 the plain one
		// before the Income request goes out.
		case R.id.detail_rb_in:
			detail_view2.setBackgroundColor(Color.parseColor("#d0d0d0"));
			detail_view1.setBackgroundColor(Color.parseColor("#fd2c4c"));
			isout = false;
			showProgressDialog();
			memberCenter.Income(m_id, this);
			break;
		case R.id.detail_rb_out:
			// isout changes before the request, so a late Income reply is judged against the new
			// tab and dropped.
			isout = true;
			detail_view2.setBackgroundColor(Color.parseColor("#fd2c4c"));
			detail_view1.setBackgroundColor(Color.parseColor("#d0d0d0"));
			showProgressDialog();
			memberCenter.Expenditure(m_id, this);
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		System.out.println(m_id+"--------------");
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		System.out.println(map.get("data"));
		// A reply for the tab left before it arrived is dropped.
		if (!requestUrl.contains(isout ? "Expenditure" : "Income")) {
			return;
		}
		// A data value containing "暂无" means no records. In that case the list view is hidden,
		// as after a failed request.
		if (!map.get("data").contains("暂无")) {
			list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
			detail_lv.setVisibility(View.VISIBLE);
			detail_lv.setAdapter(adapter);
			System.out.println(list.toString());
		} else {
			detail_lv.setVisibility(View.GONE);
		}
		if (requestUrl.contains("Income")) {

		}
		if (requestUrl.contains("Expenditure")) {

		}
	}

	@Override
	public void onError(Map<String, String> error) {
		super.onError(error);
		// A failed request hides the list; list keeps its old contents until the next accepted
		// reply.
		detail_lv.setVisibility(View.GONE);

	}
}
