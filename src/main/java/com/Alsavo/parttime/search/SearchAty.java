/*
 * Job search screen: the button sends the trimmed keyword through News.search, and the reply's
 * data array replaces the list. Each row shows one job with its settlement period, head counts,
 * first and last work day, pay and district. An error reply empties the list as well as showing
 * the message. Tapping a row opens that job's details by r_id.
 */
package com.Alsavo.parttime.search;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.Tool.SetMyTextColors;
import com.Alsavo.parttime.details.JobdetailsAty;
import com.Alsavo.parttime.http.News;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Map;

/**
 * 搜索兼职
 */
public class SearchAty extends BaseAty implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.search_et_keyword)
	public EditText search_et_keyword;
	@ViewInject(R.id.search_lv)
	public ListView search_lv;
	private News news;
	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private MyAdapter adapter;
	/**
	 * Indexed by a job's settlement_period code: 0 all, 1 daily, 2 weekly, 3 monthly, 4 settled on
	 * completion.
	 */
	private static final String[] PERIODS = {"全部", "日结", "周结", "月结", "完工结算"};

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_search;
	}

	@Override
	protected void initialized() {
		aty_title_tv_center.setText("搜索");
		news = new News();
		adapter = new MyAdapter();
		search_lv.setAdapter(adapter);
		search_lv.setOnItemClickListener(this);
	}

	@Override
	protected void requestData() {
	}

	@OnClick(R.id.search_btn_search)
	public void onClick(View v) {
		String keywords = search_et_keyword.getText().toString().trim();
		// The check comes after trim, so a keyword of spaces alone counts as empty and nothing is
		// sent.
		if (keywords.length() == 0) {
			showTips(R.drawable.error, "请输入关键字");
			return;
		}
		showProgressDialog();
		news.search(keywords, this);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// A new list object replaces the old one; the adapter reads the field on each call, so
		// notifyDataSetChanged makes it show the new rows.
		list = JSONUtils.parseKeyAndValueToMapList(JSONUtils.parseKeyAndValueToMap(jsonStr).get("data"));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onError(Map<String, String> error) {
		super.onError(error);
		// Clearing keeps the results of an earlier search off the screen after a failed one.
		list.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The row position is the list index, since this list has no header rows.
		bundle.putString("r_id", list.get(position).get("r_id"));
		startActivity(JobdetailsAty.class, bundle);
	}

	private class MyAdapter extends BaseAdapter {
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
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled views are reused as they are; every field is set again below, so nothing
			// from the previous row stays.
			if (view == null) {
				view = LayoutInflater.from(SearchAty.this).inflate(R.layout.item_home_list, parent, false);
			}
			Map<String, String> map = list.get(position);
			// as the other job lists: settlement label coloured by job type, counts, first and last work day
			TextView month = (TextView) view.findViewById(R.id.item_home_tv_month);
			// Expects settlement_period as "0" to "4": "2" picks 周结, and any other value throws.
			month.setText(PERIODS[Integer.parseInt(map.get("settlement_period"))]);
			((GradientDrawable) month.getBackground().mutate()).setColor(Color.parseColor(SetMyTextColors.SetColor(map.get("type_name"))));
			((TextView) view.findViewById(R.id.item_home_tv_contract)).setText(map.get("real_count"));
			((TextView) view.findViewById(R.id.item_home_tv_uncontract)).setText(map.get("count"));
			// job_time is a JSON array of day objects. The row shows the first and last "time"
			// joined by a space: three days give "day1 day3", one day shows its date twice, and
			// none shows an empty text.
			ArrayList<Map<String, String>> days = JSONUtils.parseKeyAndValueToMapList(map.get("job_time"));
			((TextView) view.findViewById(R.id.item_home_tv_times)).setText(days.isEmpty() ? ""
					: days.get(0).get("time") + " " + days.get(days.size() - 1).get("time"));
			((TextView) view.findViewById(R.id.item_home_tv_r_name)).setText(map.get("r_name"));
			((TextView) view.findViewById(R.id.item_home_tv_zy)).setText(map.get("type_name"));
			((TextView) view.findViewById(R.id.item_home_tv_money)).setText(map.get("r_money"));
			((TextView) view.findViewById(R.id.item_home_tv_money_type)).setText(map.get("money_type"));
			((TextView) view.findViewById(R.id.item_home_tv_address)).setText(map.get("district"));
			return view;
		}
	}
}
