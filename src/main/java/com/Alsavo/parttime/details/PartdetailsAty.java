/*
 * Shows one part-time job signup, identified by the sign_id extra, and lets the user act on it
 * according to its stage. requestData asks PartTime.jobInfo for the details, and onComplete
 * handles every reply by checking the request URL. The jobInfo reply sets the status label, the
 * button labels and hints, the company fields and up to five applicant avatars. The cancel,
 * makeSure and remind replies show the server message, return RESULT_OK and close the screen.
 * onClick picks the request to send by reading the button labels that onComplete wrote, so both
 * methods must use exactly the same strings.
 */
package com.Alsavo.parttime.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.RoundedImageView;

import com.Alsavo.parttime.http.PartTime;
import com.Alsavo.parttime.mine.ElAty;
import com.Alsavo.parttime.mine.SignupAty;
import com.Alsavo.parttime.mydialog.Mydialog;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class PartdetailsAty extends BaseAty {

	@ViewInject(R.id.partdetails_tv_status)
	public TextView partdetails_tv_status;// 状态
	@ViewInject(R.id.partdetails_tv_company)
	public TextView partdetails_tv_company;// 公司名称
	@ViewInject(R.id.partdetails_tv_phone)
	public TextView partdetails_tv_phone;// 公司号码
	@ViewInject(R.id.partdetails_tv_parttime)
	public TextView partdetails_tv_parttime;// 工作名称
	@ViewInject(R.id.partdetails_tv_time)
	public TextView partdetails_tv_time;// 时间
	@ViewInject(R.id.partdetails_tv_address)
	public TextView partdetails_tv_address;// 地点

	@ViewInject(R.id.partdetails_lay_btn)
	public LinearLayout partdetails_lay_btn;// 布局
	@ViewInject(R.id.partdetails_lay_bottom)
	public LinearLayout partdetails_lay_bottom;// 布局
	@ViewInject(R.id.partdetails_lay_heardimg)
	public LinearLayout partdetails_lay_heardimg;// 布局
	@ViewInject(R.id.partdetails_tv_toast)
	public TextView partdetails_tv_toast;// 显示提醒
	
	@ViewInject(R.id.partdetails_btn_dismiss)
	public Button partdetails_btn_dismiss;// 按钮
	@ViewInject(R.id.partdetails_btn_ok)
	public Button partdetails_btn_ok;// 按钮
 
	
	private ImageLoader imageLoader;

	private PartTime partTime;
	private Bundle bundle;
	private ArrayList<Map<String, String>> pic;

	private String sign_id;
	/**
	 * Request code for the evaluation screen; onActivityResult matches on it to mark the job as
	 * evaluated.
	 */
	private static final int EL = 325;
	private String r_id; // 职位
	/**
	 * Holds the stage label derived from the status code, and onComplete reads it back to choose
	 * buttons and hints. Any code other than 1, 2, 3, 7 or 8 leaves it as it was.
	 */
	private String i_status;
	@ViewInject(R.id.aty_title_tv_center)
	public TextView aty_title_tv_center;
	@ViewInject(R.id.aty_title_img_right)
	public ImageView aty_title_img_right;
	private String company_id;
	private ArrayList<String> list;
	private Mydialog dialog;
	private TextView tv_title;
	private TextView tv_content;
	private Button btn_ok;
	private Button btn_quxiao;
	/**
	 * Company phone number from the jobInfo reply; the call dialog shows and dials it, so it is
	 * null until the details have loaded.
	 */
	private String company_account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText("兼职详情");
		aty_title_img_right.setVisibility(View.GONE);

	}
	

	// 将dp转换为与之相等的px
	private int dp2px(int dp) {
		// Scales by screen density and truncates the result; at density 2.0, 50 dp becomes 100 px,
		// and at 1.5 it becomes 75 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
				.getDisplayMetrics());
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.aty_partdetails;
	}

	@Override
	protected void initialized() {
		// One bundle is reused to launch both ElAty and SignupAty, so keys put for one launch stay
		// in it for the next; SignupAty may receive sign_id too.
		bundle = new Bundle();
		// sign_id is required, because every request this screen sends is keyed by it.
		sign_id = getIntent().getExtras().getString("sign_id");
		partTime = new PartTime();
		imageLoader = new ImageLoader(this);
	}

	
	@Override
	protected void requestData() {
	
		showProgressContent();
		partTime.jobInfo(sign_id, this);

	}

	@Override
	@OnClick({ R.id.partdetails_btn_dismiss, R.id.partdetails_btn_ok,
			R.id.partdetails_lay_company,R.id.partdetails_btn_phone,R.id.partdetails_tv_allperson })
	public void onClick(View v) {
	
		super.onClick(v);
		switch (v.getId()) {
		case R.id.partdetails_btn_dismiss:
			String btn_dismiss = partdetails_btn_dismiss.getText().toString();
			// The label set by onComplete selects the cancel type: 1 withdraws an application and
			// 2 declines an invitation. Any other label sends nothing.
			if (btn_dismiss.equals("取消报名")) {
				showProgressDialog();
				partTime.cancel(sign_id, "1", this);
			} else if (btn_dismiss.equals("拒绝邀约")) {
				showProgressDialog();
				partTime.cancel(sign_id, "2", this);
			}
			break;
		case R.id.partdetails_btn_ok:
			String btn_ok = partdetails_btn_ok.getText().toString();
			if (btn_ok.equals("提醒商家")) {
				showProgressDialog();
				partTime.remind(sign_id, this);
			} else if (btn_ok.equals("确认邀约")) {
				showProgressDialog();
				partTime.makeSure(sign_id, this);
			} else if (btn_ok.equals("待评价")) {
				bundle.putString("sign_id", sign_id);
				startActivityForResult(ElAty.class, bundle, EL);
			}
			break;
		case R.id.partdetails_lay_company:// 公司信息
			Bundle bundle2 = new Bundle();
			// company_id is filled by the jobInfo reply and is null before it arrives.
			bundle2.putString("company_id", company_id);
			startActivity(CompanyAty.class, bundle2);
			break;
		case R.id.partdetails_btn_phone:// 打电话
			ShowmyDialog();
			break;
		case R.id.partdetails_tv_allperson:// 全部
			bundle.putString("r_id", r_id);
			startActivity(SignupAty.class, bundle);
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		// 详情展示
		if (requestUrl.contains("jobInfo")) {
			// Job fields sit under data as a nested JSON string, so they are parsed a second time.
			Map<String, String> data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
						
			
			 if (data.get("status").equals("7")) {// 待结算
					i_status = "待结算";
				} else if (data.get("status").equals("1") || data.get("status").equals("2")) {// 待录取
					i_status = "待录取";
				} else if (data.get("status").equals("3")) {// 待上岗
					i_status = "待上岗";
				} else if (data.get("status").equals("8")) {// 待评价
					i_status = "待评价";
				} 
			 
			partdetails_tv_status.setText(i_status);
			
		
			// Every button area is made visible first, and each stage then hides what it does not
			// use, so a reload always starts from the full layout.
			partdetails_btn_dismiss.setVisibility(View.VISIBLE);
			partdetails_btn_ok.setVisibility(View.VISIBLE);
			partdetails_lay_bottom.setVisibility(View.VISIBLE);
			partdetails_lay_btn.setVisibility(View.VISIBLE);
			
			if (i_status.equals("待录取")) {
				// Reads the top-level status of the response, not the one inside data: 1 shows
				// application controls and 2 shows invitation controls.
				if (map.get("status").equals("1")) {// 申请状态
					partdetails_btn_dismiss.setText("取消报名");
					partdetails_btn_ok.setText("提醒商家");
					partdetails_lay_bottom.setVisibility(View.GONE);
					partdetails_tv_toast.setText("提示：请耐心等待商家确认，也可拨打电话咨询。");
				} else if (map.get("status").equals("2")) {// 邀约状态
					partdetails_btn_dismiss.setText("拒绝邀约");
					partdetails_btn_ok.setText("确认邀约");
					partdetails_lay_bottom.setVisibility(View.GONE);
					partdetails_tv_toast.setText("提示：请尽快确认邀请，12小时内未确认邀约则自动取消。");
				}
			}else if (i_status.equals("待上岗")){//待上岗
				partdetails_lay_btn.setVisibility(View.GONE);
				partdetails_tv_toast.setText("提示：请准时到岗工作。");
			}else if (i_status.equals("待结算")){//待结算
				partdetails_lay_btn.setVisibility(View.GONE);
				partdetails_tv_toast.setText("提示：请耐心等待商家为您结算。");
			}else if (i_status.equals("待评价")){
				partdetails_btn_dismiss.setVisibility(View.GONE);
				partdetails_btn_ok.setText("待评价");
				partdetails_tv_toast.setText("提示：请您对这次的兼职进行评价，您的评价对他们的帮助很大呦~");
			}

			r_id = data.get("r_id");
			partdetails_tv_company.setText(data.get("company_name"));// 公司名称
			company_account = data.get("company_account");
			partdetails_tv_phone.setText("联系商家："+data.get("company_account"));// 公司号码

			partdetails_tv_parttime.setText("兼职：" + data.get("name"));// 工作名称
			company_id = data.get("company_id");// 公司id
			
			ArrayList<Map<String, String>> job_time = JSONUtils
					.parseKeyAndValueToMapList(data.get("job_time"));
			

			// Shows the first and last time entries joined by a space. With entries A, B and C the
			// text is 时间：A C, and with one entry that entry appears twice.
			partdetails_tv_time.setText("时间：" + job_time.get(0).get("time") + " "
					+ job_time.get(job_time.size() - 1).get("time"));
			partdetails_tv_address.setText("地点：" + data.get("address"));// 地点
			// Avatars are skipped while the user waits for admission. Otherwise the row is cleared
			// before refilling, so a reload does not duplicate them.
			if (!i_status.equals("待录取")) {
			pic = JSONUtils.parseKeyAndValueToMapList(data.get("pic"));
			partdetails_lay_heardimg.removeAllViews();
			
			for (int i = 0; i < pic.size(); i++) {
				// Only the first five entries get an avatar; the rest are ignored.
				if (i < 5) {
				final RoundedImageView imageView = new RoundedImageView(this);
				imageLoader.disPlay(imageView, pic.get(i).get("m_head_pic"));

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp2px(50), dp2px(50));
				// Margins and padding are in raw pixels, unlike the 50 dp size.
				layoutParams.setMargins(10, 5, 10, 5);
				imageView.setLayoutParams(layoutParams);
				imageView.setPadding(10, 5, 10, 5);
				
				// The listener keeps the index, not the entry, and looks it up in pic when
				// clicked.
				imageView.setOnClickListener(new btnListener(imageView, i));
				
				partdetails_lay_heardimg.addView(imageView);
				}					
			}
			
			}
			

		}
		// Each action reply shows the server message, reports RESULT_OK to the caller and closes.
		// These checks are separate ifs, so a URL containing more than one keyword runs every
		// matching branch.
		if (requestUrl.contains("cancel")) {// 取消
			showTips(R.drawable.right_writh, map.get("message"));
			partdetails_lay_bottom.setVisibility(View.GONE);
			setResult(RESULT_OK);
			finish();
		}
		if (requestUrl.contains("makeSure")) {// 接受
			showTips(R.drawable.right_writh, map.get("message"));
			partdetails_lay_bottom.setVisibility(View.GONE);
			setResult(RESULT_OK);
			finish();
		}
		if (requestUrl.contains("remind")) {// 提醒商家
			showTips(R.drawable.right_writh, map.get("message"));
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return that carries an Intent marks the job as evaluated, switching
		// both the status label and the button to 已评价.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case EL:
				if (data != null) {
					partdetails_btn_ok.setText("已评价");
					partdetails_tv_status.setText("已评价");
				}
				break;

			}
	}
	}
	
	/**
	 * Builds a new confirmation dialog on each tap, showing the company number. Confirming starts
	 * ACTION_CALL with a tel: URI, which Android permits only with the CALL_PHONE permission, and
	 * leaves the dialog open.
	 */
	public void ShowmyDialog() {
		dialog = new Mydialog(this, com.milatec.frame.ui.R.style.dialog, new Mydialog.LeaveMyDialogListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_quxiao:
					dialog.dismiss();
					break;
				case R.id.btn_ok:
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"	+ company_account));
					startActivity(intent);
					break;
				}

			}
		});
		dialog.show();
		// The dialog views are looked up after show(); the title is hidden and the content shows
		// the raw number.
		tv_title = (TextView) dialog.findViewById(com.milatec.frame.ui.R.id.tv_title);
		tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_quxiao = (Button) dialog.findViewById(R.id.btn_quxiao);
		tv_title.setVisibility(View.GONE);
		tv_content.setText(company_account);
		btn_quxiao.setText("取消");
		btn_ok.setText("确定");
		
	}
	
	/**
	 * Opens PersondetailsAty for the applicant whose avatar was tapped, passing m_head_id from the
	 * matching pic entry.
	 */
	class btnListener implements View.OnClickListener {
		private ImageView btn;
		private int position;
		private String sub_text;
		private TextView tv2;

		private btnListener(ImageView btn, int position) {
			this.btn = btn;
			this.position = position;
			
		}

		@Override
		public void onClick(View v) {

			String m_head_id = pic.get(position).get("m_head_id");
			Bundle bundle = new Bundle();
			bundle.putString("m_head_id", m_head_id);
			startActivity(PersondetailsAty.class, bundle);

		}
	}
	
}
