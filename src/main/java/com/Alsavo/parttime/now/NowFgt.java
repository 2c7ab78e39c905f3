/*
 * Shows a paged list of part-time job postings for one city and lets the user filter it by job
 * type, area and settlement period. Each load calls News.news with the city name and the three
 * filter values. The list loads page 1 when the location lookup finishes, on swipe refresh, after
 * a city is picked and after a filter option is picked; pull-up loads the next page. Responses
 * come back through onComplete, onError or onException. These share the page counter p and the row
 * list, and they fill the type and district option lists that the drop-down popup shows.
 */
package com.Alsavo.parttime.now;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.Alsavo.parttime.config.Config;
import com.Alsavo.parttime.details.JobdetailsAty;
import com.Alsavo.parttime.homepager.CityAty;
import com.Alsavo.parttime.http.News;
import com.Alsavo.parttime.login.LoginAty;
import com.Alsavo.parttime.popwindow.Nowpop;
import com.Alsavo.parttime.search.SearchAty;
import com.Alsavo.parttime.ui.R;
import com.baidu.location.BDLocation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.listener.LocationListener;
import com.milatec.frame.ui.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NowFgt extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Request code that marks the CityAty result in onActivityResult.
	 */
	private static final int SELECTCITY = 0x125;
	@ViewInject(R.id.fgt_now_lay)
	public LinearLayout fgt_now_lay;
	@ViewInject(R.id.now_swipe)
	public SwipeRefreshLayout now_swipe;
	@ViewInject(R.id.now_tv_all)
	public TextView now_tv_all;
	@ViewInject(R.id.now_tv_address)
	public TextView now_tv_address;
	@ViewInject(R.id.now_tv_js)
	public TextView now_tv_js;
	@ViewInject(R.id.now_lay_all)
	public LinearLayout now_lay_all;
	@ViewInject(R.id.now_lay_address)
	public LinearLayout now_lay_address;
	@ViewInject(R.id.now_lay_js)
	public LinearLayout now_lay_js;
	@ViewInject(R.id.fgt_title_tv_left)
	public TextView fgt_title_tv_left;
	@ViewInject(R.id.fgt_title_tv_center)
	public TextView fgt_title_tv_center;
	@ViewInject(R.id.fgt_title_img_right)
	public ImageView fgt_title_img_right;
	/**
	 * Declared here, but no code in this class creates or reads it; the drop-down uses popupWindow
	 * instead.
	 */
	public Nowpop menuWindow2;
	@ViewInject(R.id.now_fgt_lv)
	public PullToRefreshListView now_fgt_lv;
	private Drawable red,gray,city_red_down;
	private Myadaper myadaper;
	private MyAdapter myAdapter;
	/**
	 * Scratch map reused while building js; each loop pass points it at a fresh HashMap, so each
	 * entry of js is a separate map.
	 */
	private HashMap<String, String> adds;
	/**
	 * Settlement labels whose array index becomes the settlement_period value sent to the server.
	 * MyAdapter.getView maps the numbers 0 to 4 back to the same labels.
	 */
	String[] jss = {"全部", "日结", "周结", "月结","完工结算"};
	/**
	 * The three filter values passed to every News.news call. They are empty until an option is
	 * picked in the popup, and a new pick replaces the old value without clearing the others.
	 */
	String r_t_id = "";
	String area_id = "";
	String settlement_period = "";
	/**
	 * Holds whichever of type, district or js the popup is showing; onClick swaps it in before
	 * showPopwindow, and Myadaper and the popup click handler both index into it.
	 */
	private ArrayList<Map<String, String>> pop_list;
	private ArrayList<Map<String, String>> js;
	private ArrayList<Map<String, String>> type;
	private ArrayList<Map<String, String>> district;
	private View contentView;
	private PopupWindow popupWindow;
	private ListView listview;
	private LinearLayout addx_lay_dismiss;
	/**
	 * Row highlighted in red by Myadaper; onClick copies in the saved index for the menu being
	 * opened.
	 */
	private int position;
	/**
	 * Becomes true on the first showPopwindow and stays true, so every later menu click dismisses
	 * popupWindow before a new one is built.
	 */
	private boolean Pop = false;
	private News allnews;
	/**
	 * Current page, starting at 1. Pull-up raises it before the request, and onError and
	 * onException lower it again when it is above 1.
	 */
	public int p;
	private String district_name;
	/**
	 * Rows shown by MyAdapter. Page 1 replaces the list; each later page is appended through more.
	 */
	private ArrayList<Map<String, String>> list;
	private ArrayList<Map<String, String>> more;


	/**
	 * Saved row index for each menu, so reopening a menu highlights the last pick; all start at
	 * row 0.
	 */
	private int position_js = 0;
	private int position_type = 0;
	private int position_district = 0;
	/**
	 * Tells Myadaper which key to show: 1 shows area_name (district), 2 shows jss (settlement), 3
	 * shows type_name (type).
	 */
	public int whatIs = 0;

	@Override
	protected int getLayoutResId() {
		return R.layout.fgt_now;
	}

	@Override
	protected void requestData() {

	}


	/**
	 * Runs before onActivityCreated here; the drawables and lists it sets up are used there and in
	 * the response callbacks.
	 */
	@Override
	protected void initialized() {
		red = getResources().getDrawable(R.drawable.red_triangle);
		gray = getResources().getDrawable(R.drawable.gray_triangle);
		city_red_down = getResources().getDrawable(R.drawable.city_red_down);
		// setCompoundDrawables draws with the drawable's own bounds, so each triangle icon gets
		// its minimum size here; without bounds it would not show.
		red.setBounds(0, 0, red.getMinimumWidth(), red.getMinimumHeight());
		gray.setBounds(0, 0, gray.getMinimumWidth(), gray.getMinimumHeight());
		city_red_down.setBounds(0, 0, city_red_down.getMinimumWidth(), city_red_down.getMinimumHeight());
		allnews = new News();
		pop_list = new ArrayList<Map<String, String>>();
		myAdapter = new MyAdapter();
		type = new ArrayList<Map<String, String>>();
		district = new ArrayList<Map<String, String>>();
		list = new ArrayList<Map<String, String>>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fgt_title_tv_left.setTextColor(Color.parseColor("#fd2c4c"));
		fgt_title_tv_left.setCompoundDrawables(null, null, city_red_down, null);
		fgt_title_tv_center.setTextColor(Color.parseColor("#fd2c4c"));
		fgt_title_tv_center.setText("最新");
		fgt_title_img_right.setImageResource(R.drawable.red_search);
		// The three filter buttons stay off until onComplete or onError has run, so a menu cannot
		// open before type and district have been filled.
		now_lay_address.setEnabled(false);
		now_lay_all.setEnabled(false);
		now_lay_js.setEnabled(false);


		// The first load waits for a location fix: the CITY entry of the location info becomes
		// district_name, and page 1 is requested with whatever filters are set.
		application.startBDLocation(new LocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				district_name = application.getLocationInfo().get("CITY");
				fgt_title_tv_left.setText(district_name);
				showProgressDialog();
				p = 1;
				allnews.news(p, district_name, r_t_id, area_id,settlement_period, NowFgt.this);

			}
		});
		js = new ArrayList<Map<String, String>>();

		// Builds one js entry per label. For example, index 2 gives settlement_period "2" along
		// with the label at jss[2].
		for (int i = 0; i < jss.length; i++) {
			adds = new HashMap<String, String>();
			adds.put("settlement_period", i + "");
			adds.put("jss", jss[i]);
			js.add(adds);

		}

		now_swipe.setColorSchemeColors(Color.parseColor("#ff0000"), Color.parseColor("#00ff00")
				, Color.parseColor("#ff00ff"), Color.parseColor("#000000"));
		// Swipe refresh always goes back to page 1 with the current city and filters; the list's
		// own pull-down does nothing.
		now_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				p = 1;
				allnews.news(p, district_name, r_t_id, area_id,settlement_period, NowFgt.this);
			}
		});

		now_fgt_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number rises before the request; if the request fails, onError or
				// onException lowers it back so the same page is asked for again.
				p++;
				allnews.news(p, district_name, r_t_id, area_id,settlement_period, NowFgt.this);
			}
		});

		final ListView listView = now_fgt_lv.getRefreshableView();
		// The swipe refresh is turned on only when scrolling settles with the first row at the
		// top. Every scroll callback away from the first row and active scroll turns it off, so a
		// downward drag in mid-list scrolls the list instead of refreshing.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (listView.getFirstVisiblePosition() == 0) {
						now_swipe.setEnabled(true);
					} else {
						now_swipe.setEnabled(false);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					now_swipe.setEnabled(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					now_swipe.setEnabled(false);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Any scroll callback away from the first row turns the swipe off; only reaching
				// the idle state at the top turns it back on.
				if (firstVisibleItem > 0) {
					now_swipe.setEnabled(false);
				}
			}
		});


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is one higher than the row's index in list, so position 1
				// opens list entry 0. Its r_id goes to JobdetailsAty in the bundle.
				String r_id = list.get(position-1).get("r_id");
				Bundle bundle = new Bundle();
				bundle.putString("r_id", r_id);
				startActivity(JobdetailsAty.class, bundle);

			}
		});
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		now_swipe.setRefreshing(false);
		now_lay_address.setEnabled(true);
		now_lay_all.setEnabled(true);
		now_lay_js.setEnabled(true);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if(requestUrl.contains("News/News")){
			Map<String, String> data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
			// The type and district menu options are replaced on every page, so they follow the
			// latest server reply.
			type = JSONUtils.parseKeyAndValueToMapList(data.get("Type"));
			System.out.println(data.get("district"));
			district = JSONUtils.parseKeyAndValueToMapList(data.get("district"));

			// p tells a fresh load from a next page: with p at 1 the new rel_info rows replace
			// list, and with p at 3 they are appended after pages 1 and 2.
			if (p == 1) {
				list = JSONUtils.parseKeyAndValueToMapList(data.get("rel_info"));
			} else {
				more = JSONUtils.parseKeyAndValueToMapList(data.get("rel_info"));
				list.addAll(more);
			}

			now_fgt_lv.setVisibility(View.VISIBLE);
			// Page 1 shows from the top; a later page is added under the rows the reader sees.
			if (p == 1) {
				now_fgt_lv.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
		}
		now_fgt_lv.onRefreshComplete();
	}



	@Override
	public void onError(Map<String, String> error) {
		super.onError(error);
		// A failed first page drops the old rows. A failed later page keeps the rows already
		// shown, and the next pull-up asks for it again.
		if(!list.isEmpty()&&p==1){
			list.clear();
		}
		if(p>1){
			p--;
		}
		// The error payload also carries Type and district, so the filter menus get options even
		// when the job list fails.
		Map<String, String> data = JSONUtils.parseKeyAndValueToMap(error.get("data"));
		type = JSONUtils.parseKeyAndValueToMapList(data.get("Type"));
		System.out.println(data.get("district"));
		district = JSONUtils.parseKeyAndValueToMapList(data.get("district"));
		now_lay_address.setEnabled(true);
		now_lay_all.setEnabled(true);
		now_lay_js.setEnabled(true);
		// Hides the list only when no rows are left, which after a failed first page is always the
		// case.
		if(list.isEmpty()){
			now_fgt_lv.setVisibility(View.GONE);
		}
		now_swipe.setRefreshing(false);
		now_fgt_lv.onRefreshComplete();
	}

	@Override
	public void onException(Exception exception) {
		super.onException(exception);
		// No connection: the next pull-up asks for the failed page again.
		if(p>1){
			p--;
		}
		now_swipe.setRefreshing(false);
		now_fgt_lv.onRefreshComplete();
	}

	/**
	 * One handler for the city title, the search icon and the three filter bars; city and search
	 * need a login and open LoginAty otherwise.
	 */
	@OnClick({ R.id.fgt_title_tv_left, R.id.fgt_title_img_right, R.id.now_lay_all, R.id.now_lay_address, R.id.now_lay_js })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.fgt_title_tv_left:
            if (Config.isLogin()) {
				Intent intent=new Intent(getActivity(), CityAty.class);
				startActivityForResult(intent, SELECTCITY);
			} else {
				startActivity(LoginAty.class, null);
			}
			break;
		case R.id.fgt_title_img_right:
            if (Config.isLogin()) {
				startActivity(SearchAty.class, null);
			} else {
				startActivity(LoginAty.class, null);
			}
			break;
		case R.id.now_lay_all:
            // Each filter bar closes the current popup, points pop_list, whatIs and position at
            // its own menu, opens a new popup, greys all three bars through settextColor and then
            // marks its own bar red.
            if (Pop) {
				popupWindow.dismiss();
			}
			whatIs = 3;
			pop_list = type;
			position = position_type;
			showPopwindow(v, "type");
			settextColor();
			now_tv_all.setTextColor(Color.parseColor("#fd2c4c"));
			now_tv_all.setCompoundDrawables(null, null, red, null);
			break;
        case R.id.now_lay_address:
            if (Pop) {
				popupWindow.dismiss();
			}
			whatIs = 1;
			pop_list = district;
			position = position_district;
			showPopwindow(v, "district");
			settextColor();
			now_tv_address.setTextColor(Color.parseColor("#fd2c4c"));
			now_tv_address.setCompoundDrawables(null, null, red, null);
			break;
		case R.id.now_lay_js:
			if (Pop) {
				popupWindow.dismiss();
			}
			whatIs = 2;
			pop_list = js;
			position = position_js;
			showPopwindow(v, "js");
			settextColor();
			now_tv_js.setTextColor(Color.parseColor("#fd2c4c"));
			now_tv_js.setCompoundDrawables(null, null, red, null);
			break;
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // A null result skips the update, so backing out of CityAty keeps the current city. A
        // CityAty result replaces district_name with its area_name extra and reloads page 1 with
        // the same filters.
        if (data != null) {
			switch (requestCode) {
				case SELECTCITY:
					System.out.println("what is"+data);
					district_name=data.getExtras().getString("area_name");
					fgt_title_tv_left.setText(district_name);
					p=1;
					showProgressDialog();
					allnews.news(p, district_name, r_t_id, area_id,settlement_period, NowFgt.this);
					break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		if (Config.isLogin()) {
			startActivity(JobdetailsAty.class, null);
		} else {
			startActivity(LoginAty.class, null);
		}
	}

	/**
	 * Returns all three filter bars to grey text with gray triangles; called after a pick, after a
	 * dismiss and before a bar marks itself red.
	 */
	private void settextColor() {
		now_tv_all.setTextColor(Color.parseColor("#6a6a69"));
		now_tv_address.setTextColor(Color.parseColor("#6a6a69"));
		now_tv_js.setTextColor(Color.parseColor("#6a6a69"));
		now_tv_address.setCompoundDrawables(null, null, gray, null);
		now_tv_all.setCompoundDrawables(null, null, gray, null);
		now_tv_js.setCompoundDrawables(null, null, gray, null);
	}

    /**
     * Builds a full-screen popup over a semi-transparent background each time, shown below
     * fgt_now_lay. The positions string decides which filter field a tapped row updates.
     */
    public void showPopwindow(View view, final String positions) {
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.addxml, null);

		popupWindow = new PopupWindow(contentView,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
		popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		Pop = true;
		popupWindow.setAnimationStyle(R.style.anim_push);

		popupWindow.setOutsideTouchable(false);
		//设置pop半透明黑色背景
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#50000000"));
		popupWindow.setBackgroundDrawable(dw);
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch that lifts below the top of the adddsd view closes the popup and greys
				// the bars; returning true consumes every touch on the backdrop.
				int height = contentView.findViewById(R.id.adddsd).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						settextColor();
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});


		listview = (ListView) contentView.findViewById(R.id.pop_listview);
		addx_lay_dismiss = (LinearLayout) contentView.findViewById(R.id.addx_lay_dismiss);

		myadaper = new Myadaper();
	    listview.setAdapter(myadaper);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the picked row's value and index for its menu and shows its label on the
				// matching bar. The popup then closes and page 1 reloads with all filters, so a
				// new pick narrows the list at once.
				if (positions.equals("js")) {
					settlement_period = pop_list.get(position).get("settlement_period");
					position_js = position;
					now_tv_js.setText(pop_list.get(position).get("jss"));
				} else if (positions.equals("type")) {
					r_t_id = pop_list.get(position).get("r_t_id");
					position_type = position;
					now_tv_all.setText(pop_list.get(position).get("type_name"));
				} else if (positions.equals("district")) {
					area_id = pop_list.get(position).get("area_id");
					position_district = position;
					now_tv_address.setText(pop_list.get(position).get("area_name"));
				}
				NowFgt.this.position = position;
				myadaper.notifyDataSetChanged();

				popupWindow.dismiss();
				settextColor();

				p = 1;
				showProgressDialog();
				allnews.news(p, district_name, r_t_id, area_id,settlement_period, NowFgt.this);

			}
		});
		addx_lay_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settextColor();
				popupWindow.dismiss();
			}
		});

		// Opens under fgt_now_lay after all listeners are set, so a tap right after it appears is
		// already handled.
		popupWindow.showAsDropDown(fgt_now_lay);
	}

	/**
	 * Adapter for the popup menu. Its size and rows come straight from pop_list, so pop_list and
	 * whatIs must be set before the adapter is attached.
	 */
	private class Myadaper extends BaseAdapter {

		private ViewHolder viewHolder;

		@Override
		public int getCount() {
			return pop_list.size();
		}

		@Override
		public Object getItem(int position) {
			return pop_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView; only the row matching
			// NowFgt.this.position is red, and all others keep the layout's own text color.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_pop_text, null);
			TextView tv = (TextView) view.findViewById(R.id.item_pop_tv_text);

			if (whatIs == 1) {
				tv.setText(pop_list.get(position).get("area_name"));
			} else if (whatIs == 2) {
				tv.setText(pop_list.get(position).get("jss"));
			} else if (whatIs == 3) {
				tv.setText(pop_list.get(position).get("type_name"));
			}

			if (position == NowFgt.this.position) {
				tv.setTextColor(Color.parseColor("#fd2c4c"));
			}
			return view;
		}

		private class ViewHolder {

		}

	}

	/**
	 * Adapter for the job list. Each row is one map from list, shown through a cached ViewHolder.
	 */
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ArrayList<Map<String, String>> job_time = null;
			Map<String, String> map = list.get(position);
			// A new row view gets its ViewHolder fields filled by ViewUtils.inject and stored as a
			// tag; a recycled view reads that holder back. Either way the holder sits in the outer
			// viewHolder field, which SetTextback reads.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_list, parent, false);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// settlement_period must parse as an integer; 0 to 4 pick the matching label, and any
			// other number leaves the text as it was.
			int period = Integer.parseInt(map.get("settlement_period"));
			switch (period) {
				case 0:
					viewHolder.item_home_tv_month.setText( "全部");
					break;
				case 1:
					viewHolder.item_home_tv_month.setText( "日结");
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

				default:
					break;
			}

			// Each known type_name gets its own background color on the settlement label and is
			// copied to item_home_tv_zy; an unlisted name changes neither.
			String type_name = map.get("type_name");
			if (type_name.equals("演员")) {
				SetTextback("演员", "#a378ff");
			}else if (type_name.equals("推广")) {
				
				SetTextback("推广","#ffb300");
				
			}else if(type_name.equals("调研")){
				SetTextback("调研", "#ff8d36");
			}else if(type_name.equals("司仪")){
				SetTextback("司仪", "#40d3ab");
			}else if(type_name.equals("礼仪模特")){
				SetTextback("礼仪模特", "#ed72d7");
			}else if(type_name.equals("家教")){
				SetTextback("家教", "#fd2c4c");
			}else if(type_name.equals("充场")){
				SetTextback("充场", "#3396ff");
			}else if(type_name.equals("服务员")){
				SetTextback("服务员", "#8f82bc");
			}else if(type_name.equals("校园代理")){
				SetTextback("校园代理", "#1da156");
			}else if(type_name.equals("发单")){
				SetTextback("发单", "#eabc06");
			}else if(type_name.equals("促销")){
				SetTextback("促销", "#3375ff");
			}else if(type_name.equals("客服")){
				SetTextback("客服", "#68aad0");
			}else if(type_name.equals("快递")){
				SetTextback("快递", "#e04a39");
			}else if(type_name.equals("钟点工")){
				SetTextback("钟点工", "#1fc435");
			}else if(type_name.equals("实习生")){
				SetTextback("实习生", "#ff5e5e");
			}else if(type_name.equals("保安")){
				SetTextback("保安", "#3b5999");
			}else if(type_name.equals("其他")){
				SetTextback("其他", "#7393e3");
			}


			viewHolder.item_home_tv_contract.setText(map.get("real_count"));
			viewHolder.item_home_tv_uncontract.setText(map.get("count"));
			viewHolder.item_home_tv_r_name.setText(map.get("r_name"));
			viewHolder.item_home_tv_money.setText(map.get("r_money"));
			viewHolder.item_home_tv_money_type.setText(map.get("money_type"));
			viewHolder.item_home_tv_address.setText(map.get("district"));



			// Shows the first and last job_time entries joined by a space. A single entry appears
			// twice; an empty list, or no job_time, shows no times.
			if(map.get("job_time")!=null){
				job_time = JSONUtils.parseKeyAndValueToMapList(map.get("job_time"));
				viewHolder.item_home_tv_times.setText(job_time.isEmpty() ? "" : job_time.get(0).get("time")+" "+job_time.get(job_time.size()-1).get("time"));

			}else{
				viewHolder.item_home_tv_times.setText("");
			}



				return convertView;
		}

		/**
		 * Works on the row in the outer viewHolder field, so it must run after getView has set
		 * that field. mutate() gives this background its own state, so the new color does not
		 * spread to other rows that share the drawable.
		 */
		private void SetTextback(String text,String backcolor) {
			GradientDrawable drawable= (GradientDrawable) viewHolder.item_home_tv_month.getBackground().mutate();
			drawable.setColor(Color.parseColor(backcolor));
			viewHolder.item_home_tv_zy.setText(text);
		}

		private class ViewHolder {
			@ViewInject(R.id.item_home_tv_uncontract)
			public TextView item_home_tv_uncontract;
			@ViewInject(R.id.item_home_tv_contract)
			public TextView item_home_tv_contract;
			@ViewInject(R.id.item_home_tv_r_name)
			public TextView item_home_tv_r_name;
			@ViewInject(R.id.item_home_tv_money)
			public TextView item_home_tv_money;
			@ViewInject(R.id.item_home_tv_times)
			public TextView item_home_tv_times;
			@ViewInject(R.id.item_home_tv_month)
			public TextView item_home_tv_month;
			@ViewInject(R.id.item_home_tv_address)
			public TextView item_home_tv_address;
			@ViewInject(R.id.item_home_tv_zy)
			public TextView item_home_tv_zy;
			@ViewInject(R.id.item_home_tv_money_type)
			public TextView item_home_tv_money_type;

		}

		private ViewHolder viewHolder;
	}

}
