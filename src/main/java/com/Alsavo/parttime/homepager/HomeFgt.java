/*
 * Home screen fragment: it finds the device's city, asks the server for that city's home data
 * through Index, and then fills an advert slider banner, a job list and the labels of the category
 * shortcuts. Control runs from onActivityCreated, which starts a location request, to that
 * request's callback, which stores area_name and calls index.index(area_name, this). The answer
 * comes back through onComplete, which parses it into advert and list, rebuilds the banner adapter
 * and sets the list adapter. The click handlers then read area_name, job_type, job_name,
 * settlement and settlement_name, so the four shortcuts stay disabled until onComplete has filled
 * those fields.
 */
package com.Alsavo.parttime.homepager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.banner.BannerAdapter;
import cn.zero.android.common.view.banner.SliderBanner;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.Alsavo.parttime.Tool.SetMyTextColors;
import com.Alsavo.parttime.config.Config;
import com.Alsavo.parttime.details.JobdetailsAty;
import com.Alsavo.parttime.details.WebviewAty;
import com.Alsavo.parttime.http.Index;
import com.Alsavo.parttime.login.LoginAty;
import com.Alsavo.parttime.myscrollview.MyScrollView;
import com.Alsavo.parttime.myscrollview.OnScrollViewListener;
import com.Alsavo.parttime.search.SearchAty;
import com.Alsavo.parttime.ui.R;
import com.baidu.location.BDLocation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.listener.LocationListener;
import com.milatec.frame.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Map;

/**
 * 工程界面
 */
public class HomeFgt extends BaseFragment implements LinearListView.OnItemClickListener,OnScrollViewListener{

    @ViewInject(R.id.fgt_title_img_right)
    public ImageView fgt_title_img_right;// 搜索
    @ViewInject(R.id.fgt_title_tv_left)
    public TextView fgt_title_tv_left;// 切换地点

    @ViewInject(R.id.home_tv_all)
    public TextView home_tv_all;//全部
    @ViewInject(R.id.home_tv_model)
    public TextView home_tv_model;//模板
    @ViewInject(R.id.home_tv_nearby)
    public TextView home_tv_nearby;//周边
    @ViewInject(R.id.home_tv_day)
    public TextView home_tv_day;//日结
    @ViewInject(R.id.home_swipe)
    public SwipeRefreshLayout home_swipe;//下拉刷新
    @ViewInject(R.id.home_banner)
    public SliderBanner home_banner;//轮播图
    @ViewInject(R.id.home_listview)
    public LinearListView home_listview;//列表
    @ViewInject(R.id.home_viewpager)
    public ViewPager home_viewpager;
    @ViewInject(R.id.home_vpscroll)
    public MyScrollView home_vpscroll;

    public String city;

    private int displayWidth;
    private int displayheight;

    /**
     * City name from the location service or from the city picker; every shortcut sends it as the
     * "district" extra.
     */
    private String area_name;
    private String district;

    /**
     * One ImageView per advert, rebuilt on each home response so its size always matches advert
     * when the banner adapter is created.
     */
    private ArrayList<ImageView> albums;//轮播图虚拟图片
    private MyViewAdapter adapter; //轮播图适配器

    /**
     * Advert entries from the "advert" array of the response; MyViewAdapter reads their "ad_pic"
     * and "ad_content" keys by banner position.
     */
    private ArrayList<Map<String,String>> advert;//轮播图实体类
    /**
     * Job rows from "info_list", read by MyAdapter and by onItemClick through the same position.
     */
    private ArrayList<Map<String, String>> list;//工程界面实体类
    private MyAdapter myAdapter;// 工程界面适配器
    private ImageLoader imageLoader;//图片缓存

    private Index index;

    private Drawable city_down;//顶部标题向下图片

    /**
     * Job type and name from the last home response, forwarded to ModelAty; both stay null until
     * onComplete runs.
     */
    private String job_type;
    private String job_name;
    /**
     * Settlement code from the last home response; onComplete maps codes "1" to "4" to
     * settlement_name, which becomes the day shortcut's label.
     */
    private String settlement;
    private String settlement_name;

