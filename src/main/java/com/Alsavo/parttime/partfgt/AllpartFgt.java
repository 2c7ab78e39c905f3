/*
 * Shows the signed-in user's part-time job sign-ups in a pull-to-refresh list and lets them act on
 * each row by its status code. Rows come from jobList, which is requested when the fragment
 * becomes visible, on pull, after a detail or evaluation screen returns, and after dialog actions.
 * Each network reply arrives in onComplete, which branches on a substring of the request URL and
 * then ends the refresh animation. Row buttons start cancel, remind or makeSure requests, or open
 * a dialog. The fields remove_position, sure_position, Isadd and Isshow carry the chosen row and
 * dialog mode from a click to the later reply.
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
import com.Alsavo.parttime.mine.ElAty;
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

/**
 * 全部
 */
public class AllpartFgt extends BaseFragment
{
	/**
	 * Injected from the layout, so it is usable only after the view is bound, which
	 * onActivityCreated relies on.
	 */
	@ViewInject(R.id.mypart_pulllv)
	public PullToRefreshListView mypart_pulllv;

	private Myadapter adapter;
	/**
	 * Request codes for the detail and evaluation screens; onActivityResult reloads the list for
	 * either, whatever the result code.
	 */
	private static final int ALLPART = 292;
	private static final int EL = 325;
	private PartTime partTime;
	/**
	 * Index in list that a cancel reply removes; set by the left button just before
	 * partTime.cancel is sent.
	 */
	private int remove_position;
	private int sure_position;// the row whose invitation is being confirmed
	private ArrayList<Map<String, String>> list;// 控件的数据
	private String m_id;
	private Mydialog dialog;
	private TextView tv_title, tv_content;
	private Button btn_ok, btn_quxiao;
	/**
	 * Isadd picks the "add friend" wording for the next ShowmyDialog and is cleared when that call
	 * ends; Isshow marks that a dialog was built, so onError only dismisses one that exists.
	 */
	private boolean Isadd = false, Isshow = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mypart_pulllv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position is treated as one past the row's index in list, so one is
				// subtracted before looking up sign_id.
				final String sign_id = list.get(arg2 - 1).get("sign_id");
				Intent i_partdetails = new Intent(getActivity(),PartdetailsAty.class);
				    i_partdetails.putExtra("sign_id", sign_id);
				startActivityForResult(i_partdetails, ALLPART);
			}
		});
		
		mypart_pulllv
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				partTime.jobList(m_id, "0", AllpartFgt.this);// 刷新的二级兼职列表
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
		partTime=new PartTime();
		// m_id is read once here and used by every jobList request; "0" is always passed as the
		// second argument.
		m_id=application.getUserInfo().get("m_id");
		list=new ArrayList<>();
	}

	@Override
	protected void requestData() {
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Reloads on every switch to visible, so the list reflects changes made on other tabs.
			partTime.jobList(m_id, "0", AllpartFgt.this);// 刷新的二级兼职列表
		}
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if (requestUrl.contains("jobList")) {
			// Replaces list with a new parsed list, and the adapter is attached again each time,
			// so a failed first load that hid the list is shown again.
			list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
			mypart_pulllv.setVisibility(View.VISIBLE);
			mypart_pulllv.setAdapter(adapter);
		}
		// These checks are separate ifs, not else-ifs, so a URL containing several of the
		// substrings triggers each matching branch.
		if (requestUrl.contains("cancel")) {
			// Removes the row locally instead of reloading; this depends on remove_position still
			// pointing at the cancelled row.
			list.remove(remove_position);
			adapter.notifyDataSetChanged();
			showTips(R.drawable.right_writh, map.get("message"));
		}
		if (requestUrl.contains("makeSure")) {
			// Isadd must be set before ShowmyDialog so the new dialog uses the add-friend wording,
			// and the confirm dialog is dismissed first so both are not open at once.
			Isadd = true;
			dialog.dismiss();
			ShowmyDialog("加为好友",sure_position);
		}
		if (requestUrl.contains("remind")) {
			showTips(R.drawable.right_writh, map.get("message"));
		}
		// Runs for every reply, so the pull indicator stops whichever request finished.
		mypart_pulllv.onRefreshComplete();
	}
	
	@Override
	public void onError(Map<String, String> error) {
		if (Isshow) {
			dialog.dismiss();
		}
		// The list is hidden only when nothing was loaded before; an error during a later refresh
		// keeps the old rows visible.
		if (list.isEmpty()) {
			mypart_pulllv.setVisibility(View.GONE);
		}
		showTips(R.drawable.error, error.get("message"));
		removeProgressContent();
		removeProgressDialog();
		mypart_pulllv.onRefreshComplete();
		// Cleared so a later error does not dismiss the already-dismissed dialog again.
		Isshow = false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ALLPART:
			showProgressContent();
			partTime.jobList(m_id, "0", AllpartFgt.this);// 刷新的二级兼职列表
			break;
		case EL:
			showProgressContent();
			partTime.jobList(m_id, "0", AllpartFgt.this);// 刷新的二级兼职列表
			break;
		}
	}
	
	
	/**
	 * Binds each map in list to an item_part row, reusing recycled views through ViewHolder, and
	 * wires the row buttons to act on that row's index.
	 */
	private class Myadapter extends BaseAdapter
	{
		// kept across getView calls
		private String status;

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
		public View getView(final int position, View contentView, ViewGroup arg2) {
			final ViewHolder viewHolder;
			final Map<String, String> map = list.get(position);
			if (null == contentView) {
				contentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_part,
						null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, contentView);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			String type_name=map.get("type_name");
			String color=SetMyTextColors.SetColor(type_name);
			viewHolder.item_part_tv_stye.setText(type_name);
			
			// mutate() gives this row its own drawable state, so setting the colour does not
			// recolour other views that share the same background resource.
			GradientDrawable drawable = (GradientDrawable) viewHolder.item_part_tv_month.getBackground().mutate();
			drawable.setColor(Color.parseColor(color));
			
			// Codes 0 to 4 map to labels; any other value leaves the text that a recycled view
			// already had.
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
			}
			viewHolder.item_part_tv_r_name.setText(map.get("r_name"));
			viewHolder.item_part_tv_real_count.setText(map.get("real_count"));
			viewHolder.item_part_tv_count.setText(map.get("count"));
			ArrayList<Map<String,String>> time=JSONUtils.parseKeyAndValueToMapList(map.get("job_time"));
			// Shows the first and last job_time entries joined with no separator; with a single
			// entry that one time appears twice.
			viewHolder.item_part_tv_time.setText(time.get(0).get("time")+time.get(time.size()-1).get("time"));
			// Status codes map to labels: 7 待结算, 1 or 2 待录取, 3 待上岗, 8 待评价.
			if (map.get("status").equals("7")) {
				viewHolder.item_part_tv_static.setText("待结算");
				status="待结算";
			}else if (map.get("status").equals("1")||map.get("status").equals("2")) {
				viewHolder.item_part_tv_static.setText("待录取");
				status="待录取";
			}else if (map.get("status").equals("3")) {
				viewHolder.item_part_tv_static.setText("待上岗");
				status="待上岗";
			}else if (map.get("status").equals("8")) {
				viewHolder.item_part_tv_static.setText("待评价");
				status="待评价";
			}
			// The bottom bar and left button are made visible again on every bind because a
			// recycled view may have had them hidden by an earlier row.
			viewHolder.item_part_lay_bottom.setVisibility(View.VISIBLE);
			viewHolder.item_part_btn_left.setVisibility(View.VISIBLE);
			if (status!=null) {
				// Status 1 offers cancel and remind; status 2 offers reject and confirm for an
				// invitation; 3 and 7 hide the bar; 8 keeps only an evaluate button.
				if (status.equals("待录取")) {
					if (map.get("status").equals("1")) {
						viewHolder.item_part_btn_left.setText("取消报名");
						viewHolder.item_part_btn_right.setText("提醒商家");
					}else if (map.get("status").equals("2")) {
						viewHolder.item_part_btn_left.setText("拒绝邀约");
						viewHolder.item_part_btn_right.setText("确认邀约");
					}
				}else if (status.equals("待上岗")) {
					viewHolder.item_part_lay_bottom.setVisibility(View.GONE);
				}else if (status.equals("待结算")) {
					viewHolder.item_part_lay_bottom.setVisibility(View.GONE);
				}else if (status.equals("待评价")) {
					viewHolder.item_part_btn_left.setVisibility(View.GONE);
					viewHolder.item_part_btn_right.setText("评价");
				}
			}
			// Listeners are set again on every bind, so they capture this call's position and
			// replace those left by the view's previous row.
			viewHolder.item_part_btn_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The row's status code picks the action its label names: 1 提醒商家, 2 确认邀约, 8 评价.
					if (list.get(position).get("status").equals("1")) {
						showProgressDialog();
						partTime.remind(list.get(position).get("sign_id"), AllpartFgt.this);
					}else if (list.get(position).get("status").equals("2")) {
						ShowmyDialog("确认邀约", position);
					}else if (list.get(position).get("status").equals("8")) {
						Intent intent=new Intent(getActivity(), ElAty.class);
						intent.putExtra("sign_id",list.get(position).get("sign_id"));
						startActivityForResult(intent, EL);
					}
				}
			});
			viewHolder.item_part_btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Both choices call cancel on the same sign_id, with type "1" for withdrawing
					// a sign-up and "2" for rejecting an invitation; the reply removes the row at
					// remove_position.
					if (list.get(position).get("status").equals("1")) {// 取消报名
						remove_position=position;
						showProgressDialog();
						partTime.cancel(list.get(position).get("sign_id"), "1", AllpartFgt.this);
					}else if (list.get(position).get("status").equals("2")) {// 拒绝邀约
						remove_position=position;
						showProgressDialog();
						partTime.cancel(list.get(position).get("sign_id"), "2", AllpartFgt.this);
					}
				}
			});
			return contentView;
		}

		private class ViewHolder {
			@ViewInject(R.id.item_part_tv_month)
			public TextView item_part_tv_month;

			@ViewInject(R.id.item_part_tv_stye)
			public TextView item_part_tv_stye;

			@ViewInject(R.id.item_part_tv_r_name)
			public TextView item_part_tv_r_name;

			@ViewInject(R.id.item_part_tv_real_count)
			public TextView item_part_tv_real_count;

			@ViewInject(R.id.item_part_tv_count)
			public TextView item_part_tv_count;

			@ViewInject(R.id.item_part_tv_time)
			public TextView item_part_tv_time;

			@ViewInject(R.id.item_part_tv_static)
			public TextView item_part_tv_static;

			@ViewInject(R.id.item_part_btn_left)
			public Button item_part_btn_left;

			@ViewInject(R.id.item_part_btn_right)
			public Button item_part_btn_right;
			
			@ViewInject(R.id.item_part_lay_bottom)
			public LinearLayout item_part_lay_bottom;
		}
	}
	
	
	/**
	 * Builds and shows a two-button dialog whose OK action depends on text: "确认邀约" sends makeSure
	 * for the row at index, and "加为好友" reloads the list and then checks the chat SDK's contact
	 * list and blacklist for the row's company_account. If the account is already a contact, an
	 * alert is shown, with a different message when it is blacklisted; otherwise CheckingAty opens
	 * with that account. Cancel only closes the dialog, and it also reloads the list in add-friend
	 * mode. The wording comes from Isadd, which is reset at the end so the next dialog defaults to
	 * the confirm text.
	 */
	public void ShowmyDialog(final String text, final int index) {
		Isshow = true;
		dialog = new Mydialog(getActivity(), com.milatec.frame.ui.R.style.dialog,
				new Mydialog.LeaveMyDialogListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.btn_ok:
							if (text.equals("确认邀约")) {
								sure_position = index;
								showProgressDialog();
								// sure_position is stored so the makeSure reply can reopen this
								// dialog for the same row in add-friend mode.
								partTime.makeSure(list.get(index).get("sign_id"), AllpartFgt.this);
								break;
							} else if (text.equals("加为好友")) {
								Isadd = false;
								dialog.dismiss();
								partTime.jobList(m_id, "0", AllpartFgt.this);// 邀约已确认: 刷新列表
								// The account is read from the row at index in list at this point.
								String m_account = list.get(index).get("company_account");
								if (((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList()
										.containsKey(m_account)) { // 如果是好友，不跳转
									if (EMContactManager.getInstance().getBlackListUsernames()
											.contains(m_account)) {
										startActivity(new Intent(getActivity(), AlertDialog.class)
												.putExtra("msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
										return;
									}
									String strin = getString(R.string.This_user_is_already_your_friend);
									startActivity(new Intent(getActivity(), AlertDialog.class).putExtra("msg", strin));
									return;
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("m_account", m_account);
									startActivity(CheckingAty.class,bundle);
								}
							}
							break;
						case R.id.btn_quxiao:
							dialog.dismiss();
							if (text.equals("加为好友")) {
								showProgressDialog();
								partTime.jobList(m_id,"0", AllpartFgt.this);// 刷新的二级兼职列表
							}
							break;
						}
					}
				});
		dialog.show();
		// The dialog's views are looked up only after show(), and these fields are refreshed each
		// time a new dialog is built.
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
		Isadd = false;
	}
}
