/*
 * Lets the signed-in member view and edit a profile: requestData loads it with memberInfo, the
 * user changes fields or picks a head picture, birthday, region, school, job intentions and intro,
 * and submit sends everything with editInfo. Server replies are handled in onComplete, which
 * branches on substrings of the request URL, so one method covers the profile load, picture
 * upload, submit and the district and school lookups. The two inner popup classes build wheel
 * pickers over the activity's shared name arrays and row lists. Scrolling a wheel sets cityStep or
 * schoolStep and fires a new request, and onComplete reads that step to decide whether to build a
 * popup or only refill a wheel; the confirm buttons write the chosen ids back into the fields that
 * submit sends.
 */
package com.Alsavo.parttime.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.RoundedImageView;

import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tianxund.widget.LineBreakLayout;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.PopupSelectImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class PersonalAty extends BaseAty implements RadioGroup.OnCheckedChangeListener{

	/**
	 * Request codes matched in onActivityResult, alongside the literal 0x823 used for the head
	 * picture picker.
	 */
	private static final int INTRO = 0x147;
	private static final int JOBOBJECT=0x149;
	@ViewInject(R.id.personal_rimg_heard)
	public RoundedImageView personal_rimg_heard;
	@ViewInject(R.id.personal_edit_nickname)
	public EditText personal_edit_nickname;
	@ViewInject(R.id.personal_edit_username)
	public EditText personal_edit_username;
	@ViewInject(R.id.personal_edit_stature)
	public EditText personal_edit_stature;
	@ViewInject(R.id.personal_tv_birthday)
	public TextView personal_tv_birthday;
	@ViewInject(R.id.personal_tv_myschool)
	public TextView personal_tv_myschool;
	@ViewInject(R.id.personal_tv_mycity)
	public TextView personal_tv_mycity;
	@ViewInject(R.id.personal_tv_intro)
	public TextView personal_tv_intro;
	@ViewInject(R.id.personal_linebreaklayout)
	public LineBreakLayout personal_linebreaklayout;
	@ViewInject(R.id.personal_rg)
	public RadioGroup personal_rg;
	
	/**
	 * Both views are reassigned on every pass of the loop in switchSearchKey, so afterwards they
	 * hold the last row built.
	 */
	private TextView tv1;
	
	/**
	 * Inflated without a parent in each picker branch and only passed as the parent view to
	 * showAtLocation.
	 */
	private RelativeLayout test_pop_layout; // 父布局

	/**
	 * Screen size in pixels, measured again before each picker popup is shown; height is used as
	 * the popup's negative y offset.
	 */
	private int width;
	private int height;

	private String m_id;
	private String m_nickname;
	private String m_name;
	private String m_height;
	/**
	 * "1" for the man radio button and "2" for the woman one; set by onCheckedChanged and
	 * indirectly by the profile load.
	 */
	private String m_sex;
	/**
	 * School id sent to editInfo; it comes from memberInfo's m_school_id and is replaced only by
	 * the school picker's confirm button.
	 */
	private String sc_id;
	/**
	 * JSON text of the job intentions. It starts empty, so submit refuses until memberInfo returns
	 * a non-empty m_purpose or JobobjectAty returns a "json" extra.
	 */
	private String json_list="";
	/**
	 * province, city and district hold ids, not names; they come from memberInfo and from the
	 * region picker's confirm button, and are sent as-is to editInfo.
	 */
	private String province;
	private String city;
	private String district;
	private String intro;
	private String m_school;//所在院校
	private String m_birthday;//生日
	private String m_certify;
	/**
	 * Set by switchSearchKey from the first intention when m_certify is "1", and handed to
	 * JobobjectAty as the "type_name" extra.
	 */
	private String type_name;
	
	private ImageView purpose_img_v;
	public static String Str;
	/**
	 * Head image returned by the picker; deleted in onDestroy if it still exists.
	 */
	private File file;
	private MemberCenter memberCenter;
	private ImageLoader imageLoader;
	/**
	 * Parsed intention rows, each a map read for "type_name" when the row is rendered.
	 */
	private ArrayList<Map<String, String>> m_purpose;
	
	/**
	 * In region mode rows are read by province_name and province_id; in school mode by province
	 * and province_id.
	 */
	private List<Map<String, String>> list = null; //定义列表存储拆分下的省级json数据
	/**
	 * In region mode rows carry city_name and city_id; in school mode the same list holds schools
	 * with sc_name and sc_id.
	 */
	private List<Map<String, String>> list2 = null; //定义列表存储拆分下的市级json数据
	/**
	 * Area rows read by areas_name and areas_id; only the region picker uses them.
	 */
	private List<Map<String, String>> list3 = null; //定义列表存储拆分下的区级json数据
	
	/**
	 * Display names parallel to list, list2 and list3 by index. The wheels show these arrays, and
	 * the confirm buttons map the selected name back to an id by searching the matching list.
	 */
	String countries[] ;
	String cities[];
	String ccities[];
	/**
	 * Assigned by whichever popup was built last; onComplete's step 2 and 3 branches refill these
	 * same fields, so refills land on the most recently built popup.
	 */
	WheelView country;
	WheelView city_wv;
	WheelView ccity;
	private String cities_name;
	private String countries_name;
	private String ccities_name;
	
	/**
	 * Copies of the ids the region confirm button assigns together with province, city and
	 * district.
	 */
	private String province_id;
	private String city_id;
	private String areas_id;
	/**
	 * Start at the same literals the region button sends; afterwards c_id is the province id found
	 * on the last province scroll and q_id the city id used for the next area lookup.
	 */
	private String c_id = "2";
	private String q_id = "52";
	/**
	 * loopIndex is shared by the parsing loops in onComplete and the province scroll listeners;
	 * the city scroll listener uses cityLoopIndex.
	 */
	private int loopIndex = 0;
	private int cityLoopIndex = 0;
	private int areaLoopIndex = 0;
	/**
	 * A value of 1 makes the next district or schoolList reply build and show a new popup, 2
	 * refills the city or school wheel, and 3 (region only) refills the area wheel. The buttons
	 * reset them to 1, and the listeners set 2 or 3 before requesting.
	 */
	private int cityStep=1;
	private int schoolStep=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// personal_rg must be non-null once super.onCreate returns, so the injected views are
		// ready by this point.
		personal_rg.setOnCheckedChangeListener(this);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_personal;
	}

	@Override
	@OnClick({R.id.personal_tv_right,R.id.personal_lay_heard,R.id.personal_lay_birthday,R.id.personal_lay_mycity,R.id.personal_lay_myschool,R.id.personal_lay_jobobject,R.id.personal_lay_intro})
	public void onClick(View v) {
		// The base class sees the click first; the switch then handles the ids listed in @OnClick.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.personal_tv_right://提交
			m_nickname=personal_edit_nickname.getText().toString();
			m_name=personal_edit_username.getText().toString();
			m_height=personal_edit_stature.getText().toString();
			m_birthday=personal_tv_birthday.getText().toString();
			m_school=personal_tv_myschool.getText().toString();
			intro=personal_tv_intro.getText().toString();
           
			// Checks run in this order and stop at the first empty field; empty name and birthday
			// shows only the name tip. Nickname, height and intro may be empty.
			if(m_name.equals("")) {
				showTips(R.drawable.error, "请填写姓名！");
			}else if(m_birthday.equals("")) {
				showTips(R.drawable.error, "请填写出生年月！");
			}else if(m_school.equals("")){
				showTips(R.drawable.error, "请填写所在学校！");
			}else if(json_list.equals("")){
				showTips(R.drawable.error, "请选择求职意向！");
			}else {
				showProgressDialog();
				// Region ids are those last set by memberInfo or the region confirm button. The
				// reply reaches the editInfo branch of onComplete, which closes the screen.
				memberCenter.editInfo(m_id, m_nickname, m_name, m_sex, m_height, m_birthday, sc_id, json_list, intro, province, city, district, this);
			}
			
			break;
		case R.id.personal_lay_heard://图像
			// onActivityResult matches this code to read back the "file" extra and upload it.
			startActivityForResult(PopupSelectImage.class , null,0x823);
			break;
		case R.id.personal_lay_birthday://出生年月
			// The birthday text view is handed to the dialog, and submit reads m_birthday back
			// from that view's text.
			final DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					this);
			dateTimePicKDialog.dateTimePicKDialog(personal_tv_birthday);
			break;
		case R.id.personal_lay_mycity://地区
			// Step 1 makes the district reply build a new region popup from all three levels at
			// once.
			cityStep=1;
			showProgressDialog();
			memberCenter.district("2", "52", this);
			break;
		case R.id.personal_lay_myschool://学校
			// Step 1 makes the schoolList reply build a new school popup.
			schoolStep=1;
			showProgressDialog();
			memberCenter.schoolList("2", this);
			break;
		case R.id.personal_lay_jobobject://求职意向
			Bundle bundle=new Bundle();
			// type_name comes from switchSearchKey; the result returns under JOBOBJECT with a
			// "json" extra.
			bundle.putString("type_name", type_name);
			startActivityForResult(JobobjectAty.class, bundle, JOBOBJECT);
			break;
		case R.id.personal_lay_intro://简介
			startActivityForResult(IntroAty.class, null, INTRO);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initialized() {
		// requestData and the click handlers use memberCenter and m_id, so this must have run
		// before them.
		imageLoader=new ImageLoader(this);
		m_id=application.getUserInfo().get("m_id");
		memberCenter=new MemberCenter();
	}

	@Override
	protected void requestData() {
		showProgressContent();
		// The reply is handled by the memberInfo branch of onComplete.
		memberCenter.memberInfo(m_id, this);
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// The branches are separate if blocks rather than else-if, so a URL containing several of
		// these substrings runs each matching branch. The profile sits under the nested "data"
		// object.
		if(requestUrl.contains("memberInfo")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			Map<String, String> data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
			imageLoader.disPlay(personal_rimg_heard, data.get("m_head_pic"));
			personal_edit_nickname.setText(data.get("m_nickname"));
			personal_edit_username.setText(data.get("m_name"));
			m_sex=data.get("m_sex");
            // "1" checks the man button and any other value checks the woman button; check() may
            // fire onCheckedChanged, which writes the matching value back.
            if(m_sex.equals("1")) {
            	personal_rg.check(R.id.personal_rb_man);
            }else {
            	personal_rg.check(R.id.personal_rb_woman);
			}
            personal_edit_stature.setText(data.get("m_height"));
            personal_tv_birthday.setText(data.get("m_birthday"));
            sc_id = data.get("m_school_id");
            personal_tv_myschool.setText(data.get("m_school"));
            // The ids are kept for submit, while the city text view shows only the "city" name.
            province=data.get("province_id");
            city=data.get("city_id");
            district=data.get("district_id");
            personal_tv_mycity.setText(data.get("city"));
            // Must be set before switchSearchKey below, which reads it to decide whether the first
            // intention row shows purpose_img_v.
            m_certify = data.get("m_certify");
            // An empty m_purpose leaves json_list empty, so submit will ask for a job intention.
            if(!data.get("m_purpose").equals("")) {
            	json_list=data.get("m_purpose");
            	m_purpose = JSONUtils.parseKeyAndValueToMapList(data.get("m_purpose"));
                switchSearchKey(personal_linebreaklayout, m_purpose);
            }
            personal_tv_intro.setText(data.get("m_introduce"));
		}
		
		if(requestUrl.contains("headPic")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			showTips(R.drawable.right_writh, map.get("message"));
		}
		
		// Shows the server message, then closes the screen.
		if(requestUrl.contains("editInfo")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			showTips(R.drawable.right_writh, map.get("message"));
			finish();
		}
		//请求地区
		if(requestUrl.contains("district")) {
			// The reply's meaning depends on cityStep, set before the request was sent.
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
	        //获取data
			Map<String, String> data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
			// Step 1 parses the province, city and area levels from one reply, then hides the
			// keyboard, measures the screen and shows a popup bound to personal_tv_mycity.
			if(cityStep==1) {
				if (list != null && list.size() > 0) {
					list.clear();
				}
				if (list2 != null && list2.size() > 0) {
					list2.clear();
				}
				if (list3 != null && list3.size() > 0) {
					list3.clear();
				}
		        //获取省级数据
				list = JSONUtils.parseKeyAndValueToMapList(data.get("province"));
		        //获取省名
				countries = new String[list.size()];
				// Names are copied index for index, so countries[i] names list.get(i).
				for (loopIndex = 0; loopIndex < list.size(); loopIndex++) {
					countries[loopIndex] = list.get(loopIndex).get("province_name"); }
				//获取市级数据
				list2 = JSONUtils.parseKeyAndValueToMapList(data.get("city"));
		        //获取市名
				cities = new String[list2.size()];
				for (loopIndex = 0; loopIndex < list2.size(); loopIndex++) {
					cities[loopIndex] = list2.get(loopIndex).get("city_name"); }
		      //获取区级数据
				list3 = JSONUtils.parseKeyAndValueToMapList(data.get("areas"));
		        //获取区级名
				ccities = new String[list3.size()];
				for (loopIndex = 0; loopIndex < list3.size(); loopIndex++) {
					ccities[loopIndex] = list3.get(loopIndex).get("areas_name"); }
				
				// Hides the keyboard an edit text may have opened, so it does not cover the popup.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(personal_tv_mycity.getWindowToken(), 0);
				Display display = PersonalAty.this.getWindowManager().getDefaultDisplay();
				
				width = display.getWidth();
				height = display.getHeight();
				 test_pop_layout = (RelativeLayout) (getLayoutInflater().inflate(R.layout.popularwindow, null)).findViewById(R.id.test_pop_layout);// 获取popular_window的父布局

				// makePopupWindow reads countries, cities, ccities and list2 while building, so
				// they must be filled above; list2 needs at least one row because updateCities
				// reads list2.get(0).
				PopupWindow popupWindow = new MyPopupWindow(PersonalAty.this).makePopupWindow(PersonalAty.this,personal_tv_mycity);
				 popupWindow.showAtLocation(test_pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, - height);
				 
				}else if(cityStep==2) {
					if (!list2.isEmpty()) {
						list2.clear();
					}
					//获取市级数据
					list2 = JSONUtils.parseKeyAndValueToMapList(data.get("city"));
					//获取市名
					cities = new String[list2.size()];
					for (loopIndex = 0; loopIndex < list2.size(); loopIndex++) {
						cities[loopIndex] = list2.get(loopIndex).get("city_name"); }
					MyPopupWindow popupWindow = new MyPopupWindow(PersonalAty.this);
					popupWindow.updateCities(city_wv, cities, country.getCurrentItem());
				}else if(cityStep==3) {
					if (list3 != null) {
						list3.clear();
					}
					//获取区级数据
					list3 = JSONUtils.parseKeyAndValueToMapList(data.get("areas"));
					if (list3.isEmpty()) {
						//获取区级名
						ccities = new String[1];//没有区时只放一个元素
						ccities[0] = "";//然后数组的第一个元素为空
					} else {
						//获取区级名
						ccities = new String[list3.size()];//new一个新的数组，里面有数组的长度的元素
					}

					for (loopIndex = 0; loopIndex < list3.size(); loopIndex++) {
						ccities[loopIndex] = list3.get(loopIndex).get("areas_name"); }
					
					MyPopupWindow popupWindow=new MyPopupWindow(PersonalAty.this);
					// The area wheel is given the new names and reset to its first item.
					popupWindow.updatecCities(ccity, ccities, city_wv.getCurrentItem());
				 
			}
		 }
		//请求学校
		if(requestUrl.contains("schoolList")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
	        //获取data
			Map<String, String> data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
			// Step 1 parses provinces and schools and shows a popup bound to personal_tv_myschool.
			if(schoolStep==1) {
				if (list != null && list.size() > 0) {
					list.clear();
				}
				if (list2 != null && list2.size() > 0) {
					list2.clear();
				}
			
				//获取省级数据
				list = JSONUtils.parseKeyAndValueToMapList(data.get("province"));
				//获取省名
				countries = new String[list.size()];
				for (loopIndex = 0; loopIndex < list.size(); loopIndex++) {
					// Province names come from the "province" key here, unlike "province_name" in
					// the district reply; the school popup's scroll listener matches on the same
					// key.
					countries[loopIndex] = list.get(loopIndex).get("province"); }
				//获取学校数据
				list2 = JSONUtils.parseKeyAndValueToMapList(data.get("school"));
				//获取学校名
				cities = new String[list2.size()];
				for (loopIndex = 0; loopIndex < list2.size(); loopIndex++) {
					cities[loopIndex] = list2.get(loopIndex).get("sc_name"); }
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(personal_tv_mycity.getWindowToken(), 0);
				Display display = PersonalAty.this.getWindowManager().getDefaultDisplay();
				
				width = display.getWidth();
				height = display.getHeight();
				 test_pop_layout = (RelativeLayout) (getLayoutInflater().inflate(R.layout.popularwindow, null)).findViewById(R.id.test_pop_layout);// 获取popular_window的父布局

				PopupWindow popupWindow = new MyPopupWindow_School(PersonalAty.this).makePopupWindow(PersonalAty.this,personal_tv_myschool);
				 popupWindow.showAtLocation(test_pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, - height);
				 
				}else if(schoolStep==2) {
					if (!list2.isEmpty()) {
						list2.clear();
					}
					//获取学校数据
					list2 = JSONUtils.parseKeyAndValueToMapList(data.get("school"));
					
					//获取学校名
					cities = new String[list2.size()];
					for (loopIndex = 0; loopIndex < list2.size(); loopIndex++) {
						cities[loopIndex] = list2.get(loopIndex).get("sc_name"); }
					MyPopupWindow_School popupWindow = new MyPopupWindow_School(PersonalAty.this);
					popupWindow.updateCities(city_wv, cities, country.getCurrentItem());
				}
			
		 }
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// file stays null until a picture is chosen, so nothing is deleted otherwise.
		if(file!=null&&file.exists()) {
			file.delete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if(resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
			case 0x823:
				if(data!=null) {
					// The picture is displayed at once and uploaded with headPic; the reply's
					// message is shown by the headPic branch of onComplete.
					file = (File) data.getSerializableExtra("file");
					imageLoader.disPlay(personal_rimg_heard,file.getAbsolutePath());
					if(file!=null) {
						showProgressDialog();
						memberCenter.headPic(m_id, file, this);
					}
				}
				break;
			case JOBOBJECT:
				if(data!=null) {
		            // The returned JSON replaces json_list, which submit sends, and the intention
		            // row is rebuilt from it.
		            json_list = data.getExtras().getString("json");
		            System.out.println("json----------------"+json_list);
		            m_purpose = JSONUtils.parseKeyAndValueToMapList(json_list);
					switchSearchKey(personal_linebreaklayout, m_purpose);
				}
				break;
			case INTRO://intro(简介)
				if(data!=null) {
				// The returned intro is shown, and submit reads it back from personal_tv_intro.
				intro = data.getExtras().getString("intro");
				personal_tv_intro.setText(intro);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Rebuilds the intention row: one inflated purpose layout per entry, its text set from
	 * type_name and its text view tagged with the whole map. With m_certify "1", only entry 0
	 * shows purpose_img_v and sets type_name; with three entries, row 0 shows the image and rows 1
	 * and 2 hide it. Otherwise every image is hidden and type_name keeps its old value.
	 */
	private void switchSearchKey(LineBreakLayout lineLayout,ArrayList<Map<String, String>> m_purpose) {
        lineLayout.removeAllViews();
        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i<m_purpose.size(); i++) {
        	RelativeLayout layout = (RelativeLayout)inflate.inflate(R.layout.purpose,  null);
        	tv1 = (TextView) layout.findViewById(R.id.purpose_tv_style);
        	purpose_img_v = (ImageView) layout.findViewById(R.id.purpose_img_v);
        	if(m_certify.equals("1")) {
        		if(i==0) {
        			type_name=m_purpose.get(0).get("type_name");
        			purpose_img_v.setVisibility(View.VISIBLE);
        		}else {
        			purpose_img_v.setVisibility(View.GONE);
				}
        	}else {
        		purpose_img_v.setVisibility(View.GONE);
			}
        	tv1.setTag(m_purpose.get(i));
        	tv1.setText(m_purpose.get(i).get("type_name"));
        	lineLayout.addView(layout);
        }
        
    }
	
	/**
	 * Closes the screen without submitting any edits.
	 */
	public void personal_back(View view){
		finish();
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than the two radio buttons leave m_sex unchanged.
		switch (checkedId) {
		case R.id.personal_rb_man:
			m_sex="1";
			break;
        case R.id.personal_rb_woman:
        	m_sex="2";
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Region picker with province, city and area wheels. As an inner class it reads and writes the
	 * activity's arrays, lists, wheels, steps and ids directly; its own width, height and
	 * test_pop_layout shadow the activity's fields. The scrolling flag keeps changing listeners
	 * from refilling during a drag, leaving that to the scroll-finished listeners.
	 */
	public class MyPopupWindow {
		  
		  private boolean scrolling = false;

		private Button button_ok; //确定按钮

		int width;
		int height;
		RelativeLayout test_pop_layout;
		
		private Button button_on; //取消按钮
		
		private Activity activity;
		
		public MyPopupWindow(Activity activity)
		  {
		      this.activity = activity;
		  }
		  
		/**
		 * Measures the screen for the popup size and must run before the size is applied in
		 * makePopupWindow.
		 */
		public void init(){
			   Display display = activity.getWindowManager().getDefaultDisplay();
			    width = display.getWidth();
			    height = display.getHeight();
			     test_pop_layout = (RelativeLayout) (activity.getLayoutInflater().inflate(R.layout.popularwindow, null)).findViewById(R.id.test_pop_layout);// 获取popular_window的父布局
		  }
		  
		public PopupWindow makePopupWindow(final Activity cx, final TextView editText) {
		  
		    init();
		    // 设置PopupWindow属性
		    final PopupWindow window = new PopupWindow(cx);
		    
		    final View contentView = LayoutInflater.from(activity).inflate(R.layout.cities_layout, null);
		    
		    window.setContentView(contentView);
		    button_on = (Button) contentView.findViewById(R.id.button_no);
			
			 country = (WheelView) contentView.findViewById(R.id.country);
			country.setVisibleItems(5);
			country.setViewAdapter(new CountryAdapter(activity));
			
			 city_wv = (WheelView) contentView.findViewById(R.id.city);
			 ccity = (WheelView) contentView.findViewById(R.id.ccity);
			city_wv.setVisibleItems(1);
			
			// updateCities also sets cityStep to 3 and asks for the first city's areas, so opening
			// the picker already starts an area lookup whose reply refills ccity.
			updateCities(city_wv, cities, country.getCurrentItem());
			updatecCities(ccity, ccities, city_wv.getCurrentItem());
			
			country.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					if (!scrolling) {
						updateCities(city_wv, cities, newValue);
					}
				}
			});

			country.addScrollingListener(new OnWheelScrollListener() {

				@Override
				public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					// Finds the scrolled province's id by name in list. On a match, c_id is set,
					// cityStep becomes 2 and the cities are requested with an empty city id; with
					// no match nothing is requested.
					scrolling = false;
					//通过省级名获取id
					String province_name=countries[country.getCurrentItem()];
					for(loopIndex=0; loopIndex<list.size();loopIndex++){
						if(list.get(loopIndex).get("province_name").equals(province_name)){
							c_id= list.get(loopIndex).get("province_id");
							cityStep=2;
							memberCenter.district(c_id, "", PersonalAty.this);
							break;
						}
					}
				}
			});

			ccity.setVisibleItems(1);
			city_wv.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					if (!scrolling) {
						updatecCities(ccity, ccities, newValue);
					}
				}
			});

			city_wv.addScrollingListener(new OnWheelScrollListener() {

				@Override
				public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					// The city id is found by name, leaving q_id unchanged if none matches. The
					// area wheel is refilled from the current ccities at once, then a step 3
					// request replaces them with the new city's areas.
					scrolling = false;

					//通过市级名获取id
					String c_name = cities[city_wv.getCurrentItem()];
					for(cityLoopIndex=0; cityLoopIndex<list2.size(); cityLoopIndex++){
						if(list2.get(cityLoopIndex).get("city_name").equals(c_name)){
							q_id= list2.get(cityLoopIndex).get("city_id");
							break;
						}
					}
					//获取区级名
					updatecCities(ccity, ccities, city_wv.getCurrentItem());
					
					cityStep=3;
					showProgressDialog();
					memberCenter.district(c_id, q_id, PersonalAty.this);
				
				}
			});
			
			// The area wheel triggers no request; it only keeps the shared scrolling flag in step.
			ccity.addScrollingListener(new OnWheelScrollListener() {

				@Override
				public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					scrolling = false;
				}
			});


			country.setCurrentItem(0);

		    //确定按钮
		    button_ok = (Button) contentView.findViewById(R.id.button_ok);
		    button_ok.setOnClickListener(new View.OnClickListener() {

		        // The shown text joins the three names with "-", and with the single empty area
		        // entry it ends in "-". Ids are found by name, and a province or city with no match
		        // keeps its previous id, including ids loaded from memberInfo; an area with no match
		        // (a city without areas) clears the district.
		        public void onClick(View v) {
		        	editText.setText(countries[country.getCurrentItem()]+"-"+cities[city_wv.getCurrentItem()]+"-"+ccities[ccity.getCurrentItem()]);
		        	countries_name = countries[country.getCurrentItem()];
		        	cities_name = cities[city_wv.getCurrentItem()];
		        	ccities_name = ccities[ccity.getCurrentItem()];
		        	//通过省级名获取id
					for(int i=0; i<list.size();i++){
						if(countries_name.equals(list.get(i).get("province_name"))){
							province = province_id= list.get(i).get("province_id");
							break;
						}
					}
					//通过市级名获取id
					for(int j=0; j<list2.size(); j++){
						if(cities_name.equals(list2.get(j).get("city_name"))){
							city = city_id= list2.get(j).get("city_id");
							break;
						}
					}
					//通过区级名获取id
					district = areas_id = "";
					for(int k=0; k<list3.size(); k++){
						if(ccities_name.equals(list3.get(k).get("areas_name"))){
							district = areas_id= list3.get(k).get("areas_id");
							break;
						}
					}
		            window.dismiss();
		        }
		    });
		    button_on.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		            window.dismiss();
		        }
		    });
		    
		    // Full screen width and half the screen height, as measured in init.
		    window.setWidth(width);
		    window.setHeight(height / 2);
		    window.setFocusable(true);
		    window.setTouchable(true);
		    window.setOutsideTouchable(true);
		    return window;
		}

		/**
		 * Sets a new adapter for the given array and resets the wheel to item 0, then takes q_id
		 * from list2's first row, sets cityStep 3 and requests that city's areas. list2 must hold
		 * at least one row, or get(0) throws.
		 */
		private void updateCities(WheelView city, String[] cities, int index) {
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
					PersonalAty.this, cities);
			adapter.setTextSize(14);
			city.setViewAdapter(adapter);
			city.setCurrentItem(0);
			
			 q_id = list2.get(0).get("city_id");
			cityStep=3;
			showProgressDialog();
			memberCenter.district(c_id, q_id, PersonalAty.this);

		}
		
		/**
		 * Text size 14 matches the city wheel; the wheel is reset to its first item.
		 */
		private void updatecCities(WheelView ccity, String[] ccities, int index) {
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
					PersonalAty.this, ccities);
			adapter.setTextSize(14);
			ccity.setViewAdapter(adapter);
			ccity.setCurrentItem(0);
		}

		

		/**
		 * Count and text are read from countries when the wheel asks, so they follow whatever
		 * array the activity field holds at that moment.
		 */
		private class CountryAdapter extends AbstractWheelTextAdapter {

			protected CountryAdapter(Context context) {
				super(context, R.layout.country_layout, NO_RESOURCE);
				setItemTextResource(R.id.country_name);
			}

			@Override
			public View getItem(int index, View cachedView, ViewGroup parent) {
				View view = super.getItem(index, cachedView, parent);

				return view;
			}

			@Override
			public int getItemsCount() {
				return countries.length;
			}

			@Override
			protected CharSequence getItemText(int index) {
				return countries[index];
			}
		}

	
	}
	
	

	    
	/**
	 * School picker built like the region picker but with the area wheel hidden, a school wheel in
	 * the middle, and no request from updateCities. A province scroll sets schoolStep 2 and
	 * requests schoolList for that province, and the reply refills the school wheel.
	 */
	public class MyPopupWindow_School {
			  
			  private boolean scrolling = false;

			private Button button_ok; //确定按钮

			int width;
			int height;
			RelativeLayout test_pop_layout;
			
			private Button button_on; //取消按钮
			
			private Activity activity;
			
			public MyPopupWindow_School(Activity activity)
			  {
			      this.activity = activity;
			  }
			  
			public void init(){
				   Display display = activity.getWindowManager().getDefaultDisplay();
				    width = display.getWidth();
				    height = display.getHeight();
				     test_pop_layout = (RelativeLayout) (activity.getLayoutInflater().inflate(R.layout.popularwindow, null)).findViewById(R.id.test_pop_layout);// 获取popular_window的父布局
			  }
			  
			public PopupWindow makePopupWindow(final Activity cx, final TextView editText) {
			  
			    init();
			    // 设置PopupWindow属性
			    final PopupWindow window = new PopupWindow(cx);
			    
			    final View contentView = LayoutInflater.from(activity).inflate(R.layout.cities_layout, null);
			    
			    window.setContentView(contentView);
			    button_on = (Button) contentView.findViewById(R.id.button_no);
				
				 country = (WheelView) contentView.findViewById(R.id.country);
				country.setVisibleItems(5);
				country.setViewAdapter(new CountryAdapter(activity));
				
				 city_wv = (WheelView) contentView.findViewById(R.id.city);
				 ccity = (WheelView) contentView.findViewById(R.id.ccity);
				 ccity.setVisibility(View.GONE);
				city_wv.setVisibleItems(1);
				
				// Fills the school wheel from cities as parsed in step 1, without any request.
				updateCities(city_wv, cities, country.getCurrentItem());
				
				country.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						if (!scrolling) {
							updateCities(city_wv, cities, newValue);
						}
					}
				});

				country.addScrollingListener(new OnWheelScrollListener() {

					@Override
					public void onScrollingStarted(WheelView wheel) {
						scrolling = true;
					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
						// Province ids are found by the "province" key; c_id is the same field the
						// region picker uses.
						scrolling = false;
						//通过省级名获取id
						String province_name=countries[country.getCurrentItem()];
						for(loopIndex=0; loopIndex<list.size();loopIndex++){
							if(list.get(loopIndex).get("province").equals(province_name)){
								c_id= list.get(loopIndex).get("province_id");
								schoolStep=2;
								showProgressDialog();
								memberCenter.schoolList(c_id, PersonalAty.this);
								break;
							}
						}
					}
				});
				
				country.setCurrentItem(0);

			    //确定按钮
			    button_ok = (Button) contentView.findViewById(R.id.button_ok);
			    button_ok.setOnClickListener(new View.OnClickListener() {

			        // Only sc_id from this choice reaches editInfo, because m_school is read back
			        // from personal_tv_myschool on submit. A province without schools closes the
			        // popup and keeps the previous school.
			        public void onClick(View v) {
			        	if (cities.length == 0) {
			        		window.dismiss();
			        		return;
			        	}
			        	editText.setText(countries[country.getCurrentItem()]+"-"+cities[city_wv.getCurrentItem()]);
			        	cities_name = cities[city_wv.getCurrentItem()];

						//通过学校名获取id
						for(int i=0;i<list2.size();i++){
							if(cities_name.equals(list2.get(i).get("sc_name"))){
								m_school = list2.get(i).get("sc_id");
								sc_id=list2.get(i).get("sc_id");
								break;
							}
						}
			            window.dismiss();
			        }
			    });
			    button_on.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			            window.dismiss();
			        }
			    });
			    
			    window.setWidth(width);
			    window.setHeight(height / 2);
			    window.setFocusable(true);
			    window.setTouchable(true);
			    window.setOutsideTouchable(true);
			    return window;
			}

			/**
			 * Only swaps the adapter and resets to item 0, so the shown list always comes from the
			 * last schoolList reply.
			 */
			private void updateCities(WheelView city2, String[] cities, int index) {
				ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
						PersonalAty.this, cities);
				adapter.setTextSize(14);
				city2.setViewAdapter(adapter);
				city2.setCurrentItem(0);
			}
			
			/**
			 * Reads countries at call time, like the region picker's adapter.
			 */
			private class CountryAdapter extends AbstractWheelTextAdapter {

				protected CountryAdapter(Context context) {
					super(context, R.layout.country_layout, NO_RESOURCE);
					setItemTextResource(R.id.country_name);
				}

				@Override
				public View getItem(int index, View cachedView, ViewGroup parent) {
					View view = super.getItem(index, cachedView, parent);

					return view;
				}

				@Override
				public int getItemsCount() {
					return countries.length;
				}

				@Override
				protected CharSequence getItemText(int index) {
					return countries[index];
				}
			}
		}
}
