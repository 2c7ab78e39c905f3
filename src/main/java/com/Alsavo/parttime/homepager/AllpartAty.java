/*
 * Shows a paged list of part-time jobs for the district passed in the launching intent, narrowed
 * by three dropdown filters: area, job type and settlement period. Every request goes through
 * News.news with the page number p, the district and the three current filter values. Page 1
 * replaces the rows, and each pull-up asks for the next page. Each News/News response also
 * refreshes the area and type lists that the filter popups show. The three filter buttons stay
 * disabled until the first response or error arrives. Tapping a row opens JobdetailsAty with that
 * job's r_id.
 */
package com.Alsavo.parttime.homepager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.Alsavo.parttime.Tool.SetMyTextColors;
import com.Alsavo.parttime.details.JobdetailsAty;
import com.Alsavo.parttime.http.News;
import com.Alsavo.parttime.popwindow.Nowpop;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AllpartAty extends BaseAty {
    @ViewInject(R.id.aty_title_tv_center)
    public TextView aty_title_tv_center;
    @ViewInject(R.id.aty_title_img_right)
    public ImageView aty_title_img_right;
    @ViewInject(R.id.now_lay_address)
    public LinearLayout now_lay_address;
    @ViewInject(R.id.now_tv_address)
    public TextView now_tv_address;
    @ViewInject(R.id.now_lay_all)
    public LinearLayout now_lay_all;
    @ViewInject(R.id.now_tv_all)
    public TextView now_tv_all;
    @ViewInject(R.id.now_lay_js)
    public LinearLayout now_lay_js;
    @ViewInject(R.id.now_tv_js)
    public TextView now_tv_js;
    @ViewInject(R.id.now_fgt_lv)
    public PullToRefreshListView now_fgt_lv;
    @ViewInject(R.id.fgt_now_lay)
    public LinearLayout fgt_now_lay;
    @ViewInject(R.id.allpart_swipe)
    public SwipeRefreshLayout allpart_swipe;

    private Drawable red;
    private Drawable gray;
    private Drawable city_red_down;
    private Nowpop menuWindow2;
    private Context mContext;
    private PopupWindow popupWindow;
    private View contentView;
    private ListView listview;
    private MyAdapter myAdapter;
    private Myadaper myadaper;
    private News allnews;
    /**
     * Page number of the request in flight or last loaded. 1 means onComplete replaces list and
     * larger values mean it appends; onError and onException step it back by one so a failed page
     * is asked for again.
     */
    private int p;
    /**
     * Read once from the "district" intent extra and sent unchanged with every request.
     */
    private String district_name;
    /**
     * type and district are replaced by each response; pop_list is pointed at one of type,
     * district or js (the same list object, not a copy) before a popup is shown.
     */
    private ArrayList<Map<String, String>> type, district, list, pop_list;
    private ArrayList<Map<String, String>> js;
    private LinearLayout addx_lay_dismiss;
    /**
     * Becomes true once the first popup is built and is not reset here, so later filter taps
     * always dismiss the previous popup first.
     */
    private boolean Pop = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_all;
    }

    Map<String, String> adds;
    /**
     * The index of each label becomes its settlement_period code in js, e.g. "月结" at index 3 is
     * stored as "3", which MyAdapter.getView maps back to the same label in case 3.
     */
    String jss[] = {"全部", "日结", "周结", "月结", "完工结算"};
    /**
     * Filter values sent with every request; all three start empty, and each is set only by
     * choosing a row in its popup.
     */
    String r_t_id = "";
    String area_id = "";
    String settlement_period = "";
    private Object red_triangle;
    /**
     * Row highlighted in the open popup; it is copied from one of the three saved indexes below
     * before the popup is shown.
     */
    private int position;
    /**
     * Saved selected index per filter. Starting at 0 makes the first row of each popup highlighted
     * until the user chooses another.
     */
    private int position_js = 0;
    private int position_type = 0;
    private int position_district = 0;

    @Override
    protected void initialized() {
        red = getResources().getDrawable(R.drawable.red_triangle);
        gray = getResources().getDrawable(R.drawable.gray_triangle);
        city_red_down = getResources().getDrawable(R.drawable.city_red_down);
        // setCompoundDrawables draws a drawable only inside its bounds, so bounds are set once
        // here at the intrinsic minimum size before any of these are attached to the filter
        // labels.
        red.setBounds(0, 0, red.getMinimumWidth(), red.getMinimumHeight());
        gray.setBounds(0, 0, gray.getMinimumWidth(), gray.getMinimumHeight());
        city_red_down.setBounds(0, 0, city_red_down.getMinimumWidth(), city_red_down.getMinimumHeight());
        allnews = new News();
        // getExtras() must not be null: the launching intent has to carry a bundle, and its
        // "district" string is used as is, even if it is null.
        district_name = getIntent().getExtras().getString("district");
        pop_list = new ArrayList<>();
        myAdapter = new MyAdapter();
        type = new ArrayList<>();
        district = new ArrayList<>();
        list = new ArrayList<>();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // A fresh load always starts at page 1 with whatever filter values are current.
        p = 1;
        allnews.news(p, district_name, r_t_id, area_id, settlement_period, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty_title_tv_center.setText("全部");
        aty_title_img_right.setVisibility(View.GONE);
        // Filter buttons stay off until onComplete or onError has filled the type and district
        // lists the popups read from.
        now_lay_address.setEnabled(false);
        now_lay_all.setEnabled(false);
        now_lay_js.setEnabled(false);

        js = new ArrayList<>();

        // Builds the fixed settlement-period list locally; unlike type and district it never comes
        // from the server.
        for (int i = 0; i < jss.length; i++) {
            adds = new HashMap<>();
            adds.put("settlement_period", i + "");
            adds.put("jss", jss[i]);
            js.add(adds);
        }

        // Colours cycled by the swipe spinner while it refreshes.
        allpart_swipe.setColorSchemeColors(Color.parseColor("#ff0000"), Color.parseColor("#00ff00"), Color.parseColor("#ff00ff"), Color.parseColor("#000000"));

        allpart_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh reloads page 1 and keeps the current filters.
                p = 1;
                allnews.news(p, district_name, r_t_id, area_id, settlement_period, AllpartAty.this);
            }
        });

        now_fgt_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Left empty because pulling down is handled by allpart_swipe; only pull-up loading is
            // used on this list.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // p is raised before the request so onComplete sees it as a later page and
                // appends.
                p = p + 1;
                allnews.news(p, district_name, r_t_id, area_id, settlement_period, AllpartAty.this);
            }
        });


        final ListView listView = now_fgt_lv.getRefreshableView();
        // Swipe-to-refresh is allowed only when the list is idle and its first row is visible. It
        // is turned off during touch scrolls, flings and every onScroll callback away from the
        // first row, so the outer layout does not take drags meant to scroll the list.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        allpart_swipe.setEnabled(false);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (listView.getFirstVisiblePosition() == 0) {
                            allpart_swipe.setEnabled(true);
                        } else {
                            allpart_swipe.setEnabled(false);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        allpart_swipe.setEnabled(false);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > 0) {
                    allpart_swipe.setEnabled(false);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 converts the clicked row position into an index into list, which
                // counts row 0 as not part of the data.
                String r_id = list.get(position - 1).get("r_id");
                Bundle bundle = new Bundle();
                bundle.putString("r_id", r_id);
                startActivity(JobdetailsAty.class, bundle);
            }
        });

    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        // Refresh indicators are stopped and filter buttons enabled for every response, not only
        // News/News.
        allpart_swipe.setRefreshing(false);
        now_lay_address.setEnabled(true);
        now_lay_all.setEnabled(true);
        now_lay_js.setEnabled(true);
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
        // Only News/News responses change the list; other URLs just end the loading state.
        if (requestUrl.contains("News/News")) {
            Map<String, String> data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
            // The type and district filter lists are replaced by every News/News page, including
            // later pages.
            type = JSONUtils.parseKeyAndValueToMapList(data.get("Type"));
            System.out.println(data.get("district"));
            district = JSONUtils.parseKeyAndValueToMapList(data.get("district"));
            // Page 1 replaces the rows, a later page appends (as in NowFgt).
            if (p == 1) {
                list = JSONUtils.parseKeyAndValueToMapList(data.get("rel_info"));
            } else {
                list.addAll(JSONUtils.parseKeyAndValueToMapList(data.get("rel_info")));
            }
            now_fgt_lv.setVisibility(View.VISIBLE);
            // Page 1 shows from the top; a later page is added under the rows the reader sees.
            if (p == 1) {
                now_fgt_lv.setAdapter(myAdapter);
            } else {
                myAdapter.notifyDataSetChanged();
            }
        }
        // Ends the pull-up loading footer whichever URL answered.
        now_fgt_lv.onRefreshComplete();
    }

    @Override
    public void onError(Map<String, String> error) {
        super.onError(error);
        // On a first-page failure, old results are dropped so they are not shown under the new
        // filter. Failures on later pages keep what is already listed, and the next pull-up asks
        // for the failed page again.
        if (!list.isEmpty()) {
            if (p == 1) {
                list.clear();
            }
        }
        if (p > 1) {
            p--;
        }

        // The error body is still parsed for data, so the Type and district filter lists are
        // refreshed from it as on success.
        Map<String, String> data = JSONUtils.parseKeyAndValueToMap(error.get("data"));
        type = JSONUtils.parseKeyAndValueToMapList(data.get("Type"));
        System.out.println(data.get("district"));
        district = JSONUtils.parseKeyAndValueToMapList(data.get("district"));
        // Hides the list only when no rows remain, e.g. after a failed page-1 request has cleared
        // old results.
        if (list.isEmpty()) {
            now_fgt_lv.setVisibility(View.GONE);
        }
        allpart_swipe.setRefreshing(false);
        now_lay_address.setEnabled(true);
        now_lay_all.setEnabled(true);
        now_lay_js.setEnabled(true);
        now_fgt_lv.onRefreshComplete();
    }

    @Override
    public void onException(Exception exception) {
        super.onException(exception);
        // No connection: the next pull-up asks for the failed page again.
        if (p > 1) {
            p--;
        }
        allpart_swipe.setRefreshing(false);
        now_fgt_lv.onRefreshComplete();
    }

    /**
     * Tells Myadaper which key to show: 1 reads area_name, 2 reads jss, 3 reads type_name. It must
     * match the pop_list chosen in onClick.
     */
    public int whatIs = 0;

    @OnClick({R.id.now_lay_address, R.id.now_lay_all, R.id.now_lay_js})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.now_lay_address:
                // Any popup still open is closed before a new one is built, so only one is shown
                // at a time.
                if (Pop) {
                    popupWindow.dismiss();
                }
                whatIs = 1;
                // pop_list, position and whatIs must all be set before showPopwindow, because the
                // new Myadaper reads them as soon as the list lays out.
                pop_list = district;
                position = position_district;
                showPopwindow(v, "district");
                // settextColor first greys all three labels; the tapped label is then turned red,
                // so this order leaves exactly one highlighted.
                settextColor();
                now_tv_address.setTextColor(Color.parseColor("#fd2c4c"));
                now_tv_address.setCompoundDrawables(null, null, red, null);
                break;
            case R.id.now_lay_all:
                if (Pop) {
                    popupWindow.dismiss();
                }
                whatIs = 3;
                pop_list = type;
                position = position_type;
                showPopwindow(v, "type");
                settextColor();
                now_tv_all.setTextColor(Color.parseColor("#fd2c4c"));
                now_tv_all.setCompoundDrawables(null, null, red, null);
                break;
            case R.id.now_lay_js:
                if (Pop) {
                    popupWindow.dismiss();
                }
                whatIs = 2;
                pop_list = js;
                position = position_js;
                showPopwindow(v, "js");
                settextColor();
                now_tv_js.setTextColor(Color.parseColor("#fd2c4c"));
                now_tv_js.setCompoundDrawables(null, null, red, null);
                break;
        }
    }

    /**
     * Resets all three filter labels to the unselected grey text and grey triangle; it runs
     * whenever a popup is closed or another is opened.
     */
    private void settextColor() {
        now_tv_all.setTextColor(Color.parseColor("#6a6a69"));
        now_tv_address.setTextColor(Color.parseColor("#6a6a69"));
        now_tv_js.setTextColor(Color.parseColor("#6a6a69"));
        now_tv_address.setCompoundDrawables(null, null, gray, null);
        now_tv_all.setCompoundDrawables(null, null, gray, null);
        now_tv_js.setCompoundDrawables(null, null, gray, null);
    }

    public void showPopwindow(View view, final String positions) {
        // A new content view, popup and adapter are made on every open, so nothing from an earlier
        // popup is reused.
        contentView = LayoutInflater.from(this).inflate(R.layout.addxml, null);
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        Pop = true;
        popupWindow.setAnimationStyle(R.style.anim_push);
        popupWindow.setOutsideTouchable(false);
        // Translucent black backdrop behind the popup; a background drawable also lets the window
        // be dismissed by the back key.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#50000000"));
        popupWindow.setBackgroundDrawable(dw);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch released below the top edge of the adddsd view counts as a tap outside
                // the list and closes the popup, resetting the label colours.
                int height = contentView.findViewById(R.id.adddsd).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height) {
                        settextColor();
                        popupWindow.dismiss();
                    }
                }
                // Returning true consumes every touch on the content view, including those that do
                // not dismiss.
                return true;
            }
        });

        listview = (ListView) contentView.findViewById(R.id.pop_listview);
        addx_lay_dismiss = (LinearLayout) contentView.findViewById(R.id.addx_lay_dismiss);
        myadaper = new Myadaper();
        listview.setAdapter(myadaper);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions names the filter being chosen and decides which request field, saved
                // index and label text the tapped row updates.
                if (positions.equals("js")) {
                    settlement_period = pop_list.get(position).get("settlement_period");
                    position_js = position;
                    now_tv_js.setText(pop_list.get(position).get("jss"));
                } else if (positions.equals("type")) {
                    r_t_id = pop_list.get(position).get("r_t_id");
                    position_type = position;
                    now_tv_all.setText(pop_list.get(position).get("type_name"));

                } else if (positions.equals("district")) {
                    area_id = pop_list.get(position).get("area_id");
                    position_district = position;
                    now_tv_address.setText(pop_list.get(position).get("area_name"));
                }
                // Records the new selection for highlighting; the popup is dismissed right after,
                // so this matters mainly for the saved indexes above.
                AllpartAty.this.position = position;
                myadaper.notifyDataSetChanged();
                popupWindow.dismiss();
                settextColor();
                showProgressDialog();
                // Any filter change restarts at page 1 so onComplete replaces the list instead of
                // appending to results from the old filter.
                p = 1;
                allnews.news(p, district_name, r_t_id, area_id, settlement_period, AllpartAty.this);

            }
        });
        addx_lay_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settextColor();
                popupWindow.dismiss();
            }
        });

        // Anchored below fgt_now_lay, the bar holding the three filter buttons, so the popup opens
        // under it.
        popupWindow.showAsDropDown(fgt_now_lay);
    }

    /**
     * Binds rows of list to item_home_list views, recycling views through a ViewHolder stored as
     * each view's tag.
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * Holds only the holder of the row being bound; it is reassigned on every getView call.
         */
        private ViewHolder viewHolder;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            Map<String, String> map = list.get(position);
            if (contentView == null) {
                contentView = LayoutInflater.from(AllpartAty.this).inflate(R.layout.item_home_list, parent, false);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, contentView);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            // settlement_period must be an integer string or parseInt throws. A value outside 0 to
            // 4 matches no case and sets no text, so a recycled view keeps its earlier label.
            int period = Integer.parseInt(map.get("settlement_period"));

            switch (period) {
                case 4:
                    viewHolder.item_home_tv_month.setText("完工结算");
                    break;
                case 0:
                    viewHolder.item_home_tv_month.setText("全部");
                    break;
                case 1:
                    viewHolder.item_home_tv_month.setText("日结");
                    break;
                case 2:
                    viewHolder.item_home_tv_month.setText("周结");
                    break;
                case 3:
                    viewHolder.item_home_tv_month.setText("月结");
                    break;
            }

            String type_name = map.get("type_name");
            // The label background is mutated first so that changing its colour affects this view
            // only, not other rows sharing the same drawable state.
            String setColor = SetMyTextColors.SetColor(type_name);
            GradientDrawable drawable = (GradientDrawable) viewHolder.item_home_tv_month.getBackground().mutate();
            drawable.setColor(Color.parseColor(setColor));
            viewHolder.item_home_tv_zy.setText(type_name);
            // real_count and count are shown as given, without parsing, so a missing value shows
            // as empty text.
            viewHolder.item_home_tv_contract.setText(map.get("real_count"));
            viewHolder.item_home_tv_uncontract.setText(map.get("count"));
            viewHolder.item_home_tv_r_name.setText(map.get("r_name"));
            viewHolder.item_home_tv_money.setText(map.get("r_money"));
            viewHolder.item_home_tv_money_type.setText(map.get("money_type"));
            viewHolder.item_home_tv_address.setText(map.get("district"));

            // Shows the first and last job_time entries separated by a space. A one-entry list
            // shows the same time twice; an empty list, or no job_time, shows no times.
            if (map.get("job_time") != null) {
                ArrayList<Map<String, String>> job_time = JSONUtils.parseKeyAndValueToMapList(map.get("job_time"));
                viewHolder.item_home_tv_times.setText(job_time.isEmpty() ? "" : job_time.get(0).get("time") + " " + job_time.get(job_time.size() - 1).get("time"));
            } else {
                viewHolder.item_home_tv_times.setText("");
            }

            return contentView;
        }

        private class ViewHolder {
            @ViewInject(R.id.item_home_tv_month)
            public TextView item_home_tv_month;
            @ViewInject(R.id.item_home_tv_zy)
            public TextView item_home_tv_zy;
            @ViewInject(R.id.item_home_tv_contract)
            public TextView item_home_tv_contract;
            @ViewInject(R.id.item_home_tv_uncontract)
            public TextView item_home_tv_uncontract;
            @ViewInject(R.id.item_home_tv_r_name)
            public TextView item_home_tv_r_name;
            @ViewInject(R.id.item_home_tv_money)
            public TextView item_home_tv_money;
            @ViewInject(R.id.item_home_tv_money_type)
            public TextView item_home_tv_money_type;
            @ViewInject(R.id.item_home_tv_address)
            public TextView item_home_tv_address;
            @ViewInject(R.id.item_home_tv_times)
            public TextView item_home_tv_times;
        }
    }

    /**
     * Binds pop_list to popup rows, taking the text key from whatIs and highlighting the row equal
     * to position.
     */
    private class Myadaper extends BaseAdapter {

        private ViewHolder viewHolder;

        @Override
        public int getCount() {
            return pop_list.size();
        }

        @Override
        public Object getItem(int position) {
            return pop_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is ignored, so no colour or
            // text carries over between rows.
            View view = LayoutInflater.from(AllpartAty.this).inflate(R.layout.item_pop_text, null);
            TextView text = (TextView) view.findViewById(R.id.item_pop_tv_text);
            if (whatIs == 1) {
                text.setText(pop_list.get(position).get("area_name"));
            } else if (whatIs == 2) {
                text.setText(pop_list.get(position).get("jss"));
            } else if (whatIs == 3) {
                text.setText(pop_list.get(position).get("type_name"));
            }
            // Only the selected row is turned red; others keep the colour from the item_pop_text
            // layout because each view is fresh.
            if (position == AllpartAty.this.position) {
                text.setTextColor(Color.parseColor("#fd2c4c"));
            }
            return view;
        }

        private class ViewHolder {

        }
    }
}
