/*
 * Activity that lists nearby jobs for the district passed in the intent, under a fixed title.
 * Paging runs through Index.NearBy, with "1" as the first argument and empty strings for the two
 * filter arguments after the page number. requestData and a swipe refresh load page 1, and a
 * pull-up loads page p + 1. onComplete replaces list for page 1 or appends a later page to it,
 * then attaches a new adapter or notifies the old one. The error callbacks roll p back for a
 * failed later page, and tapping a row opens JobdetailsAty with its r_id.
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

public class NearbyAty extends BaseAty{

	@ViewInject(R.id.nearby_swipe)
	public SwipeRefreshLayout nearby_swipe;
	//标题头文字
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;
	@ViewInject(R.id.nearby_lv)
	public PullToRefreshListView nearby_lv;
	
	
	/**
	 * Created in initialized; NearBy calls pass this activity as the receiver, so their results
	 * come back to onComplete, onError or onException.
	 */
	private Index index;
	/**
	 * Every row loaded so far; page 1 replaces it, later pages are appended, and both the adapter
	 * and item clicks index into it.
	 */
	private ArrayList<Map<String, String>> list;
	/**
	 * Only the last fetched later page, kept until it is added to list.
	 */
	private ArrayList<Map<String, String>> more;
	private MyAdapter myAdapter;
	private boolean scrollFlag;
	/**
	 * Page number shared by the listeners and callbacks; it starts at 1, and the callbacks use p
	 * == 1 to choose between replacing and appending.
	 */
	private int p = 1;
	private String district_name;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_nearby;
	}

	@Override
	protected void initialized() {
		// getExtras() returns null if the intent carries no extras, so this screen must be started
		// with a bundle holding district.
		district_name =  getIntent().getExtras().getString("district");
		index = new Index();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText("附近兼职");
		aty_title_img_right.setVisibility(View.GONE);
		//刷新头
		nearby_swipe.setColorSchemeColors(Color.parseColor("#ff0000"), Color.parseColor("#00ff00"), Color.parseColor("#ff00ff"), Color.parseColor("#000000"));
		nearby_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Resets paging so the answer replaces the list instead of growing it.
				p=1;
				index.NearBy("1", district_name, p, "", "", NearbyAty.this);
			}
		});
		//下拉刷新上拉加载更多
		nearby_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the request so onComplete appends. For example, after pages 1 to
				// 3, a pull-up sends p = 4, and a failed answer sets it back to 3 for the next
				// try.
				p++;
				index.NearBy("1", district_name, p, "", "", NearbyAty.this);
			}
		});
		//往下滑动listView刷新Loading头才生效
		final ListView listView = nearby_lv.getRefreshableView();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			// Turns the swipe header on only when the list comes to rest at its first row; a touch
			// scroll or fling turns it off so dragging moves the list.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					scrollFlag = false;
					//判断滚动到顶部
					if(listView.getFirstVisiblePosition() == 0){
						nearby_swipe.setEnabled(true);
					}else{
						nearby_swipe.setEnabled(false);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrollFlag = true;
					nearby_swipe.setEnabled(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					scrollFlag = false;
					nearby_swipe.setEnabled(false);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This fires on every scroll step and after each layout, so the swipe header stays
				// off while the list is away from its first row. Only the idle state at the first
				// position turns it back on.
				if(firstVisibleItem > 0){
					nearby_swipe.setEnabled(false);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The list view counts its header row, so the first job row is position 1 and maps to
			// list.get(0).
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				//去掉headView的一个条目的偏移量
				String r_id = list.get(arg2 - 1).get("r_id");
				Bundle bundle = new Bundle();
				bundle.putString("r_id", r_id);
				startActivity(JobdetailsAty.class, bundle);
			}
		});
	}
	
	@Override
	protected void requestData() {
		// Shows the loading state, then asks again for page 1; onComplete fills the list.
		showProgressContent();
		p=1;
		index.NearBy("1", district_name, p, "", "", NearbyAty.this);
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// The reply's "data" value is parsed into one string map per job row.
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		// Other request URLs are handled only by the base class.
		if(requestUrl.contains("NearBy")){
			if(p==1){
				list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
			}else{
				more = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
				list.addAll(more);
			}
			// Makes the list visible again if onError hid it after a failed first page.
			nearby_lv.setVisibility(View.VISIBLE);
			// Page 1 gets a new adapter and shows from the top; a later page is added under the
			// rows the reader sees.
			if(p==1){
				myAdapter = new MyAdapter();
				nearby_lv.setAdapter(myAdapter);
			}else{
				myAdapter.notifyDataSetChanged();
			}
			// Either the pull-up footer or the swipe header may have started this request, so both
			// are cleared.
			nearby_lv.onRefreshComplete();
			nearby_swipe.setRefreshing(false);
		}
	};
	
	@Override
	public void onError(Map<String, String> error) {
		super.onError(error);
		// Only a failed first page hides the list; a failed later page keeps the rows already
		// loaded, and the next pull-up asks for it again.
		if(p == 1){
			nearby_lv.setVisibility(View.GONE);
		}else{
			p--;
		}
		nearby_lv.onRefreshComplete();
		nearby_swipe.setRefreshing(false);
	}
	
	@Override
	public void onException(Exception exception) {
		super.onException(exception);
		// No connection: the next pull-up asks for the failed page again.
		if(p > 1){
			p--;
		}
		nearby_lv.onRefreshComplete();
		nearby_swipe.setRefreshing(false);
	}
	
	/**
	 * Backed directly by list, which must be set before the adapter is attached; item ids equal
	 * positions.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Set on each getView call, either to a new holder or to the one stored in the recycled
		 * view's tag.
		 */
		private ViewHolder viewHolder;
		public View getView(int position, View contentView, ViewGroup parent) {
			Map<String, String> map = list.get(position);
			// Inflate and inject only when no view is recycled; the holder is kept as the tag and
			// reused later.
			if(contentView == null){
				contentView = LayoutInflater.from(NearbyAty.this).inflate(R.layout.item_home_list, parent,false);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, contentView);
				contentView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) contentView.getTag();
			}
			//月结转换
			int period = Integer.parseInt(map.get("settlement_period"));
			// parseInt throws NumberFormatException if settlement_period is absent or not numeric.
			// Only codes 0 to 4 set a label, and for any other code a recycled row keeps its
			// earlier text.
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
			String type_name = map.get("type_name");
			// SetMyTextColors.SetColor picks a color string from type_name; Color.parseColor
			// throws IllegalArgumentException if that string is not a color it accepts.
			String setColor = SetMyTextColors.SetColor(type_name);
			// mutate() keeps this row's background separate, so the color set here stays on this
			// row only.
			GradientDrawable drawable =(GradientDrawable)viewHolder.item_home_tv_month.getBackground().mutate();
			drawable.setColor(Color.parseColor(setColor));
			viewHolder.item_home_tv_zy.setText(type_name);
			viewHolder.item_home_tv_contract.setText(map.get("real_count"));
			viewHolder.item_home_tv_uncontract.setText(map.get("count"));
			viewHolder.item_home_tv_r_name.setText(map.get("r_name"));
			viewHolder.item_home_tv_money.setText(map.get("r_money"));
			viewHolder.item_home_tv_money_type.setText(map.get("money_type"));
			viewHolder.item_home_tv_address.setText(map.get("district"));
			//将job_time格式化得到起始时间
			if(map.get("job_time") != null){
				// Joins the first and last "time" entries with a space, e.g. entries A, B, C give
				// "A C". An empty list, or no job_time, shows no times.
				ArrayList<Map<String, String>> job_time = JSONUtils.parseKeyAndValueToMapList(map.get("job_time"));
				viewHolder.item_home_tv_times.setText(job_time.isEmpty() ? "" : job_time.get(0).get("time")+" "+job_time.get(job_time.size()-1).get("time"));
			}else{
				viewHolder.item_home_tv_times.setText("");
			}
			return contentView;
		}
		
		/**
		 * Fields are filled by ViewUtils.inject from the ids of the item_home_list layout.
		 */
		private class ViewHolder{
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
