/*
 * Six-box PIN pad that pays a job fee: each digit key writes into the next box, the delete key
 * clears the last filled one, and filling the sixth box submits. The price and m_id come from the
 * intent extras. On submit the keypad layout is hidden, a spinning image takes its place, and the
 * six box texts are joined into the password for MemberCenter.addPayment. The request listener
 * stops the spinner and shows a success or an error image. addText and delete share j, the box
 * position the next digit starts from, and list, the snapshot of box texts that delete edits.
 */
package com.Alsavo.parttime.mine;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.ui.R;
import com.milatec.frame.config.WeApplication;
import com.milatec.frame.web.ApiListener;

import java.util.ArrayList;
import java.util.Map;

public class PayActivity extends Activity implements OnClickListener{



	private TextView pay_box1;
	private TextView pay_box2;
	private TextView pay_box3;
	private TextView pay_box4;
	private TextView pay_box5;
	private TextView pay_box6;
	private LinearLayout keyboard;
	private ImageView pay_img_pro;
	private MemberCenter memberCenter;
	/**
	 * Texts of the six boxes in order, rebuilt on each addText call. It stays null until the first
	 * digit, which delete checks.
	 */
	private ArrayList<String> list;
	private WeApplication application;
	/**
	 * Box position where addText looks for the next slot. After delete it points at the last
	 * filled box, not the first empty one, which is why addText writes to the following box when
	 * the box at j already holds a digit.
	 */
	private int j = 0;
	/**
	 * The six digit boxes in entry order. Index 5 is the last box, and filling it triggers
	 * payment.
	 */
	private ArrayList<TextView> list_text;
	private String price;//兼职费用
	private String m_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
		setContentView(R.layout.item_pay);
		
		memberCenter = new MemberCenter();
		
		price = getIntent().getExtras().getString("price");
		m_id = getIntent().getExtras().getString("m_id");
		
		list_text = new ArrayList<TextView>();
		pay_box1 = (TextView) findViewById(R.id.pay_box1);
		pay_box2 = (TextView) findViewById(R.id.pay_box2);
		pay_box3 = (TextView) findViewById(R.id.pay_box3);
		pay_box4 = (TextView) findViewById(R.id.pay_box4);
		pay_box5 = (TextView) findViewById(R.id.pay_box5);
		pay_box6 = (TextView) findViewById(R.id.pay_box6);
		keyboard = (LinearLayout) findViewById(R.id.pay_lay);
		pay_img_pro = (ImageView) findViewById(R.id.pay_img_pro);
		
		
		list_text.add(pay_box1);
		list_text.add(pay_box2);
		list_text.add(pay_box3);
		list_text.add(pay_box4);
		list_text.add(pay_box5);
		list_text.add(pay_box6);
		
