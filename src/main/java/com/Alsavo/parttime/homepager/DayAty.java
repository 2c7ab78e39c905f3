/*
 * Shows a paged list of jobs for one district and one settlement type, and opens JobdetailsAty
 * with a job's r_id when its row is tapped. requestData and swipe-to-refresh load page 1, and
 * pull-up loads the next page, all through Index.NearBy with page number p. onComplete replaces
 * the rows for page 1 and appends them for later pages. onError and onException step p back so a
 * failed page is asked for again. The starting intent must carry the "district", "settlement" and
 * "settlement_name" extras.
 */
package com.Alsavo.parttime.homepager;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.Alsavo.parttime.Tool.SetMyTextColors;
import com.Alsavo.parttime.details.JobdetailsAty;
import com.Alsavo.parttime.http.Index;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Map;

/**
 * 按结算方式筛选的兼职列表
 * 
 */
public class DayAty extends BaseAty {
	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;

	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;

	@ViewInject(R.id.nearby_lv)
	public PullToRefreshListView nearby_lv;

	@ViewInject(R.id.nearby_swipe)
	public SwipeRefreshLayout nearby_swipe;

	/**
	 * Title text for the screen, taken from the intent.
	 */
	private String settlement_name;
	/**
	 * Page of the latest request. onComplete and onError read it again to decide between replacing
	 * and appending.
	 */
	private int p;
	private Index index;
	private String district_name;
	/**
	 * Rows from every page loaded so far, which the adapter reads directly.
	 */
	private ArrayList<Map<String, String>> list;
	/**
	 * Holds the most recently received later page before it is appended to list.
	 */
	private ArrayList<Map<String, String>> more;
	/**
	 * Sent to NearBy as the settlement filter on every request.
	 */
	private String settlement;
	private MyAdapter myAdapter;
	private boolean scrollFlag;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_day;
	}

	@Override
	protected void initialized() {
		// getExtras() must not be null, so the screen has to be started with an extras bundle.
		district_name = getIntent().getExtras().getString("district");
		settlement = getIntent().getExtras().getString("settlement");
		settlement_name = getIntent().getExtras().getString("settlement_name");
		index = new Index();
	}

	@Override
	protected void requestData() {

		showProgressContent();
		p = 1;
		// Uses the same arguments as the refresh and pull-up requests, and only the page number
		// differs.
		index.NearBy("3", district_name, p, settlement, "", this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText(settlement_name);
		aty_title_img_right.setVisibility(View.GONE);
		// These colours cycle in the swipe-refresh spinner while it is loading.
		nearby_swipe.setColorSchemeColors(Color.parseColor("#ff0000"),
				Color.parseColor("#00ff00"), Color.parseColor("#ff00ff"),
				Color.parseColor("#000000"));
		nearby_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 1 makes onComplete replace list instead of appending to it.
				p = 1;
				index.NearBy("3", district_name, p, settlement, "", DayAty.this);
			}
		});
		// Pull-down is left empty, because top refresh goes through nearby_swipe instead.
		nearby_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// p is raised before the request is sent. For example, at page 2 a pull-up asks
				// for page 3, and if that fails p drops back to 2, so the next pull-up asks for
				// page 3 again.
				p++;
				index.NearBy("3", district_name, p, settlement, "",  DayAty.this);
			}

		});
		final ListView listView = nearby_lv.getRefreshableView();
		// Swipe refresh is enabled only when scrolling is idle and the first row is at the top.
		// Every onScroll call away from the first row disables it again, so the swipe gesture does
		// not compete with list scrolling.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					nearby_swipe.setEnabled(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					nearby_swipe.setEnabled(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (listView.getFirstVisiblePosition() == 0) {
						nearby_swipe.setEnabled(true);
					} else {
						nearby_swipe.setEnabled(false);
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem > 0) {
					nearby_swipe.setEnabled(false);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Click positions run one ahead of list, so the row at position 1 reads list entry
				// 0.
				String r_id=list.get(position-1).get("r_id");
				Bundle bundle = new Bundle();
				bundle.putString("r_id", r_id);
				startActivity(JobdetailsAty.class, bundle); 
			}
			
		});
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if (requestUrl.contains("NearBy")) {
			// On page 1, list is rebuilt from the reply's "data". A later page adds its rows to
			// the end, so pages 1 and 2 with 10 rows each give 20 rows.
			if (p == 1) {
				list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
			} else {
				more = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
				list.addAll(more);
			}
			// Shows the list again in case an earlier first-page error hid it.
			nearby_lv.setVisibility(View.VISIBLE);
			// Page 1 shows from the top; a later page is added under the rows the reader sees.
			if (p == 1) {
				myAdapter = new MyAdapter();
				nearby_lv.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
			// Both spinners are stopped whichever gesture started the load.
			nearby_lv.onRefreshComplete();
			nearby_swipe.setRefreshing(false);
		} 
	}

	@Override
	public void onError(Map<String, String> error) {
		super.onError(error);
		// An error on the first page hides the list. Errors on later pages keep the rows already
		// loaded, and the next pull-up asks for the failed page again.
		if (p == 1) {
			nearby_lv.setVisibility(View.GONE);
		} else {
			p--;
		}
		nearby_lv.onRefreshComplete();
		nearby_swipe.setRefreshing(false);
	}

	@Override
	public void onException(Exception exception) {
		super.onException(exception);
		// No connection: the next pull-up asks for the failed page again.
		if (p > 1) {
			p--;
		}
		nearby_lv.onRefreshComplete();
		nearby_swipe.setRefreshing(false);
	}

	/**
	 * Binds each entry of list to an item_home_list row, recycling row views through a ViewHolder
	 * stored as the tag.
	 */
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
				contentView = LayoutInflater.from(DayAty.this).inflate(
						R.layout.item_home_list, parent, false);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, contentView);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			// Maps settlement_period codes 0 to 4 to labels. Integer.parseInt throws on a missing
			// or non-numeric value, and any other number leaves the label the recycled view
			// already had.
			int period =Integer.parseInt(map.get("settlement_period"));
			switch (period) {
			case 0:
				viewHolder.item_home_tv_month.setText("全部");
				break;
			case 1:
				viewHolder.item_home_tv_month.setText("日结");
				break;
			case 2:
				viewHolder.item_home_tv_month.setText("周结");
				break;
			case 3:
				viewHolder.item_home_tv_month.setText("月结");
				break;
			case 4:
				viewHolder.item_home_tv_month.setText("完工结算");
				break;
			}
			String type_name=map.get("type_name");
			// Picks the label colour from type_name, and Color.parseColor requires the returned
			// string to be a colour value such as "#ff0000".
			String setColor = SetMyTextColors.SetColor(type_name);
			// mutate() gives this row its own copy of the background drawable, so setting its
			// colour does not change the other rows that share the same drawable resource.
			GradientDrawable grad =(GradientDrawable) viewHolder.item_home_tv_month.getBackground().mutate();
			grad.setColor(Color.parseColor(setColor));
			viewHolder.item_home_tv_zy.setText(type_name);
			// Shows real_count and count next to each other.
			viewHolder.item_home_tv_contract.setText(map.get("real_count"));
			viewHolder.item_home_tv_uncontract.setText(map.get("count"));
			viewHolder.item_home_tv_r_name.setText(map.get("r_name"));
			viewHolder.item_home_tv_money.setText(map.get("r_money"));
			viewHolder.item_home_tv_money_type.setText(map.get("money_type"));
			viewHolder.item_home_tv_address.setText(map.get("district"));
			// Shows the first and last time entries. For example, times 9:00, 12:00 and 18:00 give
			// "9:00 18:00". An empty list, or no job_time, shows no times.
			if (map.get("job_time")!=null) {
				ArrayList<Map<String, String>> job_time = JSONUtils.parseKeyAndValueToMapList(map.get("job_time"));
				viewHolder.item_home_tv_times.setText(job_time.isEmpty() ? "" : job_time.get(0).get("time")+" "+job_time.get(job_time.size()-1).get("time"));
			} else {
				viewHolder.item_home_tv_times.setText("");
			}
			return contentView;
		}

		/**
		 * Fields are filled by ViewUtils.inject from the row layout's ids.
		 */
		private class ViewHolder {
			@ViewInject(R.id.item_home_tv_month)
			public TextView item_home_tv_month;
		
			@ViewInject(R.id.item_home_tv_zy)
			public TextView item_home_tv_zy;

			@ViewInject(R.id.item_home_tv_contract)
			public TextView item_home_tv_contract;

			@ViewInject(R.id.item_home_tv_uncontract)
			public TextView item_home_tv_uncontract;

			@ViewInject(R.id.item_home_tv_r_name)
			public TextView item_home_tv_r_name;

			@ViewInject(R.id.item_home_tv_money)
			public TextView item_home_tv_money;

			@ViewInject(R.id.item_home_tv_money_type)
			public TextView item_home_tv_money_type;

			@ViewInject(R.id.item_home_tv_address)
			public TextView item_home_tv_address;

			@ViewInject(R.id.item_home_tv_times)
			public TextView item_home_tv_times;

		}
	}
}
