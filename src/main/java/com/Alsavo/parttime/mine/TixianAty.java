/*
 * Withdrawal screen. requestData asks withdrawBank for the user's default card and fills in its
 * name, tail number and logo, and tapping the card row opens SelectcartAty to choose another card.
 * Either path sets b_a_id, which the apply button sends to withdraw along with the typed amount
 * and the user's m_id. A completed withdraw shows the server's message as a tip.
 */
package com.Alsavo.parttime.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;

import java.util.Map;

/**
 * 提现
 */
public class TixianAty extends BaseAty {
    @ViewInject(R.id.aty_title_tv_center)
    public TextView aty_title_tv_center;
    @ViewInject(R.id.aty_title_img_right)
    public ImageView aty_title_img_right;
    @ViewInject(R.id.tixian_lay_cart)
    public LinearLayout tixian_lay_cart;
    @ViewInject(R.id.tixian_img_heard)
    public ImageView tixian_img_heard;
    @ViewInject(R.id.tixian_tv_bankname)
    public TextView tixian_tv_bankname;
    @ViewInject(R.id.tixian_tv_banknumber)
    public TextView tixian_tv_banknumber;
    @ViewInject(R.id.tixian_edit_tmoney)
    public EditText tixian_edit_tmoney;


    private String m_id;
    private ImageLoader imageLoader;
    private MemberCenter memberCenter;
    private String bank_pic;
    private String name;
    private String number;
    /**
     * Card id sent with a withdrawal. It is set by the withdrawBank reply or by a card chosen in
     * SelectcartAty, whichever came last.
     */
    private String b_a_id;

    /**
     * Request code that ties the result in onActivityResult to the card picker.
     */
    private static final int SELECTCART=0X133;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty_title_tv_center.setText("提现");
        aty_title_img_right.setVisibility(View.GONE);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_tixian;
    }

    @Override
    protected void initialized() {
        memberCenter = new MemberCenter();
        m_id= application.getUserInfo().get("m_id");
        imageLoader = new ImageLoader(this);
    }

    @Override
    protected void requestData() {
        showProgressContent();
        memberCenter.withdrawBank(m_id, this);
    }

    @Override
    @OnClick({R.id.tixian_lay_cart,R.id.tixian_fbtn_apply})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tixian_lay_cart:
                startActivityForResult(SelectcartAty.class,null,SELECTCART);
                break;
            case R.id.tixian_fbtn_apply:
                // The amount text is passed on exactly as typed, with no parsing here.
                String money= tixian_edit_tmoney.getText().toString();
                showProgressDialog();
                memberCenter.withdraw(m_id,money,b_a_id,this);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case SELECTCART:
                    if (data != null) {
                        // SelectcartAty puts the card id under bank_id, so it is read from that
                        // key into b_a_id.
                        b_a_id=data.getExtras().getString("bank_id");
                        name=data.getExtras().getString("name");
                        number=data.getExtras().getString("number");
                        bank_pic=data.getExtras().getString("bank_pic");
                        // Wraps the tail number in fixed text, matching what onComplete shows for
                        // the default card.
                        tixian_tv_banknumber.setText("尾号"+number+"储蓄卡");
                        imageLoader.disPlay(tixian_img_heard, bank_pic);
                        tixian_tv_bankname.setText(name);
                    }
                    break;
            }
        }
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
        // withdrawBank is tested first because its URL also contains withdraw. In the other order,
        // the default card reply would show a tip instead of filling in the card.
        if (requestUrl.contains("withdrawBank")) {
            Map<String, String> data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
            b_a_id = data.get("b_a_id");
            tixian_tv_bankname.setText(data.get("name"));
            tixian_tv_banknumber.setText("尾号"+data.get("number")+"储蓄卡");
            imageLoader.disPlay(tixian_img_heard, data.get("bank_pic"));
        } else if (requestUrl.contains("withdraw")){
            showTips(R.drawable.right_writh, map.get("message"));
        }
    }

}
