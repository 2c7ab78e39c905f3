/*
 * Lists the companies the member follows and lets each one be opened or unfollowed. requestData
 * and pull-to-refresh both call Collect.collectCompany, and onComplete replaces the shared list
 * with the parsed "data" array and sets the adapter again. A row's cancel button stores its index
 * in remove_index and calls News.addCollect, and when that reply arrives the stored row is dropped
 * from the list. onError ends the refresh and hides the list.
 */
package com.Alsavo.parttime.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.Alsavo.parttime.details.CompanyAty;
import com.Alsavo.parttime.http.Collect;
import com.Alsavo.parttime.http.News;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Map;

public class AttentionAty extends BaseAty{
	private String m_id;
	private Collect collect;
	private MyAdapter adapter;
	private ArrayList<Map<String, String>> list;
	/**
	 * The cancel click and onComplete share this value: it holds the row waiting for the
	 * addCollect reply, and a second cancel click before that reply overwrites it.
	 */
	private int remove_index;
	private News news;
	
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.attention_lv)
	public PullToRefreshListView attention_lv;
	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText("我的关注");
		aty_title_img_right.setVisibility(View.GONE);
		
		attention_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				collect.collectCompany(m_id, AttentionAty.this);
			}
		});
		attention_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Item positions here are one ahead of list indexes, so the first data row,
				// position 1, reads list.get(0).
				String company_id = list.get(position-1).get("company_id");
				Bundle bundle = new Bundle();
				bundle.putString("company_id", company_id);
				startActivity(CompanyAty.class, bundle);
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_attention;
	}

	@Override
	protected void initialized() {
		collect = new Collect();
		adapter = new MyAdapter();
		m_id = application.getUserInfo().get("m_id");
		
		news = new News();
	}

	@Override
	protected void requestData() {
		showProgressContent();
		
		collect.collectCompany(m_id, this);
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> rootMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if(requestUrl.contains("collectCompany")){
			// Every load or refresh replaces the list rather than adding to it.
			list = JSONUtils.parseKeyAndValueToMapList(rootMap.get("data"));
			
			attention_lv.setVisibility(View.VISIBLE);
			// Setting the adapter again makes the view read the new list.
			attention_lv.setAdapter(adapter);
			attention_lv.onRefreshComplete();
		}
		if(requestUrl.contains("addCollect")){
			showTips(R.drawable.right_writh, rootMap.get("message"));
			// This removes the index stored at click time, so it assumes the list has not been
			// reloaded since that click.
			list.remove(remove_index);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onError(Map<String, String> error) {
		super.onError(error);
		attention_lv.onRefreshComplete();
		// On failure the list is hidden along with ending the refresh.
		attention_lv.setVisibility(View.GONE);
	}
	
	/**
	 * 适配数据
	 */
	private class MyAdapter extends BaseAdapter{
		private ViewHolder viewHolder;

		@Override
		public int getCount() {
			// The adapter reads the activity's list directly, so it sees each replacement made by
			// onComplete.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			Map<String, String> map = list.get(position);
			if(convertView==null){
				convertView = LayoutInflater.from(AttentionAty.this).inflate(R.layout.item_attention_list, null);
				viewHolder = new ViewHolder();
				// The holder's annotated fields are bound to views inside the inflated row, and
				// the holder is kept in the row's tag so recycled rows skip the lookup.
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.item_attention_tv_count.setText("招聘岗位："+map.get("count"));
			viewHolder.item_attention_company_name.setText(map.get("company_name"));
			
			// company_star must be a whole-number string; "3" gives the text "3" and three star
			// images.
			int stars = Integer.parseInt(map.get("company_star"));
			viewHolder.item_attention_tv_fen.setText(stars+"");
			
			// A recycled row still holds the previous row's stars, so they are cleared before new
			// ones are added.
			viewHolder.attention_lay_star.removeAllViews();
			for (int i = 0; i < stars; i++) {
				LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(3, 0, 3, 0);
				ImageView img = new ImageView(AttentionAty.this);
				img.setLayoutParams(layoutParams);
				img.setImageResource(R.drawable.star_evaluate);
				viewHolder.attention_lay_star.addView(img);
			}
			
			// A new listener is set on each bind so the captured position matches the row now
			// shown.
			viewHolder.item_attention_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remove_index = position;
					showProgressDialog();
					news.addCollect(m_id, "2", list.get(position).get("company_id"), "", AttentionAty.this);
				}
			});
			return convertView;
		}

		private class ViewHolder{
			@ViewInject(R.id.item_attention_tv_count)
			public TextView item_attention_tv_count;
			@ViewInject(R.id.item_attention_company_name)
			public TextView item_attention_company_name;
			@ViewInject(R.id.attention_lay_star)
			public LinearLayout attention_lay_star;
			@ViewInject(R.id.item_attention_cancel)
			public TextView item_attention_cancel;
			@ViewInject(R.id.item_attention_tv_fen)
			public TextView item_attention_tv_fen;
		}
	}
}
