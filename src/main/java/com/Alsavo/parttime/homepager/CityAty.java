/*
 * Lets the user pick a city name and returns it to the calling screen as the "area_name" extra of
 * an OK result. A name comes from one of two paths. In a search, Enter or Search sends the typed
 * text to Index.district, and onComplete fills the list from the reply's "data" array. In a
 * location lookup, the located city is shown in city_tv_address. Tapping a list row or the shown
 * location ends the screen with a name, and area_name holds whichever name was last typed, located
 * or picked.
 */
package com.Alsavo.parttime.homepager;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.http.Index;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.baidu.location.BDLocation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.listener.LocationListener;

import java.util.ArrayList;
import java.util.Map;

/** 
 * 城市选择界面
 * 
 */
public class CityAty extends BaseAty {

	@ViewInject(R.id.city_edit_cityname)
	public EditText city_edit_cityname;

	@ViewInject(R.id.city_tv_address)
	public TextView city_tv_address;

	@ViewInject(R.id.city_tv_location)
	public TextView city_tv_location;

	@ViewInject(R.id.city_lv)
	public ListView city_lv;

	private Index index;
	/**
	 * Set only in onComplete, so it stays null until a district reply arrives.
	 */
	private ArrayList<Map<String, String>> list;
	private Myadaper myadaper;
	/**
	 * Shared by the search, location and pick paths; the address tap returns whatever it holds at
	 * that moment.
	 */
	private String area_name;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_city;
	}

	@Override
	protected void initialized() {
		index = new Index();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept hidden until a location reply fills in the city text.
		city_tv_address.setVisibility(View.GONE);
		city_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chosen row's name becomes the result, and finish() returns to the caller.
				area_name = list.get(position).get("area_name");
				Intent intent = new Intent();
				intent.putExtra("area_name", area_name);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void requestData() {

	}

	@Override
	@OnClick({ R.id.city_tv_address, R.id.city_tv_location })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.city_tv_address:
			Intent intent = new Intent();
			intent.putExtra("area_name", area_name);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.city_tv_location:
			// The callback runs when the location service replies, and it reads the city from
			// application.getLocationInfo() rather than from the BDLocation argument.
			application.startBDLocation(new LocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					area_name = application.getLocationInfo().get(
							"CITY");
					city_tv_address.setVisibility(View.VISIBLE);
					city_tv_address.setText("当前城市：" + area_name);
				}
			});
			break;
		default:
			break;
		}

	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		// Only replies whose URL contains "district" are handled, and each one replaces the list
		// and its adapter, so a new search drops the old results.
		if (requestUrl.contains("district")) {
			list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
			myadaper = new Myadaper();
			city_lv.setAdapter(myadaper);
		}
	}

	/**
	 * Reads the activity's list field directly, which is why it is only attached after list has
	 * been filled.
	 */
	private class Myadaper extends BaseAdapter {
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
			// Reuses a recycled row's ViewHolder from its tag, so inflation and injection happen
			// once per row view.
			if (contentView == null) {
				contentView = LayoutInflater.from(CityAty.this).inflate(
						R.layout.item_pop_text, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, contentView);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			viewHolder.item_pop_tv_text.setText(map.get("area_name"));
			return contentView;
		}

		private class ViewHolder {
			@ViewInject(R.id.item_pop_tv_text)
			public TextView item_pop_tv_text;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Search and Enter both start a search, once, on the key going down. Returning true
		// consumes the key, its release too, so the event is not passed on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
				|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			// 先隐藏键盘
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden using the window token of the view that currently has focus.
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}

			// dosearch...
			area_name = city_edit_cityname.getText().toString();
			showProgressDialog();
			// The reply comes back through onComplete, because this activity is passed as the
			// callback.
			index.district(area_name, this);
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

}
