/*
 * Lets the user submit real-name verification: a name, an ID number and three photos (front, back
 * and one held in hand). At startup, requestData asks MemberCenter.authenticate for the user's
 * current record. onComplete then fills in the fields and the status text, and locks or unlocks
 * the form through IsOnclick depending on au_status. Tapping a photo view opens PopupSelectImage
 * with its own request code, and onActivityResult stores the returned File in img1, img2 or img3.
 * Submitting sends makeAuth only when all three files are set, and that reply shows a tip and
 * closes the screen.
 */
package com.Alsavo.parttime.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.FButton;

import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.PopupSelectImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 功能： 实名认证
 */

public class CertificationAty extends BaseAty {

    @ViewInject(R.id.aty_title_tv_center)
    public TextView aty_title_tv_center;
    @ViewInject(R.id.aty_title_img_right)
    public ImageView aty_title_img_right;
    @ViewInject(R.id.certification_img_zheng)
    public ImageView certification_img_zheng;
    @ViewInject(R.id.certification_img_fan)
    public ImageView certification_img_fan;
    @ViewInject(R.id.certification_img_hand)
    public ImageView certification_img_hand;
    @ViewInject(R.id.certification_fbtn_up)
    public FButton    certification_fbtn_up;
    @ViewInject(R.id.certification_edit_username)
    public EditText   certification_edit_username;
    @ViewInject(R.id.certification_edit_identitycode)
    public EditText   certification_edit_identitycode;
    @ViewInject(R.id.certification_tv_status)
    public TextView   certification_tv_status;
    private String m_id;//用户ID
    private String m_name; //姓名;
    private String id_number;//身份号
    /**
     * Holds the parsed "data" object of the authenticate reply. It supplies m_name, id_number,
     * au_status and id_pic.
     */
    private Map<String, String> data;
    /**
     * The picture most recently returned by PopupSelectImage for any of the three slots. It is the
     * only file onDestroy deletes.
     */
    private File file;// 拍照获取;
    private File img3 = null;
    private File img2 = null;
    private File img1 = null;
    // 反面照1 正面照2 手持3;
    private MemberCenter memberCenter;
    private ImageLoader imageLoader;
    /**
     * Request codes for the back (fan) view and the front (zheng) view. The hand-held view uses
     * the literal 2083, and each code must match its case in onActivityResult.
     */
    public final static int SONE_IMAGE = 0x723;
    public final static int STWO_IMAGE = 0x623;
    /**
     * Cleared by the null check in onClick when a photo is missing. It is set back to true at the
     * end of every submit tap, so the next tap is checked afresh.
     */
    private boolean past = true;

