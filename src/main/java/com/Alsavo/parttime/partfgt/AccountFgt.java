/*
 * Shows the signed-in member's part-time jobs in a pull-to-refresh list. PartTime.jobList is
 * called with the member's m_id and type "3" in three cases: when the fragment becomes visible,
 * when the user pulls to refresh, and after returning from the details screen. The reply arrives
 * in onComplete, which replaces the list with the parsed "data" array and re-attaches the adapter.
 * Tapping a row opens the details screen for that row's sign_id. initialized sets up partTime,
 * m_id, the adapter and the list, and every callback below reads them.
 */
package com.Alsavo.parttime.partfgt;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.Alsavo.parttime.Tool.SetMyTextColors;
import com.Alsavo.parttime.details.PartdetailsAty;
import com.Alsavo.parttime.http.PartTime;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Map;

/**我的兼职*/
public class AccountFgt extends BaseFragment {

	@ViewInject(R.id.mypart_pulllv)
	public PullToRefreshListView mypart_pulllv;

	private PartTime partTime;

	private Myadapter adapter;
	private ArrayList<Map<String, String>> list;

	private String m_id;

	@Override
	protected int getLayoutResId() {
		return R.layout.fgt_mypart;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mypart_pulllv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position is reduced by one because the pull-to-refresh list counts its
				// header as the first row, so position 1 reads list index 0.
				Map<String, String> map = list.get(arg2-1);
				String sign_id=map.get("sign_id");
				Intent intent = new Intent(getActivity(), PartdetailsAty.class);
				intent.putExtra("sign_id", sign_id);
				// Starting with ALLPART makes onActivityResult reload the list when the details
				// screen closes.
				startActivityForResult(intent, ALLPART);
			}
		}); 
		mypart_pulllv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull sends the same request as the visibility reload, and onComplete or
				// onError then ends the refresh indicator.
				partTime.jobList(m_id, "3", AccountFgt.this);
			}
		});
	}

	@Override
	protected void requestData() {

	}

	@Override
	protected void initialized() {
		partTime = new PartTime();
		m_id = application.getUserInfo().get("m_id");
		adapter = new Myadapter();
		list = new ArrayList<>();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			partTime.jobList(m_id, "3", AccountFgt.this);
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if (requestUrl.contains("jobList")) {
			// The field is replaced with a new list object, and the adapter reads this field, so
			// setting the adapter again makes the ListView show the new rows.
			list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
			mypart_pulllv.setVisibility(View.VISIBLE);
			mypart_pulllv.setAdapter(adapter);
		}
		// This runs for every reply, not only jobList, so the pull indicator always stops.
		mypart_pulllv.onRefreshComplete();
	}

	@Override
	public void onError(Map<String, String> error) {
		mypart_pulllv.onRefreshComplete();
		removeProgressContent();
		removeProgressDialog();
		// The list is hidden only when nothing has loaded, so a failed refresh keeps the rows that
		// were already shown.
		if (list.isEmpty()) {
			mypart_pulllv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ALLPART:
			showProgressContent();
			// The list is reloaded whatever the result code is, with a progress view shown until
			// onError clears it.
			partTime.jobList(m_id, "3", AccountFgt.this);
			break;

		default:
			break;
		}
	}

	private class Myadapter extends BaseAdapter {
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

			// Rows are recycled: a new row is inflated and its views injected into a ViewHolder
			// kept in the tag, while a reused row gets its holder back from the tag.
			if (contentView == null) {
				contentView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_part, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, contentView);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}

			// 装置数据
			if (map.get("status").equals("7")) {
				// Status codes map to labels: 7 means awaiting settlement, 1 or 2 awaiting hiring,
				// 3 awaiting start, and 8 awaiting review. Any other code leaves whatever text the
				// recycled row held.
				viewHolder.item_part_tv_static.setText("待结算");
			} else if (map.get("status").equals("1")
					|| map.get("status").equals("2")) {
				viewHolder.item_part_tv_static.setText("待录取");
			} else if (map.get("status").equals("3")) {
				viewHolder.item_part_tv_static.setText("待上岗");
			} else if (map.get("status").equals("8")) {
				viewHolder.item_part_tv_static.setText("待评价");
			}

			// The bottom button bar is hidden on every row in this list.
			viewHolder.item_part_lay_bottom.setVisibility(View.GONE);

			String type_name = map.get("type_name");
			String color = SetMyTextColors.SetColor(type_name);
			viewHolder.item_part_tv_stye.setText(type_name);
			// mutate() gives this row its own copy of the background, so the colour set for one
			// row does not change other rows that share the drawable.
			GradientDrawable gradientDrawable = (GradientDrawable) viewHolder.item_part_tv_month
					.getBackground().mutate();
			gradientDrawable.setColor(Color.parseColor(color));

			// Codes 0 to 4 mean all, daily, weekly, monthly and on completion. Other values leave
			// the label unchanged, and a non-numeric value throws NumberFormatException.
			int settlement = Integer.parseInt(map.get("settlement_period"));
			switch (settlement) {
			case 0:
				viewHolder.item_part_tv_month.setText("全部");
				break;
			case 1:
				viewHolder.item_part_tv_month.setText("日结");
				break;
			case 2:
				viewHolder.item_part_tv_month.setText("周结");
				break;
			case 3:
				viewHolder.item_part_tv_month.setText("月结");
				break;
			case 4:
				viewHolder.item_part_tv_month.setText("完工结算");
				break;

			default:
				break;
			}
			viewHolder.item_part_tv_r_name.setText(map.get("r_name"));
			viewHolder.item_part_tv_real_count.setText(map.get("real_count"));
			viewHolder.item_part_tv_count.setText(map.get("count"));
			ArrayList<Map<String, String>> joblist = JSONUtils
					.parseKeyAndValueToMapList(map.get("job_time"));
			// The first and last job_time entries are joined with no separator. This needs at
			// least one entry, and with only one entry the same time appears twice.
			String time = joblist.get(0).get("time")
					+ joblist.get(joblist.size() - 1).get("time");
			viewHolder.item_part_tv_time.setText(time);

			return contentView;
		}

		private class ViewHolder {
			@ViewInject(R.id.item_part_tv_static)
			public TextView item_part_tv_static;
			@ViewInject(R.id.item_part_tv_stye)
			public TextView item_part_tv_stye;
			@ViewInject(R.id.item_part_tv_month)
			public TextView item_part_tv_month;
			@ViewInject(R.id.item_part_tv_r_name)
			public TextView item_part_tv_r_name;
			@ViewInject(R.id.item_part_tv_count)
			public TextView item_part_tv_count;
			@ViewInject(R.id.item_part_tv_real_count)
			public TextView item_part_tv_real_count;
			@ViewInject(R.id.item_part_tv_time)
			public TextView item_part_tv_time;
			@ViewInject(R.id.item_part_lay_bottom)
			public LinearLayout item_part_lay_bottom;
			@ViewInject(R.id.item_part_btn_left)
			public Button item_part_btn_left;
			@ViewInject(R.id.item_part_btn_right)
			public Button item_part_btn_right;
		}

	}

	/**
	 * The same request code is used by startActivityForResult and matched in onActivityResult.
	 */
	private static final int ALLPART = 0X124;

}
