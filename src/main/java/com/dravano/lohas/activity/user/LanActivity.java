/*
 * Shows the language setting as a list with a single entry, "中文". A CommonAdapter puts each string
 * into the tv_title view of item_tips. Tapping any row or the back button just closes the screen;
 * no choice is stored.
 */
package com.dravano.lohas.activity.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dravano.lohas.R;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.ViewHolder;
import com.dravano.lohas.base.baseActivity;

import java.util.ArrayList;

/**
 * @Class: LanActivity.java
 * @Description: 设置中的语言
 */
public class LanActivity extends baseActivity{
	
	private Toolbar toolbar;
	private ListView lv_lan;
	private ImageButton img_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lan);
		// findView must run first, because bindListner and ensureUI both use the views it fills.
		findView();
		bindListner();
		ensureUI();
	}

	@Override
	public void findView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		lv_lan = (ListView) findViewById(R.id.lv_lan);
		img_back = (ImageButton) findViewById(R.id.img_back);
	}

	@Override
	public void bindListner() {
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void ensureUI() {
		setSupportActionBar(toolbar);
		toolbar.setEnabled(true);
		// The list is built in code with one entry, so the screen always shows exactly one row.
		ArrayList<String> lists = new ArrayList<>();
		lists.add("中文");
		CommonAdapter<String> commonAdapter = new CommonAdapter<String>(mContext, lists, R.layout.item_tips) {
			
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				helper.setText(R.id.tv_title, item);
			}
		};
		lv_lan.setAdapter(commonAdapter);
		lv_lan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is not read, so every row does the same thing: it closes the
				// screen.
				finish();
			}
		});
	}
	

}
