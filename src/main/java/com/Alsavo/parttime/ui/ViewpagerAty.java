/*
 * Shows a three-image welcome pager, or opens MainAty at once when the preferences file "test"
 * already stores "true" under "first". initData builds one full-size ImageView per drawable in
 * pics and adds each to the list given to the adapter. It also attaches a listener that shows the
 * viewpager_lay overlay only on the last page. Tapping that overlay opens MainAty.
 */
package com.Alsavo.parttime.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 首次进入应用
 */
public class ViewpagerAty extends BaseAty implements ViewPager.OnPageChangeListener {
    @ViewInject(R.id.hello_viewpager)
    public ViewPager hello_viewpager;
    @ViewInject(R.id.viewpager_lay)
    public LinearLayout viewpager_lay;
    private static final int[] pics = {R.drawable.a1, R.drawable.a2,R.drawable.a3};
    private boolean flag;
    private ViewPagerAdapter vpAdapter;
    private ArrayList<View> views;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_viewpager;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void requestData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 先得到保存的值

        SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
        // Only the exact string "true" skips the pager; the default "" and any other value show
        // it. finish() does not return from onCreate, so the setup below still runs.
        if (sp.getString("first", "").equals("true")) {
            Intent intent = new Intent(this,MainAty.class);
            startActivity(intent);
            finish();
        }
        views = new ArrayList<View>();
        vpAdapter = new ViewPagerAdapter(views);
         initData();
        // Opens MainAty without finishing this activity.
        viewpager_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ViewpagerAty.this, MainAty.class);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);


        for(int i=0;i<pics.length;i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setLayoutParams(mParams);
            iv.setImageResource(pics[i]);//imageView设置资源图片源
            views.add(iv);
        }

        hello_viewpager.setAdapter(vpAdapter);
        hello_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Index 2 is the last of the three pics, so the overlay appears only on the final
                // image and hides again when the user swipes back.
                if(position == 2)
                    viewpager_lay.setVisibility(View.VISIBLE);
                else
                    viewpager_lay.setVisibility(View.GONE);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Page changes are handled by the anonymous listener set in initData; these interface methods
     * are left empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Expects the clicked view to carry an Integer page index as its tag; a missing or non-Integer
     * tag makes the cast fail.
     */
    @Override
    public void onClick(View v) {
        int position = (Integer)v.getTag();
        setCurView(position);
    }
    /**
     * 设置当前页面的位置
     */
    private void setCurView(int position) {
        // Out-of-range indexes are ignored, e.g. 3 or -1 with three pics.
        if (position < 0 || position >= pics.length) {
            return;
        }
        hello_viewpager.setCurrentItem(position);
    }
}
