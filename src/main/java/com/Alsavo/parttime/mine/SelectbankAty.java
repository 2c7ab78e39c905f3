/*
 * Lets the user pick one bank from a server list and hands the choice back to the caller as an
 * activity result. requestData asks MemberCenter for the bank list with this activity as the
 * callback, and onComplete parses the reply into list and attaches MybankAdapter. Ticking a row's
 * box stores that row's bank_id and name and its position in index, then redraws so that only that
 * row stays ticked. The right title button returns bank_id and name with RESULT_OK and closes the
 * screen.
 */
package com.Alsavo.parttime.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * 选择银行
 */
public class SelectbankAty extends BaseAty {
    @ViewInject(R.id.selectbank_lv)
    public ListView selectbank_lv;

    private MybankAdapter adapter;
    private MemberCenter memberCenter;
    private ArrayList<Map<String, String>> list;
    private ImageLoader imageLoader;
    /**
     * Row whose box is ticked when rows are drawn; every other row is forced unchecked. It starts at
     * -1, so before any tap no row is ticked.
     */
    private int index = -1;//记录ck的位置
    /**
     * bank_id and name hold the values of the last ticked row and stay null until a box is ticked.
     */
    private String bank_id;//银行ID
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectbank_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_selectbank;
    }

    @Override
    protected void initialized() {
        // requestData calls bankList on memberCenter, so it must be set here first; imageLoader is
        // shared by every row that is drawn.
        memberCenter = new MemberCenter();
        imageLoader = new ImageLoader(this);

    }

    @Override
    protected void requestData() {
        // The progress view is shown before the request, and the reply arrives in onComplete
        // together with its request URL.
        showProgressContent();
        memberCenter.bankList(this);
    }

    @Override
    @OnClick({R.id.aty_selectbank_tv_right})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.aty_selectbank_tv_right:

                // Hands back whatever row was last ticked. If the user never ticked a box, both
                // extras are null.
                Intent intent = new Intent();
                intent.putExtra("bank_id",bank_id);
                intent.putExtra("name",name);
                System.out.println(name+"---"+bank_id);
                setResult(RESULT_OK,intent);
                finish();
            break;
        }
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
        // Replies whose URL lacks bankList get only the base class handling above.
        if (requestUrl.contains("bankList")) {
            list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
            // The adapter is created only when the list has rows. With an empty data array the
            // list is hidden and no adapter is set.
            if (list.size() > 0) {
                selectbank_lv.setVisibility(View.VISIBLE);
                adapter = new MybankAdapter();
                selectbank_lv.setAdapter(adapter);
            } else {
                selectbank_lv.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Reads straight from the activity's list and index fields, so each redraw reflects their
     * current values.
     */
    private class MybankAdapter extends BaseAdapter {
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
        public View getView(final int position, View contentView, ViewGroup parent) {
            // The row map supplies the name and logo below. The tick listener reads list again at
            // tap time, using the captured position.
            final Map<String, String> map = list.get(position);
            if (contentView == null) {
                contentView = LayoutInflater.from(SelectbankAty.this).inflate(R.layout.item_selectcart_list, null);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, contentView);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            // The trailing text view in the shared row layout is hidden on every row.
            viewHolder.item_select_tv_mantissa.setVisibility(View.GONE);

            // Row views are recycled, so the chosen row is ticked and every other row is reset
            // here. Otherwise a reused view would keep another row's tick, or lose this one's.
            viewHolder.item_selectcart_cb.setOnCheckedChangeListener(null);
            if (index == position) {
                viewHolder.item_selectcart_cb.setChecked(true);
            } else {
                viewHolder.item_selectcart_cb.setChecked(false);
            }

            // The previous row's listener was removed before the reset above, so the reset
            // stores nothing.
            viewHolder.item_selectcart_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a tick changes the choice. Unchecking leaves bank_id and name as they
                    // were.
                    if (isChecked) {
                        bank_id = list.get(position).get("bank_id");
                        name = list.get(position).get("name");
                        index = position;
                        // The redraw makes getView uncheck the row ticked before. If index was 0
                        // and row 3 is ticked, index becomes 3 and row 0 is reset to unchecked.
                        adapter.notifyDataSetChanged();
                    }
                }
            });


            viewHolder.item_select_tv_cartname.setText(map.get("name"));
            // Loads the logo URL from the row's bank_pic into its image.
            imageLoader.disPlay(viewHolder.item_cart_imgheard, map.get("bank_pic"));
            return contentView;
        }

        private class ViewHolder {
            @ViewInject(R.id.item_cart_imgheard)
            public ImageView item_cart_imgheard;
            @ViewInject(R.id.item_select_tv_cartname)
            public TextView item_select_tv_cartname;
            @ViewInject(R.id.item_select_tv_mantissa)
            public TextView item_select_tv_mantissa;
            @ViewInject(R.id.item_selectcart_cb)
            public CheckBox item_selectcart_cb;
        }
    }


}
