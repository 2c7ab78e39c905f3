/*
 * Shows one company's details and its open jobs. The company id comes from the intent extras, and
 * a companyInfo request goes out through News with this activity as the callback. onComplete fills
 * in the name, one star image per rating point, the numeric rating and the introduction. When
 * rel_list has entries, it parses them into the shared list field and attaches MyAdapter, which
 * renders each job row. Tapping a job opens JobdetailsAty with that row's r_id, and tapping the
 * evaluate area opens EvaluateAty with the same company id.
 */
package com.Alsavo.parttime.details;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.Alsavo.parttime.Tool.SetMyTextColors;
import com.Alsavo.parttime.http.News;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Map;

/**
 * @func   公司详情
 */
public class CompanyAty extends BaseAty implements LinearListView.OnItemClickListener {

	private News news;
	private String company_id;
	/**
	 * Parsed rel_list rows; MyAdapter and onItemClick both index into this list by position, so it
	 * is assigned before the adapter is attached.
	 */
	private ArrayList<Map<String, String>> list;
	/**
	 * Created in initialized but attached to the list view only after rel_list data arrives.
	 */
	private MyAdapter myAdapter;

	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;

	@ViewInject(R.id.company_tv_address)
	public TextView company_tv_address;
	@ViewInject(R.id.company_laystar)
	public LinearLayout company_laystar;
	@ViewInject(R.id.commpany_tv_star_number)
	public TextView commpany_tv_star_number;
	@ViewInject(R.id.company_tv_company_introduce)
	public TextView company_tv_company_introduce;
	@ViewInject(R.id.company_linear_lv)
	public LinearListView company_linear_lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		aty_title_tv_center.setText("公司详情");
		aty_title_img_right.setVisibility(View.GONE);

		company_linear_lv.setOnItemClickListener(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_company;
	}

	@Override
	protected void initialized() {
		// getExtras() must be non-null and carry company_id, which is later forwarded to
		// EvaluateAty.
		company_id = getIntent().getExtras().getString("company_id");
		news = new News();
		myAdapter = new MyAdapter();
	}

	@Override
	protected void requestData() {
		// Shows the loading state; the reply comes back through onComplete, matched by a URL
		// containing companyInfo.
		showProgressContent();

		news.companyInfo(company_id, this);
	}

	@OnClick({R.id.company_lay_evaluate})
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.company_lay_evaluate:
			Bundle bundle = new Bundle();
			bundle.putString("company_id", company_id);
			// The evaluation screen gets the same company_id this screen was opened with.
			startActivity(EvaluateAty.class, bundle);
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);

		// The whole reply is parsed once; the company fields sit in a nested object under data.
		Map<String, String> js = JSONUtils.parseKeyAndValueToMap(jsonStr);
		
		if (requestUrl.contains("companyInfo")) {
			
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(js.get("data"));
			
			company_tv_address.setText(map.get("company_name"));
			//评分
			int star_number = Integer.parseInt(map.get("company_star"));
			// company_star must be an integer string or parseInt throws; a value of "4" appends
			// four star images, and zero or a negative number adds none.
			for (int i = 0; i < star_number; i++) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are in pixels, so three on each side leaves six pixels between
				// neighbouring stars.
				layoutParams.setMargins(3, 0, 3, 0);
				
				ImageView img = new ImageView(CompanyAty.this);
				img.setLayoutParams(layoutParams);
				
				img.setImageResource(R.drawable.star_evaluate);
				
				company_laystar.addView(img);
			}
			//评分数值
			commpany_tv_star_number.setText(map.get("company_star"));
			//简介
			company_tv_company_introduce.setText(map.get("company_introduce"));
			//在招工作
			if (!map.get("rel_list").equals("null")) {
				// Reached only when rel_list is not the literal text null; otherwise no adapter is
				// attached, the job list stays empty and onItemClick cannot fire.
				list = JSONUtils.parseKeyAndValueToMapList(map.get("rel_list"));
				
				company_linear_lv.setAdapter(myAdapter);
			}
		}
	}

	@Override
	public void onItemClick(LinearListView parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// position indexes the same list the adapter renders, so the r_id belongs to the tapped
		// row.
		bundle.putString("r_id", list.get(position).get("r_id"));
		startActivity(JobdetailsAty.class, bundle);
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
			// list is always assigned before this adapter is attached in onComplete, so it is
			// non-null here.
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
				contentView = LayoutInflater.from(CompanyAty.this).inflate(R.layout.item_home_list, parent, false);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, contentView);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}

			//固定天数结算
			int period = Integer.parseInt(map.get("settlement_period"));
			// settlement_period must parse as an int; a value outside 0 to 4 matches no case, and
			// a reused row keeps its previous label.
			switch (period) {
				case 0://全部
					viewHolder.item_home_tv_month.setText("全部");
					
					break;
				case 1://日结
					viewHolder.item_home_tv_month.setText("日结");
					
					break;
				case 2://周结
					viewHolder.item_home_tv_month.setText("周结");
					
					break;
				case 3://月结
					viewHolder.item_home_tv_month.setText("月结");
					
					break;
				case 4://完工结算
					viewHolder.item_home_tv_month.setText("完工结算");
					
					break;
			}
			
			String type_name = map.get("type_name");
			
			// The label colour follows the job type, not the settlement period; for example 家教
			// gives #fd2c4c and an unlisted type gives the default.
			String color=SetMyTextColors.SetColor(type_name);

			// The cast requires a GradientDrawable background; mutate() gives this row its own
			// drawable state, so recolouring it does not tint other views sharing the resource.
			GradientDrawable drawable=(GradientDrawable) viewHolder.item_home_tv_month.getBackground().mutate();
			drawable.setColor(Color.parseColor(color));
			
			//专业名称
			viewHolder.item_home_tv_zy.setText(type_name);
			//已提交报名人数
			viewHolder.item_home_tv_contract.setText(map.get("real_count"));
			//未报名人数
			viewHolder.item_home_tv_uncontract.setText(map.get("count"));
			//工作名称
			viewHolder.item_home_tv_r_name.setText(map.get("r_name"));
			//发薪金额
			viewHolder.item_home_tv_money.setText(map.get("r_money"));
			//单位
			viewHolder.item_home_tv_money_type.setText(map.get("money_type"));
			//工作地点
			viewHolder.item_home_tv_address.setText(map.get("district"));
			//工作时间
			if (map.get("job_time") != null) {
				// job_time is a JSON array; the label joins the first and last time values with a
				// space, and a single entry shows its time twice.
				ArrayList<Map<String, String>> job_time = JSONUtils.parseKeyAndValueToMapList(map.get("job_time"));
				
				// An empty array leaves the label untouched.
				if (!job_time.isEmpty()) {
					viewHolder.item_home_tv_times.setText(job_time.get(0).get("time")+" "+job_time.get(job_time.size()-1).get("time"));
				}
			}
			
			return contentView;
		}
		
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
