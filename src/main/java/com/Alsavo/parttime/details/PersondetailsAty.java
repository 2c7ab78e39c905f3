/*
 * Shows another member's profile, fetched by PartTime.memberInfo for the m_head_id extra, and
 * offers to add that member as a chat contact. initialized reads the extras and requestData starts
 * the request. onComplete then fills the avatar, name, sex icon, age, height, school, intention
 * tags and introduction, and stores m_account and m_certify for later use. The add-friend button
 * opens a confirm dialog. Its OK path checks the chat SDK's contact list and blacklist, then the
 * user's own account, and only then opens CheckingAty with m_account.
 */
package com.Alsavo.parttime.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.RoundedImageView;

import com.Alsavo.parttime.http.PartTime;
import com.Alsavo.parttime.mine.CheckingAty;
import com.Alsavo.parttime.mydialog.Mydialog;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tianxund.widget.LineBreakLayout;
import com.milatec.frame.config.Settings;
import com.milatec.frame.image.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class PersondetailsAty extends BaseAty {
	@ViewInject(R.id.person_tv_name)
	public TextView person_tv_name;// 昵称
	@ViewInject(R.id.person_tv_age)
	public TextView person_tv_age;// 年龄
	@ViewInject(R.id.person_linebreaklayout)
	public LineBreakLayout person_linebreaklayout;// 意向
	@ViewInject(R.id.person_tv_school)
	public TextView person_tv_school;// 学校
	@ViewInject(R.id.person_tv_m_introduce)
	public TextView person_tv_m_introduce;// 描述
	@ViewInject(R.id.person_tv_m_height)
	public TextView person_tv_m_height;//身高
	
	@ViewInject(R.id.person_roudimg_heard)
	public RoundedImageView person_roudimg_heard;// 头像
	@ViewInject(R.id.person_img_m_sex)
	public ImageView person_img_m_sex;// 性别
	
	
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;
	@ViewInject(R.id.persondetails_tv_addfriend)
	public TextView persondetails_tv_addfriend;
	@ViewInject(R.id.persondetails_ray)
	public RelativeLayout persondetails_ray;
	

	private PartTime partTime;
	private String m_head_id;
	private ImageLoader imageLoader;
	private TextView tv1;
	private Mydialog dialog;
	private TextView tv_title;
	private TextView tv_content;
	private Button btn_ok;
	private Button btn_quxiao;
	/**
	 * Comes from the friend intent extra, defaulting to false; when true, the add-friend entry is
	 * hidden.
	 */
	private boolean friend;
	private String m_account;
	private String m_certify;
	private ImageView purpose_img_v;
	private ArrayList<Map<String, String>> m_purpose;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText("详细资料");
		aty_title_img_right.setVisibility(View.GONE);
		// The header area is sized to the full display width and half that as height; a width of
		// 1080 px gives 1080 by 540.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Settings.displayWidth,Settings.displayWidth/2);
		persondetails_ray.setLayoutParams(params);
	
		if(friend){
			persondetails_tv_addfriend.setVisibility(View.GONE);
			
		}else{
			persondetails_tv_addfriend.setVisibility(View.VISIBLE);
		
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_persondetails;
	}

	@Override
	protected void initialized() {
		partTime = new PartTime();
		m_head_id = getIntent().getExtras().getString("m_head_id");
		friend = getIntent().getExtras().getBoolean("friend", false);
		imageLoader = new ImageLoader(this);
	}

	
	
	@Override
	protected void requestData() {
		showProgressContent();
		partTime.memberInfo(m_head_id, this);
	}

	@Override
	@OnClick(R.id.persondetails_tv_addfriend)
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.persondetails_tv_addfriend:
			ShowmyDialog();
			break;
		}

	}
	
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if (requestUrl.contains("memberInfo")) {
			Map<String, String> data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
			imageLoader.disPlay(person_roudimg_heard, data.get("m_head_pic"));

			person_tv_name.setText(data.get("m_nickname"));
			
			// Sex code 1 gets the male icon; any other value, including an empty one, gets the
			// female icon.
			if (data.get("m_sex").equals("1")) {
				person_img_m_sex.setImageResource(R.drawable.man_details);

			} else {
				person_img_m_sex.setImageResource(R.drawable.woman_details);
			}
			// Units are appended to the raw strings, so a missing value shows as null followed by
			// the unit.
			person_tv_age.setText(data.get("age") + "岁");
			person_tv_m_height.setText(data.get("m_height")+"cm");
			person_tv_school.setText(data.get("school"));
			
			
			// m_certify must be set before switchSearchKey runs, because it decides whether the
			// first tag carries the certification mark.
			m_certify = data.get("m_certify");
			// An empty m_purpose string skips the tag row entirely and leaves any tags from an
			// earlier load in place.
			if(!data.get("m_purpose").equals("")){
				
			m_purpose = JSONUtils.parseKeyAndValueToMapList(data.get("m_purpose"));
			
			switchSearchKey(person_linebreaklayout,m_purpose);}
			
			 person_tv_m_introduce.setText(data.get("m_introduce"));
			 // The chat account used by the add-friend dialog; it stays null until this reply
			 // arrives.
			 m_account = data.get("m_account");

		}
		
	}
	
	public void ShowmyDialog() {
		
		dialog = new Mydialog(this, com.milatec.frame.ui.R.style.dialog, new Mydialog.LeaveMyDialogListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_quxiao:
					dialog.dismiss();
					break;
				case R.id.btn_ok:
					// The dialog closes before any check, so each outcome below replaces it with a
					// message or a new screen.
					dialog.dismiss();
					// An existing contact gets a message instead of a request: the blacklist
					// message if the account is blacklisted, otherwise the already-friend string.
					if (((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().containsKey(m_account)) {
						// 这几个是环信添加好友功能

						if (EMContactManager.getInstance().getBlackListUsernames().contains(m_account)) {
							startActivity(new Intent(PersondetailsAty.this, AlertDialog.class).putExtra(
									"msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
							return;
						}
						String strin = getString(R.string.This_user_is_already_your_friend);
						startActivity(new Intent(PersondetailsAty.this, AlertDialog.class).putExtra("msg",
								strin));
						return;
					}
					
					  // Adding one's own account is refused, but only after the contact check has
					  // passed.
					  if (application.getUserInfo().get("m_account").equals(m_account)) {
							showTips(R.drawable.error, "您不能添加自己为好友哦~");
							return;
						}

					// Only an account that passed both checks reaches CheckingAty, which receives
					// it as m_account.
					Bundle bundle = new Bundle();
					bundle.putString("m_account", m_account);
					startActivity(CheckingAty.class, bundle);

					break;
				}

			}
		});
		dialog.show();
		tv_title = (TextView) dialog.findViewById(com.milatec.frame.ui.R.id.tv_title);
		tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_quxiao = (Button) dialog.findViewById(R.id.btn_quxiao);
		
		tv_content.setText("你确定要加为好友吗");
		btn_quxiao.setText("取消");
		btn_ok.setText("确定");
		
	}
	
	// 显示求职意向，已认证时第一项带标记
		private void switchSearchKey(LineBreakLayout searchkey_layout,
				ArrayList<Map<String, String>> data) {

			// Clears the old tags, then inflates one purpose item per entry. With m_certify set to
			// 1 and three entries, only the first shows the mark; with any other value, none do.
			searchkey_layout.removeAllViews();

			LayoutInflater inflate = (LayoutInflater) PersondetailsAty.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for (int i = 0; i < data.size(); i++) {

				RelativeLayout search_map = (RelativeLayout) inflate.inflate(
						R.layout.purpose, null);
				
				tv1 = (TextView) search_map
						.findViewById(R.id.purpose_tv_style);
				purpose_img_v = (ImageView) search_map.findViewById(R.id.purpose_img_v);
				
				if(m_certify.equals("1")){
					if(i==0){
						purpose_img_v.setVisibility(View.VISIBLE);						
					}else{
						purpose_img_v.setVisibility(View.GONE);	
					}
				}else{
					purpose_img_v.setVisibility(View.GONE);	
				}
						
				// The whole entry map is kept as the tag, while the label shows its type_name.
				tv1.setTag(data.get(i));
				tv1.setText(data.get(i).get("type_name"));
				searchkey_layout.addView(search_map);

			}

		}
	

}
