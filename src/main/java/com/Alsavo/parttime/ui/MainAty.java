/*
 * Main screen with four tabs and one fragment per tab, switched by hide and show in one container.
 * The news and mine tabs need a login and open LoginAty otherwise. A broadcast on
 * com.parttime.index with index "ok" returns to the home tab and replaces those two fragments with
 * new ones, so the next member starts clean. The receiver is registered in initialized and
 * unregistered in onDestroy.
 */
package com.Alsavo.parttime.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.Alsavo.parttime.config.Config;
import com.Alsavo.parttime.homepager.HomeFgt;
import com.Alsavo.parttime.login.LoginAty;
import com.Alsavo.parttime.mine.MineFgt;
import com.Alsavo.parttime.news.NewFgt;
import com.Alsavo.parttime.now.NowFgt;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 主界面: 首页, 最新, 消息, 我的
 */
public class MainAty extends BaseAty {
    @ViewInject(R.id.main_tab_home)
    private TextView main_tab_home;
    @ViewInject(R.id.main_tab_now)
    private TextView main_tab_now;
    @ViewInject(R.id.main_tab_news)
    private TextView main_tab_news;
    @ViewInject(R.id.main_tab_mine)
    private TextView main_tab_mine;
    /**
     * tabs[i] and fragments[i] pair by index: 0 home, 1 now, 2 news, 3 mine.
     */
    private TextView[] tabs;
    private Fragment[] fragments;
    /**
     * -1 means no tab is shown yet, so the first showTab hides nothing.
     */
    private int current = -1;
    private BroadcastReceiver receiver;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_main;
    }

    @Override
    protected void initialized() {
        tabs = new TextView[]{main_tab_home, main_tab_now, main_tab_news, main_tab_mine};
        fragments = new Fragment[]{new HomeFgt(), new NowFgt(), new NewFgt(), new MineFgt()};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // 退出登录后 MineFgt 广播 index "ok": 回到首页
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("ok".equals(intent.getStringExtra("index"))) {
                    // Switching to tab 0 first means the fragments about to be removed are no
                    // longer current, and the next switch never hides a fragment that was never
                    // added.
                    showTab(0);
                    // 消息和我的属于退出的会员: 下一个会员登录后重新创建
                    getSupportFragmentManager().beginTransaction().remove(fragments[2]).remove(fragments[3]).commitNowAllowingStateLoss();
                    // The new instances are not added yet; showTab adds each one when its tab is
                    // next opened.
                    fragments[2] = new NewFgt();
                    fragments[3] = new MineFgt();
                }
            }
        };
        registerReceiver(receiver, new IntentFilter("com.parttime.index"));
        showTab(0);
    }

    @Override
    protected void requestData() {
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                // 消息和我的需要登录
                if (i >= 2 && !Config.isLogin()) {
                    startActivity(LoginAty.class, null);
                } else {
                    showTab(i);
                }
            }
        }
    }

    private void showTab(int index) {
        // Selecting the tab already shown does nothing.
        if (index == current) {
            return;
        }
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab turns red and the others grey.
            tabs[i].setTextColor(i == index ? Color.parseColor("#fd2c4c") : Color.parseColor("#666666"));
        }
        // 每个页面只添加一次, 之后隐藏/显示: 页面一直挂在界面上, 请求返回时仍有Activity
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.main_content, fragments[index]);
        }
        // commitNow applies the change at once, so isAdded is correct on the next switch;
        // AllowingStateLoss lets the change run even after the state has been saved.
        transaction.commitNowAllowingStateLoss();
        current = index;
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in initialized; without it the receiver would leak with the
        // activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
