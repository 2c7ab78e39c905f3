/*
 * Shows the user's part-time jobs fetched with filter "4" in a pull-to-refresh list, and sends
 * each row to a rating screen. The list loads whenever the page becomes visible, on
 * pull-to-refresh, and after returning from the details screen or the rating screen. Replies
 * arrive in onComplete, where only "jobList" URLs change the rows. A reply without "data" keeps
 * the rows already shown.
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
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.Alsavo.parttime.Tool.SetMyTextColors;
import com.Alsavo.parttime.details.PartdetailsAty;
import com.Alsavo.parttime.http.PartTime;
import com.Alsavo.parttime.mine.ElAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Map;

public class ToevaluateFgt extends BaseFragment {
	
	@ViewInject(R.id.mypart_pulllv)
	public PullToRefreshListView mypart_pulllv;
	private Myadapter adapter;
	private PartTime partTime;
	private String m_id;
	private ArrayList<Map<String, String>>  list;
	
	
	/**
	 * Request code for the details screen opened by a row tap.
	 */
	private static final int ALLPART=0x124;
	/**
	 * Request code for the rating screen opened by a row's right button. Both codes lead to the
	 * same reload.
	 */
	private static final int EL=0x145;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mypart_pulllv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			
				// The click position is one past the list index, so position 1 maps to
				// list.get(0).
				String sign_id = list.get(arg2-1).get("sign_id");
				Intent intent = new Intent(getActivity(),PartdetailsAty.class);
				intent.putExtra("sign_id", sign_id);
				startActivityForResult(intent, ALLPART);
				
			}
		});
		mypart_pulllv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				partTime.jobList(m_id, "4", ToevaluateFgt.this);
				
			}
		});
		
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fgt_mypart;
	}

	@Override
	protected void initialized() {
		partTime=new PartTime();
		m_id = application.getUserInfo().get("m_id");
		adapter=new Myadapter();
		list = new ArrayList<Map<String,String>>();
		
	}

	@Override
	protected void requestData() {
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// This is the only automatic load, because requestData is empty. Switching back to the
			// page fetches the list again.
			partTime.jobList(m_id, "4", this);
		}
	}
	
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);	
		
		Map<String, String> jsonToMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if (requestUrl.contains("jobList")) { 
			// A missing "data" key leaves the previous list and adapter untouched, rather than
			// replacing the rows with a parse of null.
			if (jsonToMap.get("data")!=null) {			
			list = JSONUtils.parseKeyAndValueToMapList(jsonToMap.get("data"));
			mypart_pulllv.setVisibility(View.VISIBLE);
			mypart_pulllv.setAdapter(adapter); }
			
		}
	
		// Runs for every reply so the pull-to-refresh spinner always stops, even for URLs that
		// match no branch.
		mypart_pulllv.onRefreshComplete();
		
	}

	
	@Override
	public void onError(Map<String, String> error) {
		// The list is hidden only when no rows were ever loaded, so a failed refresh keeps the old
		// rows on screen.
		if (list.isEmpty()) {
			mypart_pulllv.setVisibility(View.GONE);
		}

		mypart_pulllv.onRefreshComplete();
		this.removeProgressContent();
		removeProgressDialog();
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case ALLPART:			
			showProgressContent();
			partTime.jobList(m_id, "4", this);
			break;
		case EL:
			showProgressContent();
			partTime.jobList(m_id, "4", this);
			break;		
		 }	
	}
	
	
	private class Myadapter extends BaseAdapter{

		private ViewHolder viewHolder;
		/**
		 * Shared across rows. It holds the label of the last matched status, so a row with an
		 * unlisted code inherits the previous row's label for the button check below.
		 */
		private String status;
		private class ViewHolder {
			@ViewInject(R.id.item_part_tv_stye)
			public TextView item_part_tv_stye;
			@ViewInject(R.id.item_part_tv_month)
			public TextView item_part_tv_month;
			@ViewInject(R.id.item_part_tv_time)
			public TextView item_part_tv_time;
			@ViewInject(R.id.item_part_tv_static)
			public TextView item_part_tv_static;
			@ViewInject(R.id.item_part_tv_r_name)
			public TextView item_part_tv_r_name;
			@ViewInject(R.id.item_part_tv_real_count)
			public TextView item_part_tv_real_count;
			@ViewInject(R.id.item_part_tv_count)
			public TextView item_part_tv_count;
			@ViewInject(R.id.item_part_btn_right)
			public Button item_part_btn_right;
			@ViewInject(R.id.item_part_btn_left)
			public Button item_part_btn_left;
			
			
		}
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
		public View getView(final int  position, View contentView, ViewGroup parent) {
	
			Map<String, String> map = list.get(position);
			if (contentView == null) {
				contentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_part, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, contentView);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			 String type_name=map.get("type_name");
			 String color = SetMyTextColors.SetColor(type_name);
			 viewHolder.item_part_tv_stye.setText(type_name);
			
			 // mutate() gives this view its own drawable state before tinting, so other views
			 // using the same background keep their color.
			 GradientDrawable drawable=(GradientDrawable) viewHolder.item_part_tv_month.getBackground().mutate();
			 drawable.setColor(Color.parseColor(color));
			 //计算类型（日结，周结等）
			 int settlement_period = Integer.parseInt(map.get("settlement_period"));
			 switch (settlement_period) {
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
			ArrayList<Map<String, String>> listarr = JSONUtils.parseKeyAndValueToMapList(map.get("job_time"));
			// The first and last "time" entries are concatenated with no separator. For entries
			// "a" and "b" the result is "ab". job_time needs at least one entry.
			viewHolder.item_part_tv_time.setText(listarr.get(0).get("time")+listarr.get(listarr.size()-1).get("time"));
			if (map.get("status").equals("7")) {
				viewHolder.item_part_tv_static.setText("待结算");
				status="待结算";
			} else if(map.get("status").equals("1")||map.get("status").equals("2")) {
				viewHolder.item_part_tv_static.setText("待录取");
				status="待录取";
			}else if(map.get("status").equals("3")) {
				viewHolder.item_part_tv_static.setText("待上岗");
				status="待上岗";
			}else if(map.get("status").equals("8")) {
				viewHolder.item_part_tv_static.setText("待评价");
				status="待评价";
			}
			// Both buttons are shown again on every bind, because a recycled view may still have
			// the left button hidden from an earlier "待评价" row.
			viewHolder.item_part_btn_left.setVisibility(View.VISIBLE);
			viewHolder.item_part_btn_right.setVisibility(View.VISIBLE);
			if ( status.equals("待评价")) {
				viewHolder.item_part_btn_left.setVisibility(View.GONE);
				viewHolder.item_part_btn_right.setText("评价");
				
			}
			
		
			// The rating screen is opened whatever the row's status, and EL makes the list reload
			// when it returns.
			viewHolder.item_part_btn_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),ElAty.class);
					intent.putExtra("sign_id", list.get(position).get("sign_id"));
					startActivityForResult(intent, EL);
				}
			});
			return contentView;
		}

		
	}

}
