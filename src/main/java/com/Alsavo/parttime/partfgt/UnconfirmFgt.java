/*
 * Shows the signed-up part-time jobs that still await a decision in a pull-to-refresh list and
 * lets the user cancel, remind or confirm each one. Rows are loaded through PartTime.jobList with
 * the user's m_id whenever the tab becomes visible, on a pull, and after returning from the detail
 * screen. Every server reply arrives in onComplete, which tells replies apart by substrings of the
 * request URL. The row buttons store the row index in remove_position before sending makeSure or
 * cancel, and onComplete later removes that index from list. Myadapter reads the fragment's list
 * field directly, so replacing list on reload is enough for it to see the new rows.
 */
package com.Alsavo.parttime.partfgt;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.Alsavo.parttime.Tool.SetMyTextColors;
import com.Alsavo.parttime.details.PartdetailsAty;
import com.Alsavo.parttime.http.PartTime;
import com.Alsavo.parttime.mydialog.Mydialog;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Map;

public class UnconfirmFgt extends BaseFragment {


    /**
     * Request code for the detail screen; onActivityResult reloads the list only when a result
     * comes back with this code.
     */
    private static final int ALLPART = 292;
    public @ViewInject(R.id.mypart_pulllv)
    PullToRefreshListView mypart_pulllv;

    private Myadapter adapter;
    private PartTime partTime;
    private String m_id;
    /**
     * Rows parsed from the jobList reply's data field, one string map per signup with keys such as
     * sign_id, status, type_name and job_time; replaced whole on each reload.
     */
    private ArrayList<Map<String, String>> list;

