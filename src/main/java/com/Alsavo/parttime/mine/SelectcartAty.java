/*
 * Shows the user's saved bank cards and returns the one they tick to the caller. initialized reads
 * the user's m_id and builds MycartAdapter; requestData then sends myBankList with that m_id, and
 * onComplete fills list and attaches the adapter. Ticking a box records the card's b_a_id, name,
 * logo and number, keeps its position in index, and redraws so that only that row is ticked. The
 * right title button returns those four values with RESULT_OK, and onError hides the list.
 */
package com.Alsavo.parttime.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 银行卡列表
 */
public class SelectcartAty extends BaseAty {
    @ViewInject(R.id.selectcart_lv)
    public ListView selectcart_lv;

    private MycartAdapter adapter;
    private MemberCenter memberCenter;
    private String m_id;
    private ArrayList<Map<String, String>> list;
    private ImageLoader imageLoader;
    /**
     * Row whose box is ticked when rows are drawn; every other row is forced unchecked. It starts at
     * -1, so before any tap no row is ticked.
     */
    private int index = -1;//记录ck的位置
    /**
     * These four fields keep the values of the last ticked card and stay null until a box is
     * ticked.
     */
    private String bank_id;//银行卡ID
    private String name;
    private String bank_pic;//银行卡LOGO
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_selectcart;
    }

    @Override
    protected void initialized() {
        memberCenter = new MemberCenter();
        // m_id identifies the logged-in user for the myBankList request.
        m_id = application.getUserInfo().get("m_id");
        // The adapter exists before any data arrives. It is attached only after list is set in
        // onComplete, because getCount reads list.size().
        adapter = new MycartAdapter();
        imageLoader = new ImageLoader(this);

    }

    @Override
    protected void requestData() {
        showProgressContent();
        memberCenter.myBankList(m_id, this);
    }

    @Override
    @OnClick({R.id.aty_selectcart_tv_right})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.aty_selectcart_tv_right:
                // The card id goes out under the key bank_id, and its value came from the row's
                // b_a_id.
                Intent intent = new Intent();
                intent.putExtra("bank_id",bank_id);
                intent.putExtra("name",name);
                intent.putExtra("bank_pic",bank_pic);
                intent.putExtra("number",number);
                System.out.println(name + "---" + bank_id);
                setResult(RESULT_OK, intent);
                finish();
            break;
        }
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
        // Unlike the bank picker, this shows the list and attaches the adapter even when data
        // holds no rows.
        if (requestUrl.contains("myBankList")) {
            list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
            selectcart_lv.setVisibility(View.VISIBLE);
            selectcart_lv.setAdapter(adapter);
        }

    }

    @Override
    public void onError(Map<String, String> error) {
        super.onError(error);
        // A failed request hides the list, leaving only what the base class shows for the error.
        selectcart_lv.setVisibility(View.GONE);
    }

    private class MycartAdapter extends BaseAdapter {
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
            // Used for the name and logo. The tick listener reads list again at tap time, using
            // the captured position.
            final Map<String, String> map = list.get(position);
            if (contentView == null) {
                contentView = LayoutInflater.from(SelectcartAty.this).inflate(R.layout.item_selectcart_list, null);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, contentView);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            // The trailing text view in the row layout is hidden for every card.
            viewHolder.item_select_tv_mantissa.setVisibility(View.GONE);

            // Row views are recycled, so the chosen row is ticked and every other row is reset.
            // Otherwise a reused view would keep another row's tick, or lose this one's.
            viewHolder.item_selectcart_cb.setOnCheckedChangeListener(null);
            if (index == position) {
                viewHolder.item_selectcart_cb.setChecked(true);
            } else {
                viewHolder.item_selectcart_cb.setChecked(false);
            }

            // Attached after the reset, and the previous row's listener was removed before it, so
            // the reset stores nothing.
            viewHolder.item_selectcart_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The row's b_a_id is stored as bank_id, which is the key the caller
                        // receives it under.
                        bank_id = list.get(position).get("b_a_id");
                        name = list.get(position).get("name");
                        bank_pic = list.get(position).get("bank_pic");
                        number = list.get(position).get("number");
                        index = position;
                        // The redraw makes getView reset the earlier row. With index 1 and row 4
                        // ticked, index becomes 4 and row 1 is unchecked.
                        adapter.notifyDataSetChanged();

                    }
                }
            });


            viewHolder.item_select_tv_cartname.setText(map.get("name"));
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