    /**
     * Request code passed to startActivityForResult for CityAty and matched again in
     * onActivityResult.
     */
    private static final int SELECTCITY=0x125;//地区筛选请求码

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Writes the key "first" with the value "true" to the private preferences file "test" each
        // time the fragment's activity is created.
        SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("test",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=mySharedPreferences.edit();
        editor.putString("first", "true");
        editor.commit();

        // The shortcuts are disabled until the first home response, because their handlers send
        // fields that only onComplete fills.
        home_tv_all.setEnabled(false);
        home_tv_nearby.setEnabled(false);
        home_tv_model.setEnabled(false);
        home_tv_day.setEnabled(false);

        // Relies on initialized() having already loaded city_down and set its bounds;
        // setCompoundDrawables draws nothing for a drawable without bounds.
        fgt_title_tv_left.setCompoundDrawables(null, null, city_down, null);

//		获取当前手机像素
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        displayheight = displayMetrics.heightPixels;
        displayWidth = displayMetrics.widthPixels;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) home_banner.getLayoutParams();

        // The banner height is two fifths of the screen width in integer arithmetic, for example
        // 1080 * 2 / 5 = 432 pixels on a 1080-pixel-wide screen.
        params.height = displayWidth * 2/5;
        params.weight = displayWidth;
        home_banner.setLayoutParams(params);

        home_listview.setOnItemClickListener(this);

        home_swipe.setColorSchemeColors(Color.parseColor("#ff0000"), Color.parseColor("#00ff00"),
                Color.parseColor("#ff00ff"), Color.parseColor("#000000"));
        // 下拉刷新
        home_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refreshes by locating the device again and reloading the home data for
                // the new city, without a progress dialog; onComplete or onError ends the refresh
                // animation.
                application.startBDLocation(new LocationListener() {

                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        area_name = application.getLocationInfo().get("CITY");
                        fgt_title_tv_left.setText(area_name);
                        district = application.getLocationInfo().get("DISTRICT");
                        index.index(area_name,HomeFgt.this);
                    }

                });
            }

        });
