/*
 * Lists the reviews for one company, with pull-to-refresh. The company id is read from the intent
 * extras, and both the first load and each refresh call news.comment with this activity as the
 * callback. onComplete replaces the review list and attaches a new adapter, or hides the list when
 * it is empty. Both onComplete and onError stop the refresh spinner. The scroll listener keeps
 * refresh enabled only while the list is idle at its first row, so a downward drag inside the list
 * scrolls it instead of refreshing.
 */
package com.Alsavo.parttime.details;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.RoundedImageView;

import com.Alsavo.parttime.http.News;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * @func   评价详情
*/
public class EvaluateAty extends BaseAty {

	private News news;
	private String company_id;
	/**
	 * Loads each reviewer's head picture into its row.
	 */
	private ImageLoader imageLoader;
	private ArrayList<Map<String, String>> list;
	private MyAdapter myAdapter;
	
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;
	
	@ViewInject(R.id.evaluate_swipe)
	public SwipeRefreshLayout evaluate_swipe;
	@ViewInject(R.id.evaluate_lv)
	public ListView evaluate_lv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		aty_title_tv_center.setText("评价详情");
		aty_title_img_right.setVisibility(View.GONE);

		// The refresh spinner cycles through these four colours.
		evaluate_swipe.setColorSchemeColors(Color.parseColor("#ff0000"), Color.parseColor("#00ff00"), Color.parseColor("#ff00ff"), Color.parseColor("#000000"));
		
		evaluate_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// news is created in initialized; the result returns through onComplete, which
				// stops the spinner.
				news.comment(company_id, EvaluateAty.this);
			}
		});
		
		evaluate_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Dragging or flinging disables refresh so the gesture scrolls the list; once
				// idle, refresh is re-enabled only when row 0 is the first visible row.
				switch (scrollState) {
				case SCROLL_STATE_FLING:
					evaluate_swipe.setEnabled(false);
					break;
				case SCROLL_STATE_IDLE:
					if (evaluate_lv.getFirstVisiblePosition() == 0)
						evaluate_swipe.setEnabled(true);
					else
						evaluate_swipe.setEnabled(false);
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					evaluate_swipe.setEnabled(false);
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// A scroll away from the first row disables refresh; a layout at the top (each
				// load) leaves it on. Only the IDLE case above turns it back on.
				if (firstVisibleItem != 0)
					evaluate_swipe.setEnabled(false);
			}
		});
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_evaluate;
	}

	@Override
	protected void initialized() {
		// getExtras() must be non-null and carry company_id.
		company_id = getIntent().getExtras().getString("company_id");
		news = new News();
		imageLoader = new ImageLoader(this);
	}

	@Override
	protected void requestData() {
		showProgressContent();
		
		news.comment(company_id, EvaluateAty.this);
	}
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		
		if (requestUrl.contains("comment")) {
			// The data field is parsed as an array of objects; each load or refresh replaces list,
			// and a new adapter is built over it.
			list = JSONUtils.parseKeyAndValueToMapList(JSONUtils.parseKeyAndValueToMap(jsonStr).get("data"));
			
			// An empty result hides the list view rather than showing an empty one.
			if (list.size()>0) {
				evaluate_lv.setVisibility(View.VISIBLE);
				
				myAdapter = new MyAdapter();
				
				evaluate_lv.setAdapter(myAdapter);
				
			}else {
				evaluate_lv.setVisibility(View.GONE);
			}
			
			// Runs whether or not any reviews came back, so a pull-to-refresh spinner always stops
			// after a comment reply.
			evaluate_swipe.setRefreshing(false);
		}
	}
	
	@Override
	public void onError(Map<String, String> error) {
		super.onError(error);
		// Stops the spinner when the request fails.
		evaluate_swipe.setRefreshing(false);
	}
	
	/**
	 * 自定义适配器
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * Holder of the row currently being built; getView reassigns it on every call.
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
		public View getView(int position, View contentView, ViewGroup parent) {
			
			Map<String, String> map = list.get(position);
			
			if (contentView == null) {
				// New rows are inflated once and tagged with their holder, so reused rows skip the
				// view lookup.
				contentView = LayoutInflater.from(EvaluateAty.this).inflate(R.layout.item_evaluate_list, parent,false);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, contentView);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			
			//头像
			imageLoader.disPlay(viewHolder.item_ec_img_head, map.get("m_head_pic"));//加载图片显示
			
			//账号
			viewHolder.ietm_ev_tv_phone.setText(map.get("m_account"));
			
			//时间
			viewHolder.ietm_ev_tv_time.setText(map.get("ctime"));
			
			//内容
			viewHolder.ietm_ev_tv_content.setText(map.get("content"));
			
			//设置评分
			int score=Integer.parseInt(map.get("score"));
			
			// Rows are reused, so the previous row's stars are cleared first; a score of "3" then
			// leaves exactly three images, and score must parse as an int.
			viewHolder.item_evaluate_laystar.removeAllViews();
			
			for (int i = 0; i < score; i++) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are in pixels, so three on each side leaves six pixels between stars.
				layoutParams.setMargins(3,0,3,0);
				
				ImageView img=new ImageView(EvaluateAty.this);
				img.setLayoutParams(layoutParams);
				
				img.setImageResource(R.drawable.star_evaluate);
				
				viewHolder.item_evaluate_laystar.addView(img);
			}
			
			return contentView;
		}
		
		private class ViewHolder {
			@ViewInject(R.id.item_ec_img_head)
			public RoundedImageView item_ec_img_head;
			@ViewInject(R.id.item_home_tv_month)
			public TextView item_home_tv_month;
			@ViewInject(R.id.ietm_ev_tv_phone)
			public TextView ietm_ev_tv_phone;
			@ViewInject(R.id.ietm_ev_tv_time)
			public TextView ietm_ev_tv_time;
			@ViewInject(R.id.ietm_ev_tv_content)
			public TextView ietm_ev_tv_content;
			@ViewInject(R.id.item_evaluate_laystar)
			public LinearLayout item_evaluate_laystar;
		}
	}
}