    /**
     * Rebuilt on each submit in the fixed order img1, img2, img3 (back, front, hand) and passed to
     * makeAuth as the upload list.
     */
    private ArrayList<File> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty_title_tv_center.setText("实名认证");
        aty_title_img_right.setVisibility(View.GONE);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_certification;
    }

    @Override
    protected void initialized() {
        imageLoader = new ImageLoader(this);
        memberCenter = new MemberCenter();
        // m_id and memberCenter are set here and used by requestData and by the submit branch of
        // onClick.
        m_id = application.getUserInfo().get("m_id");//得到用户ID
        list = new ArrayList<File>();

    }

    @Override
    protected void requestData() {
        showProgressContent();
        memberCenter.authenticate(m_id, this);
    }

    @OnClick({R.id.certification_img_zheng, R.id.certification_img_fan, R.id.certification_img_hand, R.id
            .certification_fbtn_up})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.certification_img_zheng:
                startActivityForResult(PopupSelectImage.class, null, STWO_IMAGE);
                break;
            case R.id.certification_img_fan:
                startActivityForResult(PopupSelectImage.class, null, SONE_IMAGE);
                break;
            case R.id.certification_img_hand:
                startActivityForResult(PopupSelectImage.class, null, 2083);
                break;
            case R.id.certification_fbtn_up:
                // Name and ID number are read as typed, with no format check here.
                m_name = certification_edit_username.getText().toString();// 姓名;
                id_number = certification_edit_identitycode.getText().toString();// 身份证号;
                // Clearing first keeps repeated taps from piling up entries; the list always holds
                // exactly three slots.
                list.clear();
                list.add(img1);
                list.add(img2);
                list.add(img3);
                // Stops at the first missing photo. For example, with img2 still null, past
                // becomes false and no request or progress dialog appears.
                for (int i = 0; i < list.size(); i++) {
                    System.out.println("-----如偏--------" + list.get(i));
                    if (list.get(i) == null) {
                        past = false;
                        break;
                    }
                }
                if (past == true) {
                    showProgressDialog();
                    memberCenter.makeAuth(m_id, m_name, id_number, list, this);
                }
                past = true;
                break;
        }
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
        // Replies are told apart by a substring of the request URL.
        if (requestUrl.contains("authenticate")) {
            data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
            certification_edit_username.setText(data.get("m_name"));//实名认证 真实姓名
            certification_edit_identitycode.setText(data.get("id_number"));//实名认证 真实身份证号;
            String au_status = data.get("au_status");
            // au_status "2", "1" and "4" show the stored photos and lock the form; "0" and "3"
            // unlock it for a new submission.
            if (au_status.equals("2")) {//实名认证成功
                certification_tv_status.setText("认证成功");
                String id_pic = data.get("id_pic");
                // Splits on either an ASCII comma or a full-width comma, so "a.jpg，b.jpg,c.jpg"
                // gives three entries. Entry 0 goes to the front view, 1 to the back view and 2 to
                // the hand view.
                String[] split = id_pic.split(",|，");
                imageLoader.disPlay(certification_img_zheng, split[0]);
                imageLoader.disPlay(certification_img_fan, split[1]);
                imageLoader.disPlay(certification_img_hand, split[2]);
                IsOnclick(false);
            } else if (au_status.equals("0")) {//未认证
                certification_tv_status.setText("未认证");
                IsOnclick(true);
            } else if (au_status.equals("1")) {//认证中
                certification_tv_status.setText("认证中");

                String id_pic = data.get("id_pic");
                String[] split = id_pic.split(",|，");
                imageLoader.disPlay(certification_img_zheng, split[0]);
                imageLoader.disPlay(certification_img_fan, split[1]);
                imageLoader.disPlay(certification_img_hand, split[2]);

                IsOnclick(false);

            } else if (au_status.equals("3")) {//认证失败
                certification_tv_status.setText("认证失败");
                IsOnclick(true);
            } else if (au_status.equals("4")) {//重新认证中
                certification_tv_status.setText("重新认证中");

                String id_pic = data.get("id_pic");
                String[] split = id_pic.split(",|，");
                imageLoader.disPlay(certification_img_zheng, split[0]);
                imageLoader.disPlay(certification_img_fan, split[1]);
                imageLoader.disPlay(certification_img_hand, split[2]);
                IsOnclick(false);
            }
        }
        // A makeAuth reply is treated as success without checking its content.
        if (requestUrl.contains("makeAuth")) {
            showTips(R.drawable.right_writh, "提交审核成功");
            finish();
        }
    }


    /**
     * Enables or disables the submit button, the three photo views and both text fields together.
     * Enabled gives the button a red background, disabled a grey one.
     */
    public void IsOnclick(boolean yes) {
        if (yes) {
            certification_fbtn_up.setEnabled(true);
            certification_fbtn_up.setBackgroundColor(Color.parseColor("#fd2c4c"));
            certification_img_hand.setEnabled(true);
            certification_img_zheng.setEnabled(true);
            certification_img_fan.setEnabled(true);

            certification_edit_username.setEnabled(true);
            certification_edit_identitycode.setEnabled(true);
        } else {
            certification_fbtn_up.setEnabled(false);
            certification_fbtn_up.setBackgroundColor(Color.parseColor("#d1d1d1"));
            certification_img_hand.setEnabled(false);
            certification_img_zheng.setEnabled(false);
            certification_img_fan.setEnabled(false);

            certification_edit_username.setEnabled(false);
            certification_edit_identitycode.setEnabled(false);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the last picked picture file if it still exists on disk.
        if (file != null && file.exists()) {
            file.delete();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks leave the stored file and preview unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SONE_IMAGE:
                    if (data != null) {
                        // The picker returns the image as a Serializable File under the "file"
                        // extra. Picking again for the same slot replaces the earlier file.
                        file = (File) data.getSerializableExtra("file");
                        imageLoader.disPlay(certification_img_fan, file.getAbsolutePath());
                        img1 = file;
                    }
                    break;
                case STWO_IMAGE:
                    if (data != null) {
                        file = (File) data.getSerializableExtra("file");
                        imageLoader.disPlay(certification_img_zheng, file.getAbsolutePath());
                        img2 = file;
                    }
                    break;
                case 2083:
                    if (data != null) {
                        file = (File) data.getSerializableExtra("file");
                        imageLoader.disPlay(certification_img_hand, file.getAbsolutePath());
                        img3 = file;
                    }
                    break;
            }

        }
    }
}
