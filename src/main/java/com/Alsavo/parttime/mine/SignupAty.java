/*
 * Lists the members signed up for one record, identified by the r_id extra that the caller must
 * supply. requestData and a pull to refresh both call PartTime.memberList with r_id. onComplete
 * replaces list from the data array and either attaches MyAdapter or hides the list when it is
 * empty. Tapping a member opens PersondetailsAty with that member's m_id, and both onComplete and
 * onError end the refresh so a pull never stays pending.
 */
package com.Alsavo.parttime.mine;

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
import cn.zero.android.common.view.RoundedImageView;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.Alsavo.parttime.details.PersondetailsAty;
import com.Alsavo.parttime.http.PartTime;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * 已报名
 */
public class SignupAty extends BaseAty {
    @ViewInject(R.id.aty_title_tv_center)
    public TextView aty_title_tv_center;
    @ViewInject(R.id.aty_title_img_right)
    public ImageView aty_title_img_right;
    @ViewInject(R.id.signup_lv)
    public PullToRefreshListView signup_lv;

    private MyAdapter adapter;
    private PartTime partTime;
    private String r_id;
    private ArrayList<Map<String, String>> list;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty_title_tv_center.setText("已报名");
        aty_title_img_right.setVisibility(View.GONE);
        signup_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one past the list index, so position 1 opens the first
                // member. The id goes out under the key m_head_id.
                String m_head_id=list.get(position-1).get("m_id");
                Bundle bundle=new Bundle();
                bundle.putString("m_head_id",m_head_id);
                startActivity(PersondetailsAty.class,bundle);
            }
        });

        signup_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull sends the same request again, and the reply goes through onComplete like
                // the first load.
                partTime.memberList(r_id,SignupAty.this);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_signup;
    }

    @Override
    protected void initialized() {
        // getCount reads list, so the adapter is attached only after onComplete has set list.
        adapter = new MyAdapter();
        // getExtras() is read directly, so the starting intent must carry r_id.
        r_id = getIntent().getExtras().getString("r_id");
        partTime = new PartTime();
        imageLoader = new ImageLoader(this);
    }

    @Override
    protected void requestData() {
        showProgressContent();
        partTime.memberList(r_id, this);
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
        if (requestUrl.contains("memberList")) {
            list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
            // An empty data array hides the list instead of attaching the adapter.
            if (!list.isEmpty()) {
                signup_lv.setVisibility(View.VISIBLE);
                signup_lv.setAdapter(adapter);
            } else {
                signup_lv.setVisibility(View.GONE);
            }
        }
        // Runs for every reply, including those whose URL lacks memberList, so the pull indicator
        // always stops.
        signup_lv.onRefreshComplete();
    }

    @Override
    public void onError(Map<String, String> error) {
        super.onError(error);
        signup_lv.onRefreshComplete();
    }

    private class MyAdapter extends BaseAdapter {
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
                contentView = LayoutInflater.from(SignupAty.this).inflate(R.layout.item_signup_list, null);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, contentView);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            // Loads the m_head_pic URL into the round head image.
            imageLoader.disPlay(viewHolder.item_signup_roundimg_heard, map.get("m_head_pic"));
            // A sex code of "2" selects the woman icon, and any other value shows the man icon.
            if (map.get("m_sex").equals("2")){
                viewHolder.item_signup_img_gender.setImageResource(R.drawable.woman);
            } else {
                viewHolder.item_signup_img_gender.setImageResource(R.drawable.man);
            }
            viewHolder.item_signup_tv_name.setText(map.get("m_name"));
            viewHolder.item_signup_tv_school.setText(map.get("school"));
            return contentView;
        }

        private class ViewHolder {
            @ViewInject(R.id.item_signup_roundimg_heard)
            public RoundedImageView item_signup_roundimg_heard;
            @ViewInject(R.id.item_signup_img_gender)
            public ImageView item_signup_img_gender;
            @ViewInject(R.id.item_signup_tv_name)
            public TextView item_signup_tv_name;
            @ViewInject(R.id.item_signup_tv_school)
            public TextView item_signup_tv_school;
        }
    }

}
