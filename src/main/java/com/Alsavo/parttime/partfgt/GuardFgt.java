/*
 * Shows the user's part-time job sign-ups fetched with filter "2" in a pull-to-refresh list, and
 * lets them cancel a sign-up or confirm an invitation from each row. Every network reply comes
 * back through onComplete, which picks its branch by a substring of the request URL: "jobList"
 * replaces the rows, "makeSure" opens the add-friend prompt, and "cancel" drops a row. Confirming
 * is a two-step chain: a row button calls ShowmyDialog, its OK button calls makeSure, and that
 * reply calls ShowmyDialog again in friend mode. Both steps share the fields dialog, Isadd and
 * sure_position.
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
import com.Alsavo.parttime.mine.CheckingAty;
import com.Alsavo.parttime.mydialog.Mydialog;
import com.Alsavo.parttime.ui.R;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Map;

public class GuardFgt extends BaseFragment {

	@ViewInject(R.id.mypart_pulllv)
	public PullToRefreshListView mypart_pulllv;
	private TextView tv_title, tv_content;
	private Button btn_ok,btn_quxiao;
	
	private Mydialog dialog;
	private Myadapter adapter;
	private ArrayList<Map<String, String>>  list;
	/**
	 * Set only by a "makeSure" reply, just before the next ShowmyDialog call, so that dialog gets
	 * friend-prompt labels. ShowmyDialog clears it again.
	 */
	private boolean Isadd=false;
	private String m_id;
	private PartTime partTime;
	/**
	 * Row index saved when a cancel request is sent. The "cancel" reply removes this index from
	 * list, so it must still point at the same row when the reply arrives.
	 */
	private int remove_position;
	private int sure_position;// the row whose invitation is being confirmed
	
	/**
	 * Request code for the details screen. Any result under this code reloads the list.
	 */
	private static final int ALLPART=0x124;
	
	
	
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
				partTime.jobList(m_id, "2", GuardFgt.this);
			}
		});
		
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fgt_mypart;
	}

	@Override
	protected void initialized() {
		
		adapter=new Myadapter();
		partTime = new PartTime();
		// m_id is read once here. Every jobList call in this fragment reuses it.
		m_id = application.getUserInfo().get("m_id");
		list = new ArrayList<Map<String,String>>();
	}

	@Override
	protected void requestData() {
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The list is reloaded each time the page becomes visible, not once at creation, because
		// requestData is left empty.
		if (isVisibleToUser) {

			partTime.jobList(m_id, "2", this);
		}
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);

		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if (requestUrl.contains("jobList")) {
			// The list reference is replaced, not updated in place. The adapter reads this field
			// on every call, and setAdapter is called again so the ListView rebuilds from the new
			// rows.
			list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
			mypart_pulllv.setVisibility(View.VISIBLE);
			mypart_pulllv.setAdapter(adapter);

		}
		if (requestUrl.contains("makeSure")) {
			Isadd=true;
			// Closes the confirm dialog before the friend dialog replaces the shared dialog field,
			// so the old dialog is still reachable when it is dismissed.
			dialog.dismiss();
			ShowmyDialog("加为好友",sure_position);
		}
		if (requestUrl.contains("cancel")) {
	
			showTips(R.drawable.right_writh, map.get("message"));
			list.remove(remove_position);
			adapter.notifyDataSetChanged();
		}

		// Runs for every reply, whichever branch matched, so the pull-to-refresh spinner always
		// stops.
		mypart_pulllv.onRefreshComplete();
	}

	@Override
	public void onError(Map<String, String> error) {		

		// The list stays visible if earlier rows are loaded. It is hidden only when there is
		// nothing to show.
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
			partTime.jobList(m_id, "2", this);
			break;
				
		 }	
	}
	
	
	
	/**
	 * The text argument decides what OK and Cancel do ("确认邀约" confirms, "加为好友" adds a friend). The
	 * Isadd flag separately decides the labels drawn. The position argument is captured by the
	 * listener and indexes list when a button is pressed, so the list must not shift in between.
	 */
	public void ShowmyDialog(final String text,final int position) {
		
		dialog= new Mydialog(getActivity(), com.milatec.frame.ui.R.style.dialog, new Mydialog.LeaveMyDialogListener() {
			
			@Override
			public void onClick(View v) {
			
				switch (v.getId()) {
				case R.id.btn_quxiao:	
					dialog.dismiss();	
					// Declining the friend prompt reloads with this page's "2" filter.
					if (text.equals("加为好友")) {
						showProgressDialog();
						partTime.jobList(m_id, "2", GuardFgt.this);
					}			
					break;
				case R.id.btn_ok:			
					if (text.equals("确认邀约")) {
						// Saved so the "makeSure" reply knows which row's company account to offer
						// as a friend.
						sure_position=position;
						showProgressDialog();
						partTime.makeSure(list.get(position).get("sign_id"), GuardFgt.this);
						dialog.dismiss();
					} else if (text.equals("加为好友")) {
						Isadd=false;
						dialog.dismiss();
						// The friend check runs against the chat SDK's local contact list and
						// blacklist. Only an account found in neither one is passed on to
						// CheckingAty as "m_account".
						String company_account=list.get(position).get("company_account");

						// 先判断是否在好友列表里，如果在，则不能加为好友
						if (((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().containsKey(company_account)) {
							// 判断这个好友是否在黑名单里
							if (EMContactManager.getInstance().getBlackListUsernames().contains(company_account)) {
								startActivity(new Intent(getActivity(), AlertDialog.class).putExtra("msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
								return;
							} else {
								String strin = getString(R.string.This_user_is_already_your_friend);
								startActivity(new Intent(getActivity(), AlertDialog.class).putExtra("msg", strin));
								return;
							}

						} else {
							Bundle bundle = new Bundle();
							bundle.putString("m_account", company_account);
							startActivity(CheckingAty.class, bundle);
						}
					
						
					}
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
		
		// The views are looked up after show(), because the dialog builds its content when first
		// shown.
		tv_title = (TextView) dialog.findViewById(com.milatec.frame.ui.R.id.tv_title);
		tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_quxiao = (Button) dialog.findViewById(R.id.btn_quxiao);	
		
		if (Isadd) {
			tv_content.setText("邀约成功，加个好友呗！");
			btn_quxiao.setText("拒绝");
			btn_ok.setText("加为好友");
		} else {
			tv_content.setText("你要确定邀约吗？");
			btn_quxiao.setText("拒绝");
			btn_ok.setText("确定");		
		}	
		// Resetting here means the next dialog shows the confirm labels unless a "makeSure" reply
		// sets the flag again first.
		Isadd=false;
	}
	
	
	/**
	 * Rows are read straight from the fragment's list field, so any replacement of that field
	 * shows up on the next notify or setAdapter.
	 */
	private class Myadapter extends BaseAdapter{

		private ViewHolder viewHolder;
		/**
		 * Shared by all rows. It keeps the label of the last matched status, so a row with an
		 * unlisted status code sees the previous row's value.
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
			@ViewInject(R.id.item_part_lay_bottom) 
			public LinearLayout item_part_lay_bottom;
			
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
		public View getView(final int position, View contentView, ViewGroup parent) {

			// Declared final so the row's data stays reachable from the listeners created below.
			final Map<String, String> map = list.get(position);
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
			
			
			 // mutate() gives this view its own drawable state, so tinting one row's badge does
			 // not recolor other views that share the same background resource.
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
			// The first and last "time" entries are joined with no separator. For entries "a" and
			// "b" this shows "ab", and a single entry shows its time twice. job_time must hold at
			// least one entry.
			viewHolder.item_part_tv_time.setText(listarr.get(0).get("time")+listarr.get(listarr.size()-1).get("time"));
			// The bottom layout is hidden before the status check, so the status branch below
			// hides it again only for "待上岗".
			viewHolder.item_part_lay_bottom.setVisibility(View.GONE);
			if (map.get("status").equals("7")) {
				viewHolder.item_part_tv_static.setText("待结算");
				status="待结算";
			} else if(map.get("status").equals("1")||map.get("status").equals("2")) {
				viewHolder.item_part_tv_static.setText("待录取");
				status="待录取";
			}else if(map.get("status").equals("3")) {
				status="待上岗";
				viewHolder.item_part_tv_static.setText("待上岗");
			}else if(map.get("status").equals("8")) {
				viewHolder.item_part_tv_static.setText("待评价");
				status="待评价";
			}
			//根据状态判断按钮显隐
			if (status.equals("待上岗")) {
				viewHolder.item_part_lay_bottom.setVisibility(View.GONE);
			}			
			// A fresh listener is set on each bind because recycled views would otherwise keep a
			// listener holding an older row's position.
			viewHolder.item_part_btn_right.setOnClickListener(new View.OnClickListener() {													
				@Override
				public void onClick(View v) {
					ShowmyDialog("确认邀约",position);
				}
			});
			viewHolder.item_part_btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is recorded before the request goes out. The "cancel" reply then
					// removes this row.
					remove_position=position;
					showProgressDialog();
					partTime.cancel(list.get(position).get("sign_id"), "2", GuardFgt.this);
				}
			});
			return contentView;
		}

		
	}

}
