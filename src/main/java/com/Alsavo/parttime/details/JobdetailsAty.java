/*
 * Android screen that shows one part-time job's details and lets the member enroll, collect the
 * job, follow its company or call its contact. initialized reads the member id and the job id, and
 * requestData asks News for the details. Every server reply comes back through onComplete, which
 * tells the requests apart by a substring of the URL. The "newsInfo" reply fills the views and the
 * state fields that later clicks read. Enrolling is a chain of calls: enroll returns the dates
 * offered, a JobTimeDialog shows them, that dialog calls GetList with the chosen dates, and
 * GetList sends signUp.
 */
package com.Alsavo.parttime.details;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.Tool.PostList;
import com.Alsavo.parttime.Tool.SelectTime;
import com.Alsavo.parttime.Tool.SetMyTextColors;
import com.Alsavo.parttime.http.News;
import com.Alsavo.parttime.mine.PersonalAty;
import com.Alsavo.parttime.mydialog.JobTimeDialog;
import com.Alsavo.parttime.mydialog.Mydialog;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.Code_Share;
import com.Alsavo.parttime.ui.R;
import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.DateTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements PostList so that the JobTimeDialog built in ShowTimeDialog can hand the chosen dates
 * back to GetList.
 */
public class JobdetailsAty extends BaseAty implements PostList {

