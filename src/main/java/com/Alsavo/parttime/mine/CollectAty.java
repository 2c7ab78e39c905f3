/*
 * Shows the user's saved part-time jobs in a pull-to-refresh list. Both onResume and a pull
 * gesture call collect.collectRelease with the user ID. onComplete replaces the list and
 * reattaches MyAdapter, while onError hides the list and ends the refresh. Tapping a row opens
 * JobdetailsAty with that job's r_id. MyAdapter reads the activity's list field directly, so the
 * list must be loaded before the adapter is drawn.
 */
package com.Alsavo.parttime.mine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.Alsavo.parttime.Tool.SetMyTextColors;
import com.Alsavo.parttime.Tool.Toouitls;
import com.Alsavo.parttime.details.JobdetailsAty;
import com.Alsavo.parttime.http.Collect;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * 功能：我的收藏
 */

public class CollectAty extends BaseAty {

    @ViewInject(R.id.aty_title_tv_center)
    public TextView                     aty_title_tv_center;  //标题中心;
    @ViewInject(R.id.aty_title_img_right)
    public ImageView                    aty_title_img_right; //标题右边图片;
    @ViewInject(R.id.collect_lv)
    public PullToRefreshListView        collect_lv; //下拉刷新的ListView，用来加载显示收藏的兼体列表;
    private MyAdapter                   adapter; //  listView的适配器对象;
    private Collect                     collect; // Collect网络请求对象;
    private ArrayList<Map<String, String>> list; //收藏表单;
    private String  m_id;//用户ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty_title_tv_center.setText("我的收藏"); // 标题;
        aty_title_img_right.setVisibility(View.GONE);// 设置隐藏标题右边的图片;
        collect_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { //设置单个条目的点击监听器对象;
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { //当单个项目被点击的时候触发的事件回调方法;
                // Row positions from this view are one ahead of list indexes, so position 1 maps
                // to list entry 0.
                String r_id = list.get(position - 1).get("r_id");
                Bundle bundle = new Bundle();
                bundle.putString("r_id", r_id);
                startActivity(JobdetailsAty.class, bundle); //开启兼职详情界面;
            }
        });

        // A pull re-runs the same request as onResume; onComplete or onError ends the refresh
        // animation.
        collect_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() { //设置刷新监听器事件对象;
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {// 当开始刷新的时候触发的事件回调方法;
                collect.collectRelease(m_id, CollectAty.this);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_collect; //布局文件;
    }

    @Override
    protected void initialized() {
        // collect, adapter and m_id are set here before onResume issues the first request.
        collect = new Collect();
        adapter = new MyAdapter();
        m_id = application.getUserInfo().get("m_id"); //得到用户ID;
    }

    @Override
    protected void requestData() {
    }

    /**
     * Reloads every time the screen becomes visible, including after returning from JobdetailsAty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showProgressContent(); //显示进度条;
        collect.collectRelease(m_id, this); //获取收藏;
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr); //转为map;
        if (requestUrl.contains("collectRelease")) {
            // The whole list is replaced on each reply. Calling setAdapter again makes the view
            // redraw from the new data.
            list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
            collect_lv.setVisibility(View.VISIBLE);
            collect_lv.setAdapter(adapter);
            collect_lv.onRefreshComplete(); //刷新完毕;
        }
    }

    @Override
    public void onError(Map<String, String> error) {
        super.onError(error);
        // On error the list is hidden entirely rather than showing stale rows.
        collect_lv.setVisibility(View.GONE);
        collect_lv.onRefreshComplete(); //刷新完毕;
    }

    private class MyAdapter extends BaseAdapter {

        /**
         * A single field reused by getView, reassigned on each call to the holder of the row being
         * drawn.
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
        public View getView(int position, View convertView, ViewGroup parent) { //条目样式逻辑处理;
            Map<String, String> map = list.get(position);
            // New rows are inflated and injected once. Recycled rows reuse the ViewHolder stored
            // in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(CollectAty.this).inflate(R.layout.item_collect_list, null);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, convertView); // 注入ViewHolder中的组件;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String type_name = map.get("type_name");
            // SetMyTextColors.SetColor maps the job type name to a color string, which
            // Color.parseColor reads below.
            String setColor = SetMyTextColors.SetColor(type_name);

            // The collect_rect drawable is decoded from its raw resource and passed with the type
            // color to Toouitls.getAlphaBitmap. The resulting bitmap becomes this row's type badge
            // background, so each job type gets its own tint.
            InputStream is = getResources().openRawResource(R.drawable.collect_rect);
            BitmapDrawable mBitmapDrawable = new BitmapDrawable(is);
            try {
                is.close();
            } catch (IOException e) {
            }
            Bitmap mBitmap = mBitmapDrawable.getBitmap();
            Bitmap mBitmap2 = Toouitls.getAlphaBitmap(mBitmap, Color.parseColor(setColor));
            BitmapDrawable bd = new BitmapDrawable(mBitmap2);
            viewHolder.item_collect_post.setBackground(bd);//对图片背景颜色进行设置
            viewHolder.item_collect_post.setText(type_name); // 设置兼职类型;
            viewHolder.item_collect_tv_type_name.setText(map.get("r_name")); // 设置兼职名称;
            // job_time is a JSON list of entries with a "time" key. The row shows the first and
            // last times joined by a space, so three entries show entries one and three, and a
            // single entry shows its time twice. At least one entry is needed.
            ArrayList<Map<String, String>> job_time = JSONUtils.parseKeyAndValueToMapList(map.get("job_time"));
            viewHolder.item_collect_tv_time.setText(job_time.get(0).get("time") + " " + job_time.get(job_time.size() - 1).get("time")); //设置兼体时间;
            viewHolder.item_collect_tv_address.setText(map.get("district")); //设置兼体地址;
            return convertView;
        }

        /**
         * Fields are filled by ViewUtils.inject from the row layout through the ViewInject ids.
         */
        private class ViewHolder {

            @ViewInject(R.id.item_collect_post)
            public TextView item_collect_post;// 兼职相关工作类型;
            @ViewInject(R.id.item_collect_tv_type_name)
            public TextView item_collect_tv_type_name; // 兼职名称;
            @ViewInject(R.id.item_collect_tv_time)
            public TextView item_collect_tv_time; // 兼职时间;
            @ViewInject(R.id.item_collect_tv_address)
            public TextView item_collect_tv_address; // 兼职地址;


        }
    }
}