		findViewById(R.id.pay_keyboard_one).setOnClickListener(this);
		findViewById(R.id.pay_keyboard_two).setOnClickListener(this);
		findViewById(R.id.pay_keyboard_three).setOnClickListener(this);
		findViewById(R.id.pay_keyboard_four).setOnClickListener(this);
		findViewById(R.id.pay_keyboard_five).setOnClickListener(this);
		findViewById(R.id.pay_keyboard_sex).setOnClickListener(this);
		findViewById(R.id.pay_keyboard_seven).setOnClickListener(this);
		findViewById(R.id.pay_keyboard_eight).setOnClickListener(this);
		findViewById(R.id.pay_keyboard_nine).setOnClickListener(this);
		findViewById(R.id.pay_keyboard_zero).setOnClickListener(this);
		findViewById(R.id.pay_keyboard_space).setOnClickListener(this);
		findViewById(R.id.pay_keyboard_del).setOnClickListener(this);
		findViewById(R.id.pay_tv_finish).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_tv_finish://完成
			// Closes the screen without sending a payment.
			finish();
			break;
		case R.id.pay_keyboard_one://1
			addText("1");
			break;
		case R.id.pay_keyboard_two://2
			addText("2");
			break;
		case R.id.pay_keyboard_three://3
			addText("3");
			break;
		case R.id.pay_keyboard_four://4
			addText("4");
			break;
		case R.id.pay_keyboard_five://5
			addText("5");
			break;
		case R.id.pay_keyboard_sex://6
			addText("6");
			break;
		case R.id.pay_keyboard_seven://7
			addText("7");
			break;
		case R.id.pay_keyboard_eight://8
			addText("8");
			break;
		case R.id.pay_keyboard_nine://9
			addText("9");
			break;
		case R.id.pay_keyboard_zero://0
			addText("0");
			break;
		case R.id.pay_keyboard_del://删除
			delete();
			break;
		}
	}
	
	/**
	 * 输入
	 * @param num
	 */
		public void addText(String num) {
		 list = new ArrayList<String>();
		// The loop body runs at most once because of the break. It fills box j, or box j+1 if box
		// j already holds a digit, then advances j. From a fresh screen j is 0 and box 0 is empty,
		// so box 0 gets the digit and j becomes 1. Once j reaches 6 the loop does not run and
		// nothing is written.
		for (int i = j; i < list_text.size(); i++) {
			if (list_text.get(i).getText().toString().equals("")) {
				list_text.get(i).setText(num);
			}else{
				list_text.get(i+1).setText(num);
			}
			j++;
			break;
		}
		list.add(pay_box1.getText().toString());
		list.add(pay_box2.getText().toString());
		list.add(pay_box3.getText().toString());
		list.add(pay_box4.getText().toString());
		list.add(pay_box5.getText().toString());
		list.add(pay_box6.getText().toString());
		// Payment starts only when the last box holds a digit, so a fresh screen needs six
		// presses.
		if (!list_text.get(list_text.size()-1).getText().toString().equals("")) {
			keyboard.setVisibility(View.GONE);
			pay_img_pro.setVisibility(View.VISIBLE);
			Animation operatingAnim = AnimationUtils.loadAnimation(PayActivity.this, R.anim.tips);//创建动画对象
			LinearInterpolator lin = new LinearInterpolator();//动画频度
			operatingAnim.setInterpolator(lin);
			if (operatingAnim != null) {
				pay_img_pro.startAnimation(operatingAnim);
			}
			// Each box holds one digit, so the joined string has six characters; boxes 1 to 6 give
			// "123456".
			String password = "";
			for (int i = 0; i < list.size(); i++) {
				password += list.get(i);
			}
			// Sends m_id, the intent's price, the fixed value "3" and the joined password. The
			// anonymous listener below reacts to the outcome.
			memberCenter.addPayment(m_id, price, "3", password, new ApiListener() {
				
				@Override
				public void onStarted() {
					
				}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					
				}
				
				// A failed connection stops the spinner and shows the error image, as a refusal does.
				@Override
				public void onException(Exception exception) {
					pay_img_pro.clearAnimation();
					pay_img_pro.setImageResource(R.drawable.pay_error);
				}
				
				// Both outcomes stop the spinner and swap in a result image. onStarted, onLoading
				// and onCancelled do nothing.
				@Override
				public void onError(Map<String, String> error) {
					pay_img_pro.clearAnimation();
					pay_img_pro.setImageResource(R.drawable.pay_error);
				}
				
				// jsonStr is not read, so the success image follows from the call completing, not
				// from the reply's contents.
				@Override
				public void onComplete(String requestUrl, String jsonStr) {
					pay_img_pro.clearAnimation();
					pay_img_pro.setImageResource(R.drawable.pay_right);
				}
				
				@Override
				public void onCancelled() {
					
				}
			});
			
			
		}
	}
	
	/**
	 * 删除
	 */
	public void delete() {
		// nothing has been typed yet
		if (list == null) {
			return;
		}
		// Clears the last filled box, meaning the first i whose box holds a digit and whose next
		// box is empty. With boxes 1, 2 and 3 filled, only i = 2 matches, so box 2 and list[2] are
		// cleared. At i = 5 the last box is always cleared, which covers the case where all six
		// were filled.
		for (int i = 0; i < list.size(); i++) {
			if (i+1<list.size()) {
				if (!list.get(i).equals("") && list.get(i+1).equals("")) {
					list_text.get(i).setText("");
					list.set(i, "");
				}
			}else{
				list_text.get(list_text.size()-1).setText("");
				list.set(list_text.size()-1, "");
			}
		}
		// Moves j to the last box that still holds a digit. With two boxes left, i = 1 matches and
		// j becomes 1, so the next addText finds box 1 filled and writes to box 2. If no box holds
		// a digit, the loop reaches i = 5 and j returns to 0.
		for (int i = 0; i < list.size(); i++) {
			if (i+1<list.size()) {
				if (!list.get(i).equals("") && list.get(i+1).equals("")) {
					j = i;
					break;
				}
			}else{
				j = 0;
			}
		}
	}

}
