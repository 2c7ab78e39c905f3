/*
 * Lets the signed-in user set a new payment password after confirming an SMS code sent to their
 * stored account number. The account is read from the application's user info in initialized, and
 * onCreate relies on it and on the injected views being set once super.onCreate returns. The code
 * button asks MemberLogin for a code. The confirm button sends both password entries plus the code
 * to MemberCenter.resetPayPass. Both replies arrive in onComplete, which tells them apart by URL:
 * a successful code request starts a 60-second countdown that locks the code button, and a reset
 * reply opens PaymoneyAty.
 */
package com.Alsavo.parttime.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.MapUtils;
import cn.zero.android.common.view.ClearEditText;
import cn.zero.android.common.view.FButton;

import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.http.MemberLogin;
import com.Alsavo.parttime.mine.PaymoneyAty;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 设置支付密码
 */
public class SetpayAty extends BaseAty {
    @ViewInject(R.id.aty_title_tv_center)
    public TextView aty_title_tv_center;
    @ViewInject(R.id.aty_title_img_right)
    public ImageView aty_title_img_right;
    @ViewInject(R.id.setpay_fbtn_ok)
    public FButton setpay_fbtn_ok;                 //点击
    @ViewInject(R.id.setpay_btn_vc)
    public Button setpay_btn_vc;                   //重新获取
    @ViewInject(R.id.setpay_tv_phone)
    public TextView setpay_tv_phone;               //提示
    @ViewInject(R.id.setpay_clearedit_vc)
    public ClearEditText setpay_clearedit_vc;      //验证码
    @ViewInject(R.id.setpay_clearedit_onepass)
    public ClearEditText setpay_clearedit_onepass; //支付密码
    @ViewInject(R.id.setpay_clearedit_twopass)
    public ClearEditText setpay_clearedit_twopass; //确认支付密码
    /** 默认密文显示 */
    private boolean register_index_two = true;
    /**
     * Eye-toggle state for the first password field: true means the text is masked now, so the
     * next tap reveals it. The field above does the same for the confirmation field.
     */
    private boolean register_index_one = true;
    private String clearedit_vc;                  //验证码
    private String onepass;                       //支付密码
    private String twopass;                       //确认支付密码
    private String m_account;                     //电话号
    /**
     * Created on the first successful code request and reused for every later one.
     */
    private MyCount myCount;
    private StringBuffer replace;
    private MemberLogin memberLogin;  // 获取验证码
    private MemberCenter memberCenter;// 找回设置支付密码

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_setpay;
    }

    @Override
    protected void initialized() {
        memberCenter = new MemberCenter();
        m_account = application.getUserInfo().get("m_account");
        memberLogin = new MemberLogin();
    }

    @Override
    protected void requestData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty_title_tv_center.setText("设置支付密码");
        aty_title_img_right.setVisibility(View.GONE);
        // Masks characters 3 to 6 of the account, e.g. 13812345678 becomes 138****5678.
        // StringBuffer.replace throws if the account is shorter than three characters.
        replace = new StringBuffer(m_account).replace(3, 7, "****");
        setpay_tv_phone.setText("您正在为" + replace + "设置支付密码");
        // Both password fields accept digits only, which fits the six-digit rule checked on
        // submit, and stay masked.
        setpay_clearedit_onepass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setpay_clearedit_twopass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    @Override
    @OnClick({R.id.setpay_fbtn_ok, R.id.setpay_btn_vc, R.id.setpay_img_twoeyes, R.id.setpay_img_oneeyes})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.setpay_btn_vc: //获取验证码
                // Only a success reply starts the countdown, so after a failed send the button
                // stays usable.
                showProgressDialog();
                memberLogin.getCode(m_account, this);
                break;
            case R.id.setpay_img_oneeyes: //一密
                /** 密文隐藏，明文显示 */
                if (register_index_one) {
                    // 设置成明文显示
                    setpay_clearedit_onepass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    register_index_one = false;
                } else {
                    // 设置成密文显示
                    setpay_clearedit_onepass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    register_index_one = true;
                }
                break;
            case R.id.setpay_img_twoeyes: //二密
                /** 密文隐藏，明文显示 */
                if (register_index_two) {
                    // 设置成明文显示
                    setpay_clearedit_twopass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    register_index_two = false;
                } else {
                    // 设置成密文显示
                    setpay_clearedit_twopass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    register_index_two = true;
                }
                break;
            case R.id.setpay_fbtn_ok: //点击事件
                // Length is the only check made here. Whether the two entries match, and the code
                // itself, are left to the server, so 123456 and 654321 are still sent together.
                clearedit_vc = setpay_clearedit_vc.getText().toString();
                onepass = setpay_clearedit_onepass.getText().toString();
                twopass = setpay_clearedit_twopass.getText().toString();
                if (onepass.length()==6 && twopass.length()==6) {
                    showProgressDialog();
                    memberCenter.resetPayPass(m_account, onepass, twopass, clearedit_vc, this);
                }else{
                    showTips(R.drawable.error, "请设置六位数字支付密码！");
                }
                break;
        }
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
        // Replies are told apart by a substring of the request URL. The two checks are separate
        // ifs, so a URL containing both names would run both branches.
        if (requestUrl.contains("getCode")) {
            if (!MapUtils.isEmpty(map) && map.get("flag").equals("success")) {
                showToast("发送成功");
                if (myCount == null) {
                    // With these values the label steps down once a second from about 60 to 1
                    // before onFinish re-enables the button.
                    myCount = new MyCount(60000, 1000);//第一个参数 倒计数时长    第二个参数一次减少多少，单位 毫秒
                }
                myCount.start();
            }
        }
        // Any reply to the reset request opens PaymoneyAty; its flag is not read here.
        if (requestUrl.contains("resetPayPass")) {
            startActivity(PaymoneyAty.class,null);
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown stops with the screen.
        if (myCount != null) {
            myCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * Disables the code button and shows the seconds left on each tick. onFinish restores the
     * label, the red background and the enabled state.
     */
    final class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, e.g. 45900 ms shows 45.
            setpay_btn_vc.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            setpay_btn_vc.setBackgroundColor(Color.parseColor("#545454"));
            setpay_btn_vc.setTextColor(Color.WHITE);
            setpay_btn_vc.setEnabled(false);
        }

        @Override
        public void onFinish() {
            setpay_btn_vc.setText("获取验证码");
            setpay_btn_vc.setTextColor(Color.WHITE);
            setpay_btn_vc.setBackgroundColor(Color.parseColor("#fd2c4c"));
            setpay_btn_vc.setEnabled(true);
        }
    }
}