    /**
     * Index in list of the row whose makeSure or cancel request is pending; onComplete reads it
     * back to drop that row, so it must be set before each such request.
     */
    private int remove_position;
    private Mydialog dialog;
    private TextView tv_title;
    private TextView tv_content;
    private Button btn_ok;
    private Button btn_quxiao;
    /**
     * Makes the next ShowmyDialog call show the add-friend text; ShowmyDialog resets it to false
     * after reading it.
     */
    private boolean Isadd = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mypart_pulllv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view's click position is one ahead of the data index, so a tap on
                // position 1 opens list entry 0.
                String sign_id = list.get(position - 1).get("sign_id");
                Intent intent = new Intent(getActivity(), PartdetailsAty.class);
                intent.putExtra("sign_id", sign_id);
                // Started for a result so that coming back from the detail screen triggers a
                // reload in onActivityResult.
                startActivityForResult(intent, ALLPART);
            }
        });

        mypart_pulllv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                partTime.jobList(m_id, "1", UnconfirmFgt.this);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fgt_mypart;
    }

    @Override
    protected void initialized() {
        partTime = new PartTime();
        // The id of the logged-in user; every jobList call in this class sends it with the
        // argument "1".
        m_id = application.getUserInfo().get("m_id");

        adapter = new Myadapter();
        list = new ArrayList<Map<String, String>>();
    }


    @Override
    protected void requestData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refetches each time the tab is shown, so switching back to it shows rows current with
        // the server.
        if (isVisibleToUser) {
            partTime.jobList(m_id, "1", this);
        }
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        // The reply is parsed once into its top-level keys; each branch below reads data or
        // message from this map.
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
        // Branches are picked by substrings of the request URL, so a URL containing more than one
        // of these names runs each matching branch.
        if (requestUrl.contains("jobList")) {
            list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
            mypart_pulllv.setVisibility(View.VISIBLE);
            // Setting the adapter again makes the list rebuild from the newly assigned list, and
            // onRefreshComplete ends the pull animation if one was running.
            mypart_pulllv.setAdapter(adapter);
            mypart_pulllv.onRefreshComplete();
        }
        if (requestUrl.contains("remind")) {
            showTips(R.drawable.right_writh, map.get("message"));
        }
        if (requestUrl.contains("makeSure")) {
            // The confirmed row is 待上岗 now and leaves this tab.
            list.remove(remove_position);
            adapter.notifyDataSetChanged();
            showTips(R.drawable.right_writh, map.get("message"));
        }
        // A cancelled signup also leaves this tab; the removal relies on remove_position having
        // been set by the left button before the request.
        if (requestUrl.contains("cancel")) {
            list.remove(remove_position);
            adapter.notifyDataSetChanged();
            showTips(R.drawable.right_writh, map.get("message"));
        }
    }

    @Override
    public void onError(Map<String, String> error) {
        // After a failure the list keeps its old rows and is hidden only when nothing has been
        // loaded yet; both progress views and the pull animation are cleared in every case.
        if (list.isEmpty()) {
            mypart_pulllv.setVisibility(View.GONE);
        }
        removeProgressContent();
        removeProgressDialog();
        mypart_pulllv.onRefreshComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from the detail screen triggers a reload with a progress view whatever the
        // resultCode, since the job's state may have changed there.
        switch (requestCode) {
            case ALLPART:
                showProgressContent();
                partTime.jobList(m_id, "1", this);
                break;
        }

    }

    /**
     * Binds each entry of list to the item_part layout, reusing row views through ViewHolder, and
     * wires the two row buttons to the network calls.
     */
    private class Myadapter extends BaseAdapter {

        private ViewHolder viewHolder;
        /**
         * Status label of the row being bound; it decides the button texts below and is shared
         * across all rows.
         */
        private String status;

        private class ViewHolder {
            public @ViewInject(R.id.item_part_tv_stye)
            TextView item_part_tv_stye;
            public @ViewInject(R.id.item_part_tv_month)
            TextView item_part_tv_month;
            public @ViewInject(R.id.item_part_tv_static)
            TextView item_part_tv_static;
            public @ViewInject(R.id.item_part_tv_r_name)
            TextView  item_part_tv_r_name;
            public @ViewInject(R.id.item_part_tv_real_count)
            TextView  item_part_tv_real_count;
            public @ViewInject(R.id.item_part_tv_count)
            TextView  item_part_tv_count;
            public @ViewInject(R.id.item_part_tv_time)
            TextView  item_part_tv_time;
            public @ViewInject(R.id.item_part_btn_left)
            Button  item_part_btn_left;
            public @ViewInject(R.id.item_part_btn_right)
            Button  item_part_btn_right;
            }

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
        public View getView(final int position, View contentView, ViewGroup parent) {
            final Map<String, String> map = list.get(position);

            if (null == contentView) {
                contentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_part, null);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, contentView);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            String type_name = map.get("type_name");

            String color = SetMyTextColors.SetColor(type_name);

            viewHolder.item_part_tv_stye.setText(type_name);
            // mutate() gives this row's background its own drawable state, so the color set for
            // one job type does not spread to other rows built from the same resource.
            GradientDrawable background = (GradientDrawable) viewHolder.item_part_tv_month.getBackground().mutate();
            background.setColor(Color.parseColor(color));
            int period = Integer.parseInt(map.get("settlement_period"));
            switch (period) {
                case 0:
                    viewHolder.item_part_tv_month.setText("全部");
                    break;
                case 1:
                    viewHolder.item_part_tv_month.setText("日结");
                    break;
                case 2:
                    viewHolder.item_part_tv_month.setText("周结");
                    break;
                case 3:
                    viewHolder.item_part_tv_month.setText("月结");
                    break;
                case 4:
                    viewHolder.item_part_tv_month.setText("完工结算");
                    break;
            }

            viewHolder.item_part_tv_r_name.setText(map.get("r_name"));
            viewHolder.item_part_tv_real_count.setText(map.get("real_count"));
            viewHolder.item_part_tv_count.setText(map.get("count"));
            ArrayList<Map<String, String>> job_time = JSONUtils.parseKeyAndValueToMapList(map.get("job_time"));
            // Shows the first and last job_time entries joined directly: with times A, B and C the
            // text is A followed by C, and with a single entry that time appears twice.
            viewHolder.item_part_tv_time.setText(job_time.get(0).get("time") + job_time.get(job_time.size() - 1).get("time"));
            // Status codes map to labels: 7 待结算, 1 and 2 待录取, 3 待上岗, 8 待评价.
            if (map.get("status").equals("7")) {//待结算
                viewHolder.item_part_tv_static.setText("待结算");
                status = "待结算";
            } else if (map.get("status").equals("1") || map.get("status").equals("2")) {
                viewHolder.item_part_tv_static.setText("待录取");
                status = "待录取";
            } else if (map.get("status").equals("3")) {
                viewHolder.item_part_tv_static.setText("待上岗");
                status = "待上岗";
            } else if (map.get("status").equals("8")) {
                viewHolder.item_part_tv_static.setText("待评价");
                status = "待评价";
            }
            // Only 待录取 rows get new button texts: status 1 offers cancel and remind, status 2
            // offers refusing or confirming the invitation.
            if (status.equals("待录取")) {
                if (map.get("status").equals("1")) {
                    viewHolder.item_part_btn_left.setText("取消报名");
                    viewHolder.item_part_btn_right.setText("提醒商家");
                } else if (map.get("status").equals("2")) {
                    viewHolder.item_part_btn_left.setText("拒绝邀约");
                    viewHolder.item_part_btn_right.setText("确认邀约");
                }
            }
            // The right button reminds the company (status 1) or confirms the invitation (status 2,
            // 确认邀约); the listener is replaced on each bind so the position stays current.
            viewHolder.item_part_btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showProgressDialog();
                    if (list.get(position).get("status").equals("2")) {
                        // Only the confirm path records the row, because only a makeSure reply
                        // removes a row in onComplete; a remind reply leaves the list unchanged.
                        remove_position = position;
                        partTime.makeSure(list.get(position).get("sign_id"), UnconfirmFgt.this);
                        return;
                    }
                    partTime.remind(list.get(position).get("sign_id"), UnconfirmFgt.this);
                }
            });

            viewHolder.item_part_btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    remove_position = position;
                    showProgressDialog();
                    // Both 取消报名 and 拒绝邀约 go through the same cancel call with argument "1", after
                    // which onComplete removes the recorded row.
                    partTime.cancel(list.get(position).get("sign_id"), "1", UnconfirmFgt.this);

                }
            });
            return contentView;
        }
    }

    /**
     * Shows a two-button Mydialog; OK on the "提醒商家" dialog sets Isadd and reopens the dialog as
     * "加为好友", which then shows the add-friend text, while OK on "加为好友" or the 拒绝 button just
     * closes it.
     */
    public void ShowmyDialog(final String text) {
        dialog = new Mydialog(getActivity(), com.milatec.frame.ui.R.style.dialog,
                new Mydialog.LeaveMyDialogListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.btn_quxiao:
                                dialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                if (text.equals("提醒商家")) {
                                    Isadd = true;
                                    dialog.dismiss();
                                    ShowmyDialog("加为好友");
                                } else if (text.equals("加为好友")) {
                                    Isadd = false;
                                    dialog.dismiss();
                                }
                                break;
                        }
                    }
                }
        );

        dialog.show();

        // The content and button texts depend only on Isadd, not on text; text only decides what
        // the OK button does.
        tv_title = (TextView) dialog.findViewById(com.milatec.frame.ui.R.id.tv_title);
        tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_quxiao = (Button) dialog.findViewById(R.id.btn_quxiao);
        if (Isadd) {
            tv_content.setText("邀约成功，加个好友呗！");
            btn_quxiao.setText("拒绝");
            btn_ok.setText("加为好友");
        } else {
            tv_content.setText("你要确定邀约吗？");
            btn_quxiao.setText("拒绝");
            btn_ok.setText("确定");
        }
        // Resetting here means only the one dialog opened right after Isadd was set shows the
        // add-friend text.
        Isadd = false;
    }


}
