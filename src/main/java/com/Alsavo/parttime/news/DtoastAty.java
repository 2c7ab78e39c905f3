/*
 * Shows the signed-in member's notification messages in a list fetched through MemberNews, and
 * handles every server answer in onComplete, where a substring of the request URL picks the
 * branch. Tapping a row asks the server to mark it read; when that answer arrives, a screen chosen
 * by the row's type_info opens. A long press offers a one-item dialog that deletes the row. The
 * row index goes into a field before each request because the answer comes back later through the
 * callback, which reads that field.
 */
package com.Alsavo.parttime.news;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.details.JobdetailsAty;
import com.Alsavo.parttime.details.PartdetailsAty;
import com.Alsavo.parttime.http.MemberNews;
import com.Alsavo.parttime.mine.CertificationAty;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Map;

public class DtoastAty extends BaseAty {

    @ViewInject(R.id.aty_title_tv_center)
    public TextView aty_title_tv_center;
    @ViewInject(R.id.aty_title_img_right)
    public ImageView aty_title_img_right;
    @ViewInject(R.id.dtoast_fgt_lv)
    public ListView dtoast_fgt_lv;

    /**
     * Rows parsed from the newsList answer; null until the first answer, which is why the adapter
     * is attached only at that point.
     */
    private ArrayList<Map<String, String>> list;

    private MyAdapter myAdapter;
    private MemberNews memberNews;

    /**
     * Read once in initialized and sent with every newsList request.
     */
    private String m_id;

    /**
     * 点击时的位置
     */
    private int lv_position;

    /**
     * 删除时的位置
     */
    private int remove_position;

    /**
     * The long-press dialog's only choice, so its handler never looks at which.
     */
    String[] items = new String[]{"删除"};

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_dtoast;
    }

    @Override
    protected void initialized() {
        memberNews = new MemberNews();

        m_id = application.getUserInfo().get("m_id");

        myAdapter = new MyAdapter();
    }

    @Override
    protected void requestData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        aty_title_tv_center.setText("示例通知");
        aty_title_img_right.setVisibility(View.GONE);

        dtoast_fgt_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Saved for the readNews branch of onComplete, which runs after this listener has
                // already returned.
                lv_position = position;
                showProgressDialog();
                memberNews.readNews(list.get(position).get("message_id"), DtoastAty.this);
            }
        });

        dtoast_fgt_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                showItemsDialog("", items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recorded only once the user picks delete, so dismissing the dialog
                        // leaves the previous value in place.
                        remove_position = position;
                        showProgressDialog();
                        memberNews.delNews(list.get(position).get("message_id"), DtoastAty.this);
                    }
                });
                // Returning true consumes the long press, so the plain click listener does not
                // fire as well.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetches on every resume, so returning from a screen opened by readNews reloads the
        // list from the server.
        showProgressDialog();
        memberNews.newsList(m_id, DtoastAty.this);
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);

        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
        if (requestUrl.contains("newsList")) {
            list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
            // Setting the same adapter again makes the ListView re-read getCount and rows from the
            // new list.
            dtoast_fgt_lv.setAdapter(myAdapter);
        }

        if (requestUrl.contains("readNews")) {
            String type_info = list.get(lv_position).get("type_info");
            String info_id = list.get(lv_position).get("info_id");
            System.out.println(lv_position+"----"+info_id);
            Bundle bundle = new Bundle();
            // Type "1" opens JobdetailsAty with info_id as r_id; "2" and "4" both open
            // CertificationAty with no extras; any other value, e.g. "3", opens PartdetailsAty
            // with info_id as sign_id. equals is called on type_info, so the row needs that key.
            if (type_info.equals("1")) {
                bundle.putString("r_id", info_id);
                startActivity(JobdetailsAty.class, bundle);
            } else if (type_info.equals("2")) {
                startActivity(CertificationAty.class, null);
            } else if (type_info.equals("4")) {
                startActivity(CertificationAty.class, null);
            } else {
                Intent intent = new Intent(this, PartdetailsAty.class);
                intent.putExtra("sign_id", info_id);
                startActivity(intent);
            }
        }

        if (requestUrl.contains("delNews")) {
            // Removes the row locally instead of refetching, relying on list still having the
            // order it had when the long press happened.
            list.remove(remove_position);
            myAdapter.notifyDataSetChanged();
            showTips(R.drawable.right_writh, "操作成功");
        }
    }

    /**
     * Reads the outer list field directly, so a new newsList answer changes what it shows without
     * a new adapter.
     */
    public class MyAdapter extends BaseAdapter {

        /**
         * Reassigned on every getView call, so it only ever refers to the last row bound.
         */
        private viewHolder viewHolder;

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
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, String> map = list.get(position);

            if (convertView == null) {
                convertView = View.inflate(DtoastAty.this, R.layout.item_dtoast_lv, null);
                viewHolder = new viewHolder();
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (viewHolder) convertView.getTag();
            }

            // Both branches set visibility because a recycled row view keeps the value from the
            // row it last showed; status "0" shows the marker, any other value hides it.
            if (map.get("status").equals("0")) {
                viewHolder.dtoast_img_top.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dtoast_img_top.setVisibility(View.GONE);
            }

            viewHolder.dtoast_tv_title.setText(map.get("title"));
            viewHolder.dtoast_tv_content.setText(map.get("content"));
            viewHolder.dtoast_tv_time.setText(map.get("ctime"));

            return convertView;
        }

        private class viewHolder {
            @ViewInject(R.id.dtoast_img_top)
            public ImageView dtoast_img_top;
            @ViewInject(R.id.dtoast_tv_title)
            public TextView dtoast_tv_title;
            @ViewInject(R.id.dtoast_tv_content)
            public TextView dtoast_tv_content;
            @ViewInject(R.id.dtoast_tv_time)
            public TextView dtoast_tv_time;
        }
    }
}
