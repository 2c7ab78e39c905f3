/*
 * Shows the user's part-time jobs as five swipeable tabs, with a tab strip bound to a ViewPager.
 * initialized() fills the tab titles and reads the "index" extra from the launching intent.
 * onCreate then builds the adapter, whose page count is the title count, and picks the starting
 * tab from that extra. The adapter creates each page's fragment the first time a position is asked
 * for and keeps it in a field, so later requests for that position return the same instance.
 */
package com.Alsavo.parttime.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.view.PagerSlidingTabStrip;

import com.Alsavo.parttime.partfgt.AccountFgt;
import com.Alsavo.parttime.partfgt.AllpartFgt;
import com.Alsavo.parttime.partfgt.GuardFgt;
import com.Alsavo.parttime.partfgt.ToevaluateFgt;
import com.Alsavo.parttime.partfgt.UnconfirmFgt;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.ui.BaseFragment;

import java.util.ArrayList;

public class MypartAty extends BaseAty {
    @ViewInject(R.id.aty_title_tv_center)
    public TextView aty_title_tv_center;
    @ViewInject(R.id.aty_title_img_right)
    public ImageView aty_title_img_right;
    /**
     * Tab labels in page order. getPageTitle and getCount both read this list, so its order must
     * match the positions in MyAdapter.getItem and the index mapping in onCreate.
     */
    private ArrayList<String> titles;
    @ViewInject(R.id.notice_viewpager)
    public ViewPager notice_viewpager;
    @ViewInject(R.id.pagerSlidingTabStrip)
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    /**
     * Chooses the starting tab. It is read from the intent extras in initialized(), so the
     * activity has to be started with an extras bundle.
     */
    private String index;
    /**
     * Kept on the activity rather than in MyAdapter, unlike the other four page fragments.
     */
    private AllpartFgt allfgt;
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_mypart_aty;
	}

	@Override
	protected void initialized() {
        titles = new ArrayList<String>();
        titles.add("全部");
        titles.add("待录取");
        titles.add("待上岗");
        titles.add("待结算");
        titles.add("待评价");
        index = getIntent().getExtras().getString("index");
	}

	@Override
	protected void requestData() {

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty_title_tv_center.setText("我的兼职");
		aty_title_img_right.setVisibility(View.GONE);
		notice_viewpager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        pagerSlidingTabStrip.setViewPager(notice_viewpager);
        
        // Maps the extra to a tab position: all 0, unconfirm 1, guard 2, account 3, toevaluate 4.
        // Any other value makes no setCurrentItem call, and the pager stays on the page it shows
        // after setAdapter.
        if (index.equals("all")) {
        	notice_viewpager.setCurrentItem(0);
		}else if (index.equals("unconfirm")) {
			notice_viewpager.setCurrentItem(1);
		}else if (index.equals("guard")) {
			notice_viewpager.setCurrentItem(2);
		}else if (index.equals("account")) {
			notice_viewpager.setCurrentItem(3);
		}else if (index.equals("toevaluate")) {
			notice_viewpager.setCurrentItem(4);
		}
	}
	/**
	 * Page adapter over the five fragments; positions 0 to 4 follow the order of titles.
	 */
	public class MyAdapter extends FragmentPagerAdapter{

		private AccountFgt account;//待结算
		private ToevaluateFgt toevaluate;//待评价
		private GuardFgt guard;//待上岗
		private UnconfirmFgt unconfirm;//待录取

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		/**
		 * Returns the cached fragment for the position, creating it on first use. A position
		 * outside 0 to 4 falls to default and returns null, which getCount prevents while titles
		 * holds five entries.
		 */
		@Override
		public Fragment getItem(int position) {
			BaseFragment baseFragment = null;
			switch (position) {
			case 0:
				if (allfgt==null) {
					allfgt = new AllpartFgt();
				}
				baseFragment = allfgt;
				break;
			case 1:
				if (unconfirm==null) {
					unconfirm = new UnconfirmFgt();
				}
				baseFragment = unconfirm;
				break;
			case 2:
				if (guard==null) {
					guard = new GuardFgt();
				}
				baseFragment = guard;
				break;
			case 3:
				if (account==null) {
					account = new AccountFgt();
				}
				baseFragment = account;
				break;
			case 4:
				if (toevaluate==null) {
					toevaluate = new ToevaluateFgt();
				}
				baseFragment = toevaluate;
				break;
			default:
				break;
			}
			return baseFragment;
		}
	}
	
}
