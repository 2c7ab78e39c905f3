/*
 * Settings screen that sets its title, hides the title's right image, and opens a separate screen
 * for each of three rows.
 */
package com.Alsavo.parttime.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 设置
 */
public class SetAty extends BaseAty {
    @ViewInject(R.id.aty_title_tv_center)
    public TextView aty_title_tv_center;
    @ViewInject(R.id.aty_title_img_right)
    public ImageView aty_title_img_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty_title_tv_center.setText("设置");
        aty_title_img_right.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_set;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void requestData() {

    }

    /**
     * Each of the three clicked ids opens its own activity with no extras: AlterloginAty,
     * OpinionAty or AboutmeAty. Other ids get only the base class handling.
     */
    @Override
    @OnClick({R.id.set_tv_alter_loginpass,R.id.set_tv_opinion,R.id.set_tv_aboutme})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.set_tv_alter_loginpass:
                startActivity(AlterloginAty.class,null);
            break;
            case R.id.set_tv_opinion:
                startActivity(OpinionAty.class,null);
                break;
            case R.id.set_tv_aboutme:
                startActivity(AboutmeAty.class,null);
                break;
        }
    }
}