//        滚动监听
        home_vpscroll.SetOnScrollListener(this);
        // The first load: when the location arrives, it sets the title to the city, shows the
        // progress dialog and requests the home data.
        application.startBDLocation(new LocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                area_name = application.getLocationInfo().get("CITY");
                fgt_title_tv_left.setText(area_name);
                district = application.getLocationInfo().get("DISTRICT");
                showProgressDialog();
                index.index(area_name,HomeFgt.this);
            }

        });


    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fgt_home;
    }

    @Override
    protected void initialized() {
        // Creates the objects that onActivityCreated and the adapters use later, including the
        // city_down arrow sized to its own minimum width and height.
        albums = new ArrayList<ImageView>();
        city_down = getResources().getDrawable(R.drawable.city_down);
        city_down.setBounds(0, 0, city_down.getMinimumWidth(), city_down.getMinimumHeight());

        index = new Index();
        imageLoader = new ImageLoader(getActivity());
        myAdapter = new MyAdapter();
    }

    @Override
    protected void requestData() {

    }
    @Override
    @OnClick({R.id.home_tv_all,R.id.home_tv_model,R.id.home_tv_nearby,R.id.home_tv_day,
        R.id.fgt_title_tv_left,R.id.fgt_title_img_right})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){

            // The category shortcuts and search open their screen only when Config.isLogin() is
            // true; otherwise they open LoginAty with no extras.
            case R.id.home_tv_all:
                if (Config.isLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("district", area_name);
                    startActivity(AllpartAty.class, bundle);
                } else {
                    startActivity(LoginAty.class, null);
                }
                break;
            case R.id.home_tv_model:
                if (Config.isLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("district", area_name);
                    bundle.putString("job_type", job_type);
                    bundle.putString("job_name", job_name);
                    startActivity(ModelAty.class, bundle);
                }else{
                    startActivity(LoginAty.class,null);
                }
                break;
            case R.id.home_tv_nearby://附近
                if (Config.isLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("district", area_name);
                    startActivity(NearbyAty.class, bundle);
                } else {
                    startActivity(LoginAty.class, null);
                }

                break;
            case R.id.home_tv_day:
                if (Config.isLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("district", area_name);
                    bundle.putString("settlement", settlement);
                    bundle.putString("settlement_name", settlement_name);
                    startActivity(DayAty.class, bundle);
                }else{
                    startActivity(LoginAty.class,null);
                }
                break;
            // The city picker needs no login, and its choice comes back through onActivityResult
            // under SELECTCITY.
            case R.id.fgt_title_tv_left:
                Intent intent = new Intent(getActivity(), CityAty.class);
                startActivityForResult(intent, SELECTCITY);
                break;
            case R.id.fgt_title_img_right:
                if (Config.isLogin()) {
                    startActivity(SearchAty.class, null);
                } else {
                    startActivity(LoginAty.class, null);
                }
                break;
        }
    }

    @Override
    public void onItemClick(LinearListView parent, View view, int position, long id) {
        if (Config.isLogin()) {
            String r_id = list.get(position).get("r_id");
            Bundle bundle = new Bundle();
            bundle.putString("r_id", r_id);
            startActivity(JobdetailsAty.class, bundle);
        }else{
            startActivity(LoginAty.class, null);
        }
    }
    /**
     * 当城市选取时调用此方法
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a result has no Intent, so this check leaves the current city
        // and data as they are.
        if(data!=null){

            switch (requestCode) {
                case SELECTCITY:// 选择地区
                    System.out.println("what is"+data);
                    // The picked city replaces area_name and the title, and the home data is
                    // requested again for it; district is not updated here.
                    area_name = data.getExtras().getString("area_name");
                    fgt_title_tv_left.setText(area_name);
                    index.index(area_name, this);
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
        if (requestUrl.contains("Index")) {
            home_tv_all.setEnabled(true);
            home_tv_nearby.setEnabled(true);
            home_tv_model.setEnabled(true);
            home_tv_day.setEnabled(true);

            // albums is rebuilt before the new adapter so the banner page count
            // (ListUtils.getSize(albums)) and its dot count match this response's adverts.
            albums = new ArrayList<ImageView>();
            Map<String, String> data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
            advert = JSONUtils.parseKeyAndValueToMapList(data.get("advert"));

            for (int i = 0; i<advert.size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                albums.add(imageView);
            }
            adapter = new MyViewAdapter();
            home_banner.setAdapter(adapter);
            home_banner.setDotNum(ListUtils.getSize(albums));
            home_banner.beginPlay();

            // The server may send the literal text "null" for info_list; an empty list is used
            // then, so MyAdapter still has a list to count.
            if (data.get("info_list").equals("null")) {
                list = new ArrayList<Map<String, String>>();
            }else{
                list = JSONUtils.parseKeyAndValueToMapList(data.get("info_list"));
            }


            // Setting the adapter again on each response makes the LinearListView redraw from the
            // new list.
            home_listview.setAdapter(myAdapter);
            home_swipe.setRefreshing(false);

            job_type=data.get("job_type");
            job_name=data.get("job_name");
            home_tv_model.setText(data.get("job_name"));

            settlement=data.get("settlement");
            // Codes map to labels: "1" daily, "2" weekly, "3" monthly, "4" paid on completion; the
            // label is also sent to DayAty as settlement_name.
            if (settlement.equals("1")){
                settlement_name="日结专区";
            }else if (settlement.equals("2")){
                settlement_name="周结专区";
            }else if (settlement.equals("3")){
                settlement_name="月结专区";
            }else if (settlement.equals("4")){
                settlement_name="完工结算";
            }
            home_tv_day.setText(settlement_name);

        }
    }
    @Override
    public void onError(Map<String, String> error) {
        // Stops the pull-to-refresh animation after a failed request; the shortcuts keep their
        // current enabled state.
        super.onError(error);
        home_swipe.setRefreshing(false);
    }
    /**
     * Banner pages reuse the ImageViews in albums by position and load each image from the
     * matching advert entry.
     */
    private class MyViewAdapter extends BannerAdapter{

        @Override
        public View getView(LayoutInflater layoutInflater, final int position) {
            final ImageView imageView = albums.get(position);

            // The position is final so the click listener below opens the "ad_content" of this
            // same advert in WebviewAty.
            imageLoader.disPlay(imageView, advert.get(position).get("ad_pic"));
//            广告详情
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_content",advert.get(position).get("ad_content"));
                    startActivity(WebviewAty.class,  bundle);
                }
            });
            return imageView;
        }
        @Override
        public int getCount() {
            return ListUtils.getSize(albums);
        }

    }
    private class MyAdapter extends BaseAdapter {
        /**
         * One holder field shared by every getView call; it is reassigned on each call, from a new
         * row or from a recycled row's tag.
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
        public View getView(int position, View view, ViewGroup parent) {

            Map<String, String> map = list.get(position);

            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_list, parent, false);
                viewHolder = new ViewHolder();

                // xUtils fills the holder's @ViewInject fields from the new row, and the tag lets
                // a recycled row skip this lookup.
                ViewUtils.inject(viewHolder, view);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // settlement_period must be a decimal integer string, because Integer.parseInt throws
            // on anything else; values 0 to 4 choose the label.
            int period = Integer.parseInt(map.get("settlement_period"));
            switch (period){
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
                case 4:
                    viewHolder.item_home_tv_month.setText("完工结算");
                    break;

            }
            String type_name = map.get("type_name");
            String color = SetMyTextColors.SetColor(type_name);
            // mutate() gives this view its own copy of the background, so setting the colour for
            // one job type does not change other rows that share the same drawable state.
            GradientDrawable drawable = (GradientDrawable) viewHolder.item_home_tv_month.getBackground().mutate();
            drawable.setColor(Color.parseColor(color));
            viewHolder.item_home_tv_zy.setText(type_name);
            viewHolder.item_home_tv_contract.setText(map.get("real_count"));
            viewHolder.item_home_tv_uncontract.setText(map.get("count"));
            viewHolder.item_home_tv_r_name.setText(map.get("r_name"));
            viewHolder.item_home_tv_money.setText(map.get("r_money"));
            viewHolder.item_home_tv_money_type.setText(map.get("money_type"));
            viewHolder.item_home_tv_address.setText(map.get("district"));

            // job_time is a JSON array of entries with a "time" key; the row shows the first and
            // last times joined by a space, for example three entries "a", "b", "c" show "a c",
            // and a single entry shows its time twice.
            if(map.get("job_time") != null && !map.get("job_time").equals("")){
                ArrayList<Map<String,String>> job_time=JSONUtils.parseKeyAndValueToMapList(map.get("job_time"));
                if(!job_time.isEmpty()){
                    viewHolder.item_home_tv_times.setText(job_time.get(0).get("time")
                            + " " + job_time.get(job_time.size()-1).get("time"));
                }
            }
            return view;
        }

        private class ViewHolder {

            @ViewInject(R.id.item_home_tv_address)
            public TextView item_home_tv_address;

            @ViewInject(R.id.item_home_tv_contract)
            public TextView item_home_tv_contract;

            @ViewInject(R.id.item_home_tv_money)
            public TextView item_home_tv_money;

            @ViewInject(R.id.item_home_tv_money_type)
            public TextView item_home_tv_money_type;

            @ViewInject(R.id.item_home_tv_month)
            public TextView item_home_tv_month;

            @ViewInject(R.id.item_home_tv_r_name)
            public TextView item_home_tv_r_name;

            @ViewInject(R.id.item_home_tv_times)
            public TextView item_home_tv_times;

            @ViewInject(R.id.item_home_tv_uncontract)
            public TextView item_home_tv_uncontract;

            @ViewInject(R.id.item_home_tv_zy)
            public TextView item_home_tv_zy;

        }

    }

    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {

        // Pull-to-refresh works only when the scroll view is at its top (y is 0); any downward
        // scroll disables it so a swipe scrolls the content instead.
        if (y>0) {

            home_swipe.setEnabled(false);

        }else{
            home_swipe.setEnabled(true);
        }
    }

}
