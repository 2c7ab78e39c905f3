/*
 * A full-screen popup with a dimmed background that shows a four-row list and highlights the
 * tapped row in red. The constructor inflates addxml and sets the popup's size, focus, animation
 * and background. It also wires three actions: tapping a row moves the highlight, releasing a
 * touch above the adddsd view closes the popup, and tapping addx_lay_dismiss closes it too.
 */
package com.Alsavo.parttime.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Alsavo.parttime.ui.R;

import java.util.ArrayList;

public class Nowpop extends PopupWindow {
    LinearLayout linear_add_friend;
    LinearLayout linear_qunliao;//群聊
    LinearLayout linear_saoyisao;
    LinearLayout linear_erweima;
    private View mMenuView;
    private LinearLayout addx_lay_dismiss;
    private ArrayList<String> list;
    private ListView listview;
    /**
     * Index of the highlighted row; it starts at 0, so the first row is red before any tap.
     */
    private int position;
    private Activity activity;

    public Nowpop(Activity context, View.OnClickListener itemsOnClick) {

        super(context);
        activity = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.addxml, null);

        context.getWindowManager().getDefaultDisplay().getHeight();
        context.getWindowManager().getDefaultDisplay().getWidth();


        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(RelativeLayout.LayoutParams.FILL_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.anim_push);
        // 设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#50000000"));
        // #50000000 is black with partial alpha, which dims the screen behind the menu.
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The top of adddsd in mMenuView coordinates marks where the menu body starts; a
                // release above it, such as y 300 against a top of 500, counts as a tap outside
                // and closes the popup.
                int height = mMenuView.findViewById(R.id.adddsd).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including moves and
                // releases below the menu's top.
                return true;
            }
        });

        list = new ArrayList<>();

        listview = (ListView) mMenuView.findViewById(R.id.pop_listview);

        addx_lay_dismiss = (LinearLayout) mMenuView.findViewById(R.id.addx_lay_dismiss);
        // Four entries give the list four rows, since getCount returns the size of list.
        list.add("1");
        list.add("1");
        list.add("1");
        list.add("1");


        final Myadaper myadaper = new Myadaper();
        listview.setAdapter(myadaper);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The rows are rebuilt at once, so the red highlight moves to the tapped row.
                position = pos;
                myadaper.notifyDataSetChanged();
            }
        });

        addx_lay_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }


    private class Myadaper extends BaseAdapter {

        private ViewHolder viewHolder;

        private class ViewHolder {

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
        public View getView(int position, View contentView, ViewGroup parent) {
            // A new row view is inflated on every call and contentView is ignored, so a row that
            // was red never keeps that color after the highlight moves.
            View view = LayoutInflater.from(activity).inflate(R.layout.item_pop_text, null);
            TextView tv = (TextView) view.findViewById(R.id.item_pop_tv_text);
            // 选中项显示为红色
            if (position == Nowpop.this.position) {
                tv.setTextColor(Color.parseColor("#fd2c4c"));
            }
            return view;
        }
    }
}
