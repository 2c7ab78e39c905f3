/*
 * Lets the member choose work types by moving tags between two wrapping panels. Added types sit in
 * the remove panel and are held in list; the others sit in the add panel and are held in add_list.
 * The workType reply fills both lists and the certification flag. Each tap moves the tapped entry
 * to the other list and redraws both panels. The right-hand button returns list as JSON with
 * RESULT_OK; back closes without a result.
 */
package com.Alsavo.parttime.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.Alsavo.parttime.http.MemberCenter;
import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tianxund.widget.LineBreakLayout;

import java.util.ArrayList;
import java.util.Map;

public class JobobjectAty extends BaseAty {

	@ViewInject(R.id.jobobject_img_back)
	public ImageView jobobject_img_back;
	@ViewInject(R.id.jobobject_tv_right)
	public TextView jobobject_tv_right;
	@ViewInject(R.id.jobobject_linelay_remove)
	public LineBreakLayout jobobject_linelay_remove;
	@ViewInject(R.id.jobobject_linelay_add)
	public LineBreakLayout jobobject_linelay_add;
	private MemberCenter memberCenter;
	private String m_id;
	/**
	 * Added types, drawn with index 1; this is the list handed back to the caller.
	 */
	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> add_list = new ArrayList<Map<String, String>>();
	/**
	 * Temporary reference for the tag being built; each listener keeps its own TextView, so
	 * overwriting this field leaves earlier tags intact.
	 */
	private TextView tv1;
	/**
	 * Type name passed in by the caller; together with m_certify it marks the one tag that cannot
	 * be removed.
	 */
	private String type_name;
	private String m_certify;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_jobobject;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initialized() {
		memberCenter = new MemberCenter();
		m_id = application.getUserInfo().get("m_id");
		Intent intent = getIntent();
		type_name = intent.getExtras().getString("type_name");
	}

	@Override
	protected void requestData() {
		showProgressContent();
		memberCenter.workType(m_id, this);
	}

	@Override
	@OnClick({ R.id.jobobject_img_back, R.id.jobobject_tv_right })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.jobobject_img_back:
			finish();
			break;

		case R.id.jobobject_tv_right:
			Intent intent = new Intent();
			Gson gson = new Gson();
			// Returns the current added types as JSON under "json". Gson writes "[]" if list was
			// never filled.
			String json = gson.toJson(list);
			intent.putExtra("json", json);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if (requestUrl.contains("workType")) {
			Map<String, String> data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
			// Kept as the raw string; only "1" blocks removing the tag named type_name.
			m_certify = data.get("m_certify");
			// The server sends the text "null" for an empty section, and the matching list then
			// stays empty.
			if (!data.get("add").equals("null")) {
				list = JSONUtils.parseKeyAndValueToMapList(data.get("add"));
				System.out.println("什么--" + list.toString());
				switchSearchKey(jobobject_linelay_remove, list, 1);
			}
			if (!data.get("not_add").equals("null")) {
				add_list = JSONUtils.parseKeyAndValueToMapList(data.get("not_add"));
				System.out.println("what is----" + add_list.toString());
				switchSearchKey(jobobject_linelay_add, add_list, 2);
			}
		}
	}

	/**
	 * Clears the panel, then inflates one tag per entry, shows its "type_name", stores the entry
	 * map as the view tag and attaches a listener that knows its panel (1 remove, 2 add).
	 */
	private void switchSearchKey(LineBreakLayout lay, ArrayList<Map<String, String>> list, int index) {
		lay.removeAllViews();
		LayoutInflater lf = (LayoutInflater) JobobjectAty.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < list.size(); i++) {
			LinearLayout layout = (LinearLayout) lf.inflate(R.layout.aas, null);
			tv1 = (TextView) layout.findViewById(R.id.as);
			tv1.setTag(list.get(i));
			tv1.setOnClickListener(new BtnListener(tv1, index));
			tv1.setText(list.get(i).get("type_name"));
			lay.addView(layout);
		}
	}

	class BtnListener implements View.OnClickListener {
		private int index;
		private TextView btn, tv2;
		private String sub_text;

		private BtnListener(TextView btn, int index) {
			this.btn = btn;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Entries are matched by their shown type_name text, not by view or position.
			String text = btn.getText().toString();
			if (index == 1) {
				// Removal is refused only when the tag is the caller's type_name and the type is
				// certified.
				if (text.equals(type_name) && m_certify.equals("1")) {
					showTips(R.drawable.error, "已认证，不可移除！");
				} else {
					for (int i = 0; i < list.size(); i++) {
						sub_text = list.get(i).get("type_name");
						if (sub_text.equals(text)) {
							// Example: list [A, B] and add_list [C]; tapping B gives list [A] and
							// add_list [C, B], appended at the end.
							add_list.add(list.get(i));
							list.remove(i);
						}
					}
				}
			} else {
				for (int i = 0; i < add_list.size(); i++) {
					sub_text = add_list.get(i).get("type_name");
					if (sub_text.equals(text)) {
						list.add(add_list.get(i));
						add_list.remove(i);
					}
				}
			}

			// Both panels are rebuilt after every tap, a refused one included, so the views mirror
			// the two lists.
			switchSearchKey(jobobject_linelay_remove, list, 1);
			switchSearchKey(jobobject_linelay_add, add_list, 2);
		}

	};
}
