/*
 * Shows the user's invitation code and hands it to Code_Share for sharing. requestData asks
 * MemberCenter.Invitation for the code using the stored user id. onComplete pulls data.code out of
 * the JSON reply, keeps it in a field and shows it. The share button passes whatever that field
 * holds at the moment of the tap in a Bundle under the key "code".
 */
package com.Alsavo.parttime.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.http.MemberCenter;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class ShareAty extends BaseAty {
    @ViewInject(R.id.aty_title_img_right)
    public ImageView aty_title_img_right;
    @ViewInject(R.id.aty_title_tv_center)
    public TextView aty_title_tv_center;
    @ViewInject(R.id.share_tv_code)
    public TextView share_tv_code;
    private String m_id;                          //用户id
    private MemberCenter memberCenter;// 分享中心
    /**
     * Stays null until the Invitation reply arrives, so a tap before then passes null to
     * Code_Share.
     */
    private String code;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_share;
    }

    @Override
    protected void initialized() {
        m_id = application.getUserInfo().get("m_id");
        memberCenter = new MemberCenter();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        memberCenter.Invitation(m_id, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty_title_tv_center.setText("分享");
        aty_title_img_right.setVisibility(View.GONE);
    }

    @Override
    @OnClick({R.id.share_tv_share})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.share_tv_share:
                Bundle bundle = new Bundle();
                bundle.putString("code",code);
                startActivity(Code_Share.class, bundle);
                break;

        }
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
        if (requestUrl.contains("Invitation")) {
            // The reply nests the code inside a data object, so the data value is parsed into a
            // map a second time.
            Map<String, String> data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
            code = data.get("code");
            share_tv_code.setText(data.get("code"));
        }
    }
}