	@ViewInject(R.id.aty_title_img_right)public ImageView aty_title_img_right;
	@ViewInject(R.id.aty_title_tv_center)public TextView aty_title_tv_center;
	@ViewInject(R.id.jobdetails_tv_redmoney)public TextView jobdetails_tv_redmoney;
	@ViewInject(R.id.jobdetails_tv_style)public TextView jobdetails_tv_style;
	@ViewInject(R.id.jobdetails_tv_month)public TextView jobdetails_tv_month;
	@ViewInject(R.id.jobdetails_tv_type_name)public TextView jobdetails_tv_type_name;
	@ViewInject(R.id.jobdetails_tv_money)public TextView jobdetails_tv_money;
	@ViewInject(R.id.jobdetails_tv_unit_name)public TextView jobdetails_tv_unit_name;
	@ViewInject(R.id.jobdetails_tv_real_count)public TextView jobdetails_tv_real_count;
	@ViewInject(R.id.jobdetails_tv_count)public TextView jobdetails_tv_count;
	@ViewInject(R.id.jobdetails_tv_jobtime)public TextView jobdetails_tv_jobtime;
	@ViewInject(R.id.jobdetails_tv_starttime)public TextView jobdetails_tv_starttime;
	@ViewInject(R.id.jobdetails_tv_meet_time)public TextView jobdetails_tv_meet_time;
	@ViewInject(R.id.jobdetails_tv_address)public TextView jobdetails_tv_address;
	@ViewInject(R.id.jobdetails_tv_requirement)public TextView jobdetails_tv_requirement;
	@ViewInject(R.id.jobdetails_tv_company_name)public TextView jobdetails_tv_company_name;
	@ViewInject(R.id.jobdetails_tv_work)public TextView jobdetails_tv_work;
	@ViewInject(R.id.jobdetails_laystar)public LinearLayout jobdetails_laystar;
	@ViewInject(R.id.jobdetails_tv_starnumber)public TextView jobdetails_tv_starnumber;
	@ViewInject(R.id.jobdetails_tv_collect)public TextView jobdetails_tv_collect;
	@ViewInject(R.id.jobdetalis_tv_attention)public TextView jobdetalis_tv_attention;
	
	
	/**
	 * memberInfo, contact_person and the fields on the lines below are null until the "newsInfo"
	 * reply arrives, so the click handlers that read them rely on that reply being handled first.
	 */
	private String r_id,m_id,now_time,index_time,memberInfo,contact_person;
	private News news;
	private Map<String, String> data;
	private Mydialog dialog;
	private boolean Isok = false;//判断是否报名成功
	/**
	 * Iscollect and Isattention record which addCollect request is in flight, so onComplete flips
	 * only the matching state.
	 */
	private boolean Iscollect = false;
	private boolean Isattention = false;
	/**
	 * Stays true unless GetList meets a chosen date that is not after today.
	 */
	private boolean Isfuture = true;
	private JobTimeDialog jobtimedialog;
	private Button btn_ok;
	private TextView tv_title, tv_content;
	private ArrayList<Map<String, String>> list;
	private Drawable attention;
	private Drawable unattention;
	public String PhoneNumber;
	/**
	 * coll_r is "1" when the job is collected, coll_c is "1" when the company is followed, and
	 * sign is "1" once the member has signed up.
	 */
	private String coll_r, coll_c ,company_id ,sign ;
	/**
	 * sex is the job's requirement, where "0" means any, and m_sex is the member's own value. Both
	 * start empty so the comparison in onClick has something to test before the details load.
	 */
	private String sex = "";
	private String m_sex = "";
	private GradientDrawable background;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText("职位详情");
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_jobdetails;
	}

	@Override
	protected void initialized() {
		news = new News();
		m_id = application.getUserInfo().get("m_id");
		System.out.println("m_id"+m_id);
		
		
		// The job id must arrive as the "r_id" extra of the starting intent.
		r_id=getIntent().getExtras().getString("r_id");
		
		// The bounds are set by hand because setCompoundDrawables, unlike the IntrinsicBounds
		// variant, draws nothing for a drawable whose bounds are empty.
		attention = getResources().getDrawable(R.drawable.attention);
        attention.setBounds(0,0,attention.getMinimumWidth(),attention.getMinimumHeight());
        unattention = getResources().getDrawable(R.drawable.detail_collect);
        unattention.setBounds(0,0,unattention.getMinimumWidth(),unattention.getMinimumHeight());
        
        
		// GetList strips the dashes from today's date and compares it numerically with each chosen
		// date.
		now_time = DateTool.getStringDateShort();
	}

	@Override
	protected void requestData() {
		showProgressContent();
		// The reply is handled in onComplete under the "newsInfo" branch.
		news.newsInfo(r_id,m_id,this);
		
	}

	@Override
	@OnClick({R.id.jobdetails_fbtn_apply,R.id.job_tv_phone,R.id.jobdetails_tv_collect,R.id.jobdetalis_tv_attention,R.id.jobdetails_lay_company,R.id.aty_title_img_right})
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.jobdetails_lay_company:
			Bundle bundle = new Bundle();
			bundle.putString("company_id", company_id);
			startActivity(CompanyAty.class, bundle);
			break;
		case R.id.jobdetalis_tv_attention:
			showProgressDialog();
			// The flag is set before the request so the "addCollect" branch of onComplete knows to
			// toggle coll_c. Type "2" carries the company id.
			Isattention = true ;
			news.addCollect(m_id, "2", company_id, "",this);
			break;
		case R.id.jobdetails_tv_collect:
			showProgressDialog();
			Iscollect = true ;
			// Type "1" carries the job id instead of the company id.
			news.addCollect(m_id, "1", "", r_id,this);
			break;
		case R.id.job_tv_phone:
			ShowmyDialog();
			break;
		case R.id.jobdetails_fbtn_apply:
			// Enrolling needs memberInfo "0"; any other value opens the prompt to complete the
			// profile. A job whose sex is "0" skips the sex check. Otherwise both values must be
			// non-empty and equal, so sex "2" with m_sex "1" is refused. An already signed-up
			// member (sign "1") only sees a tip. Otherwise the enroll request goes out, and its
			// reply opens the date dialog.
			if(memberInfo.equals("0")){
				if(sex.equals("0")){
					if(sign.equals("1")){
						showTips(R.drawable.error, "您已报名！");
					}else{
						showProgressDialog();
						news.enroll(r_id, this);
					}
				}else{
					if(m_sex.equals("") || sex.equals("")){
						showTips(R.drawable.error, "您的性别不符合招聘要求");
					}else{
						if(m_sex.equals(sex)){
							if(sign.equals("1")){
								showTips(R.drawable.error, "您已报名！");
							}else{
								showProgressDialog();
								news.enroll(r_id, this);
							}
						}else{
							showTips(R.drawable.error, "您的性别不符合招聘要求");
						}
					}
				}
			}else{
				ShowWsDialog();
			}
			break;
		case R.id.aty_title_img_right:
			Bundle bundles = new Bundle();
			bundles.putString("code", "");
			startActivity(Code_Share.class, bundles);
			break;
		}
	}
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// The checks below are separate ifs, not else-ifs, so each one tests the URL on its own.
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if(requestUrl.contains("newsInfo")){
			data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
			String type_name = data.get("type_name");
			String color = SetMyTextColors.SetColor(type_name);
			// The settlement label's background must be a GradientDrawable; it is tinted with the
			// colour that SetMyTextColors picks for the type name.
			GradientDrawable drawable = (GradientDrawable) jobdetails_tv_month.getBackground();
			drawable.setColor(Color.parseColor(color));
			jobdetails_tv_style.setText(type_name);
			contact_person = data.get("contact_person");
			// A missing settlement period arrives as the text "null". Only the values 0 to 4 set a
			// label, so any other number leaves the label as it was.
			if(!data.get("settlement_period").equals("null")){
			int period = Integer.parseInt(data.get("settlement_period"));
			switch (period) {
			case 0:
				jobdetails_tv_month.setText("全部");
				break;
			case 1:
				jobdetails_tv_month.setText("日结");
				break;
			case 2:
				jobdetails_tv_month.setText("周结");
				break;
			case 3:
				jobdetails_tv_month.setText("月结");
				break;
			case 4:
				jobdetails_tv_month.setText("完工结算");
				break;
			}
			}
			jobdetails_tv_type_name.setText(data.get("r_name"));
			jobdetails_tv_money.setText(data.get("r_money"));
			jobdetails_tv_unit_name.setText(data.get("unit_name"));
			jobdetails_tv_real_count.setText(data.get("real_count"));
			jobdetails_tv_count.setText(data.get("count"));
			jobdetails_tv_redmoney.setText(data.get("red_money"));
			if(!data.get("job_time").equals("null")){
				// Only the first and last entries are shown, as a range. Three dates A, B and C
				// therefore show "A~C".
				ArrayList<Map<String, String>> time_list = JSONUtils.parseKeyAndValueToMapList(data.get("job_time"));
				jobdetails_tv_jobtime.setText("工作日期："+time_list.get(0).get("time")+"~"+time_list.get(time_list.size()-1).get("time"));
			}else{
				jobdetails_tv_jobtime.setText("工作日期："+"");
			}
			jobdetails_tv_starttime.setText("工作时间："+data.get("start_time")+"-"+data.get("end_time"));
			jobdetails_tv_address.setText(data.get("address"));
			memberInfo = data.get("memberInfo");
			jobdetails_tv_meet_time.setText("集合时间："+data.get("meet_time")+"\n集合地点："+data.get("meet"));
			jobdetails_tv_work.setText(data.get("work"));
			m_sex = data.get("m_sex");
			sex = data.get("sex");
			// "0" shows no restriction, "1" shows male, and any other value shows female.
			if(data.get("sex").equals("0")){
				jobdetails_tv_requirement.setText("性别要求：不限\n"+data.get("requirement"));
			}else if( data.get("sex").equals("1")){
				jobdetails_tv_requirement.setText("性别要求：男\n"+data.get("requirement"));
			}else{
				jobdetails_tv_requirement.setText("性别要求：女\n"+data.get("requirement"));
			}
			company_id = data.get("company_id");
			jobdetails_tv_company_name.setText(data.get("company_name"));
			// One star image is added per point, so "4" adds four images and the text "4分". They
			// are appended to whatever the layout already holds.
			int star_number = Integer.parseInt(data.get("company_star"));
			for(int i = 0 ; i < star_number ; i++ ){
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(3, 0, 3, 0);
				ImageView img=new ImageView(this);
				img.setLayoutParams(layoutParams);
				img.setImageResource(R.drawable.star_evaluate);
				jobdetails_laystar.addView(img);
			}
			jobdetails_tv_starnumber.setText(star_number+"分");
			// The collect state sets the top drawable, and the follow state sets the right
			// drawable.
			coll_r = data.get("coll_r");
			if(coll_r.equals("1")){
				jobdetails_tv_collect.setText("已收藏");
				jobdetails_tv_collect.setCompoundDrawables(null,attention,null,null);
			}else{
				jobdetails_tv_collect.setText("未收藏");
				jobdetails_tv_collect.setCompoundDrawables(null,unattention,null,null);
			}
			coll_c = data.get("coll_c");
			if(coll_c.equals("1")){
				jobdetalis_tv_attention.setText("已关注");
				jobdetalis_tv_attention.setCompoundDrawables(null,null,attention,null);
			}else{
				jobdetalis_tv_attention.setText("未关注");
				jobdetalis_tv_attention.setCompoundDrawables(null,null,unattention,null);
			}
			sign = data.get("sign");
			// sign and the company account are kept for the call dialog.
			PhoneNumber = data.get("company_account");
		}
		if(requestUrl.contains("enroll")){
			// The dates from the enroll reply go to the JobTimeDialog, which later calls back
			// GetList.
			list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
			ShowTimeDialog(list);
		}
		  if(requestUrl.contains("signUp")){
		  showTips(R.drawable.right_writh, "报名成功");
		  // Setting sign locally means later apply taps report an existing sign-up, and the call
		  // dialog now shows and dials the contact.
		  sign = "1";
		  }
		if(requestUrl.contains("addCollect")){
			showTips(R.drawable.right_writh, map.get("message"));
			// The state is flipped locally instead of being fetched again. Both views are then
			// redrawn from coll_r and coll_c, and the flags are cleared so the next reply starts
			// clean.
			if(Isattention){
				if(coll_c.equals("1")){
					coll_c = "0" ;
				}else{
					coll_c = "1";
				}
			}
			if(Iscollect){
				if(coll_r.equals("1")){
					coll_r = "0" ;
				}else{
					coll_r = "1";
				}
			}
			if(coll_r.equals("1")){
				jobdetails_tv_collect.setText("已收藏");
				jobdetails_tv_collect.setCompoundDrawables(null,attention,null,null);
			}else{
				jobdetails_tv_collect.setText("未收藏");
				jobdetails_tv_collect.setCompoundDrawables(null,unattention,null,null);
			}
			if(coll_c.equals("1")){
				jobdetalis_tv_attention.setText("已关注");
				jobdetalis_tv_attention.setCompoundDrawables(null,null,attention,null);
			}else{
				jobdetalis_tv_attention.setText("未关注");
				jobdetalis_tv_attention.setCompoundDrawables(null,null,unattention,null);
			}
			
			Iscollect = false ;
			Isattention = false ;
		}
	}


	/**
	 * Dials the company only when Isok is false and sign is "1". Until the member signs up, the
	 * dialog keeps its default title and content. Isok is cleared at the end so each showing
	 * starts in the plain state.
	 */
	public void ShowmyDialog() {
		dialog = new Mydialog(this,
				com.milatec.frame.ui.R.style.dialog,
				new Mydialog.LeaveMyDialogListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.btn_quxiao:
							dialog.dismiss();
							break;
						case R.id.btn_ok:
							if (!Isok && sign.equals("1")) {
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:"+PhoneNumber.toString()));
								startActivity(intent);
							}
							dialog.dismiss();
							break;
						default:
							break;

						}

					}
				});
		dialog.show();
		tv_title = (TextView) dialog.findViewById(com.milatec.frame.ui.R.id.tv_title);
		tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		if(Isok){
			tv_title.setVisibility(View.GONE);
			tv_content.setText("报名成功，加油哦～");
			tv_content.setTextSize(18f);
			btn_ok.setText("分享一下");
		}else{
			if(sign.equals("1")){
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(contact_person);
				tv_content.setText(PhoneNumber);
			}
		}
		Isok = false ;
	}

	/**
	 * Prompt to complete the profile. Confirming it opens PersonalAty.
	 */
	public void ShowWsDialog() {
		dialog = new Mydialog(this,
				com.milatec.frame.ui.R.style.dialog,
				new Mydialog.LeaveMyDialogListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.btn_quxiao:
							dialog.dismiss();
							break;
						case R.id.btn_ok:
							startActivity(PersonalAty.class, null);
							dialog.dismiss();
							break;
						default:
							break;
							
							
						}

					}
				});
		dialog.show();
		tv_title = (TextView) dialog.findViewById(com.milatec.frame.ui.R.id.tv_title);
		tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_ok.setText("完善资料");
		tv_content.setText("个人资料还需完善哦~");
	}

	/**
	 * Passes this activity as the PostList, so the dialog's chosen dates come back through
	 * GetList. Only the finish icon closes the dialog, and item taps do nothing here.
	 */
	public void ShowTimeDialog(List<Map<String, String>> list) {
		jobtimedialog = new JobTimeDialog(this,
				com.milatec.frame.ui.R.style.dialog,
				new JobTimeDialog.JobListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.jobtime_imgs_finish:
							jobtimedialog.dismiss();
							break;
						

						}
					}

				},
				new JobTimeDialog.ItemListenter() {

					@Override
					public void OnitemListenter(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						
					}
				}, list, this);
		jobtimedialog.show();
	}

	@Override
	public void GetList(List<SelectTime> list) {
		Gson gson = new Gson();
		ArrayList<Map<String, String>> jslist = new ArrayList<Map<String, String>>();
		String nowtime = now_time.replace("-", "");
		for (int i = 0; i < list.size(); i++) {
			index_time = list.get(i).getTime().replace("-", "");
			if(Integer.parseInt(nowtime) >= Integer.parseInt(index_time)){
			Isfuture = false ;
			break;
			}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("job_time", list.get(i).getTime_id());
				jslist.add(map);
			
		}
		System.out.println("报名所选时间----" + list.toString());
		if(Isfuture){
		String json = gson.toJson(jslist);
		System.out.println(json);
		jobtimedialog.dismiss();
		showProgressDialog();
		// The reply comes back under the "signUp" branch of onComplete, which marks the member as
		// signed up.
		news.signUp(m_id, r_id, json, this);
		}else{
			showTips(R.drawable.error, "不能选择过去时间哦~");
			// Isfuture is a field, so it must be reset here or every later attempt would be refused
			// too.
			Isfuture = true ;
		}
	
		
	}
}
