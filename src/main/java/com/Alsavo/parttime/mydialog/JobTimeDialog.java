/*
 * Shows a dialog listing selectable work times, one checkbox row for each map in the supplied
 * list. Each map's time_id, time and week values become an unchecked SelectTime. Tapping a
 * checkbox flips that entry's flag. Every button click goes to the JobListener first. When the
 * confirm button is clicked, the ticked entries are collected and passed to PostList.GetList. Row
 * clicks are forwarded to the ItemListenter. onCreate needs the list, and the click handlers need
 * the listeners, so only the six-argument constructor sets everything the dialog uses.
 */
package com.Alsavo.parttime.mydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.zero.android.common.view.FButton;

import com.Alsavo.parttime.Tool.PostList;
import com.Alsavo.parttime.Tool.SelectTime;
import com.Alsavo.parttime.ui.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.liu.frame.tipstoast.TipsToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JobTimeDialog extends Dialog implements android.view.View.OnClickListener,AdapterView.OnItemClickListener
{

	private LinearLayout jobtime_lay_bottom,jobtime_lay;
	private Context context;

	private FButton dialog_job_fbtn_ok;

	private JobListener listener;
	
	private ItemListenter itemListenter;

	private TipsToast tipsToast;

	
	private ArrayList<SelectTime> time_list;

	private ListView jobtime_lv;

	private ImageView jobtime_imgs_finish;

	public JobTimeDialog(Context context, int theme, JobListener listener, ItemListenter itemListenter,List<Map<String, String>> list, PostList postList)
	{
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.itemListenter = itemListenter;
		this.list = list;
		this.postList = postList;
	}

	private PostList postList;

	public JobTimeDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_jobtime);
		jobtime_lay = (LinearLayout) findViewById(R.id.jobtime_lay_top);
		jobtime_lay_bottom = (LinearLayout) findViewById(R.id.jobtime_lay_bottom);
		dialog_job_fbtn_ok = (FButton) findViewById(R.id.dialog_job_fbtn_ok);
		jobtime_lv = (ListView) findViewById(R.id.jobtime_lv);
		jobtime_imgs_finish = (ImageView) findViewById(R.id.jobtime_imgs_finish);

		// Both layout backgrounds must be GradientDrawable shapes for these casts to succeed; only
		// their fill colours are changed at runtime.
		GradientDrawable myGrad = (GradientDrawable) jobtime_lay.getBackground();
		myGrad.setColor(Color.parseColor("#fd2c4c"));
		
		GradientDrawable myGrad1 = (GradientDrawable) jobtime_lay_bottom.getBackground();
		myGrad1.setColor(Color.parseColor("#eaeaea"));

		// Both lists are rebuilt on each onCreate, so ticks start cleared whenever the dialog
		// content is created.
		time_list = new ArrayList<SelectTime>();
		checked_list = new ArrayList<SelectTime>();

		for (int i = 0; i < list.size(); i++) {
			time_list.add(new SelectTime(false, list.get(i).get("time_id"), list.get(i).get("time"), list.get(i).get(
					"week")));
		}

		dialog_job_fbtn_ok.setOnClickListener(this);
		jobtime_imgs_finish.setOnClickListener(this);

		MyTimeAdapter adapter = new MyTimeAdapter();
		jobtime_lv.setAdapter(adapter);
		jobtime_lv.setOnItemClickListener(this);
	}

	private List<Map<String, String>> list;

	public interface JobListener {
		void onClick(View view);
	}

	public interface ItemListenter {
		void OnitemListenter(AdapterView<?> parent, View view, int position, long id);

	}

	private ArrayList<SelectTime> checked_list;

	@Override
	public void onClick(View view) {
		System.out.println("======" + view);
		// The JobListener sees every click, including the close image, before the confirm case
		// below is checked.
		listener.onClick(view);
		// the confirm button is recognised by its id name in the view's string form
		if (("" + view).contains("dialog_job_fbtn_ok")) {
			checked_list = new ArrayList<SelectTime>();// each confirmation sends only the days ticked now
			// For example, with three rows where only the second is ticked, checked_list ends up
			// holding just that second entry.
			for (int i = 0; i < time_list.size(); i++) {
				if (time_list.get(i).isIscheck()) {
					checked_list.add(time_list.get(i));
				}
			}

			System.out.println("1111----" + checked_list.toString());

			postList.GetList(checked_list);
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row clicks are passed on unchanged, so the ItemListenter gets the same position and id
		// the ListView reported.
		itemListenter.OnitemListenter(parent, view, position, id);
	}

	public class MyTimeAdapter extends BaseAdapter {
		/**
		 * One holder field is reused across calls and simply points at the holder of the row
		 * currently being bound.
		 */
		private ViewHolder viewHolder;

		@Override
		public int getCount() {
			return time_list.size();
		}

		@Override
		public Object getItem(int position) {
			return time_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A recycled row already carries its holder as a tag, so inflation and injection
			// happen only for new rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_job_dialog, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.item_job_dialog_cb.setText(time_list.get(position).getTime() + " "
					+ time_list.get(position).getWeek());
			// The check state is always reapplied from the model, because a recycled row would
			// otherwise keep the previous row's tick.
			viewHolder.item_job_dialog_cb.setChecked(time_list.get(position).isIscheck());
			
			// A fresh listener is attached on each bind so it captures this row's position; the
			// CheckBox toggles its own display, and this keeps the SelectTime flag in step.
			viewHolder.item_job_dialog_cb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (time_list.get(position).isIscheck()) {
						time_list.get(position).setIscheck(false);
					} else {
						time_list.get(position).setIscheck(true);
					}
				}
			});
			
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.item_job_dialog_cb)
			public CheckBox item_job_dialog_cb;
		}
	}

	/**
	 * The toast is created once with the first text and then reused; later calls just change its
	 * icon and text. On devices older than Ice Cream Sandwich, an existing toast is cancelled
	 * before it is shown again.
	 */
	protected void showTips(int iconResId, String tips) {
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = TipsToast.makeText(context, tips, Toast.LENGTH_SHORT);
		}
		tipsToast.show();
		tipsToast.setIcon(iconResId);
		tipsToast.setText(tips);
	}

}
