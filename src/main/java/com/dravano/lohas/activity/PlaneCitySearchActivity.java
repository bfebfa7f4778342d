/*
 * Lets the user pick a flight city in one of three ways: browsing the two tabbed city fragments,
 * tapping a saved history entry, or typing a keyword that is sent to a remote site lookup whose
 * results fill a suggestion list. The history and suggestion paths build a DafultMessageEvent with
 * TAG "PlaneCitySearchActivity", a belong value, the city name and its code, post it on the
 * default EventBus and finish. When the search box gains focus, the city browser is swapped for
 * the suggestion panel. onCreate runs findView, bindListner and ensureUI in order, so Imm is
 * assigned only after the listeners are bound; the listeners read it only on user input.
 */
package com.dravano.lohas.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravano.lohas.R;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.MyFragmentAdapter;
import com.dravano.lohas.adapter.ViewHolder;
import com.dravano.lohas.base.apiPicket;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.PicketRecord;
import com.dravano.lohas.domain.PicketSiteCity;
import com.dravano.lohas.fragment.PicketCityFragment;
import com.dravano.lohas.widget.FlowViewGroup;
import com.dravano.lohas.widget.ScrollListView;
import com.tamic.novate.callback.RxStringCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

//国内国际机票
public class PlaneCitySearchActivity extends baseActivity {
	private EditText ed_search;
	private Button btn_cancle;
	private LinearLayout ll_search, ll_history, ll_city, ll_head;
	private TextView tv_title;
	private ArrayList permission;
	/**
	 * Assigned in ensureUI and used by each listener that shows or hides the soft keyboard.
	 */
	private InputMethodManager Imm;

	private ViewPager vp_content;
	private TabLayout tabLayout;
	private ScrollListView lv_tisp;
	// 提示list
	private List<PicketSiteCity> tipsList = new ArrayList<>();

	/**
	 * Created on the first non-empty lookup response through setTipsList, then reused by swapping
	 * its data with setmDatas.
	 */
	private CommonAdapter tipsAdapter;

	/**
	 * Saved city picks read from the app preference under the key "LOHAS.PICKET_CITY"; each one
	 * becomes a tappable chip in fvg_his.
	 */
	private List<PicketRecord> hisList;
	private FlowViewGroup fvg_his;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picket_city_search);
		findView();
		bindListner();
		ensureUI();
	}

	@Override
	public void findView() {
		vp_content = findViewById(R.id.vp_content);
		tabLayout = findViewById(R.id.tabLayout);
		ed_search = findViewById(R.id.ed_search);
		ll_city = findViewById(R.id.ll_city);
		btn_cancle = findViewById(R.id.btn_cancle);
		ll_search = findViewById(R.id.ll_search);
		lv_tisp = findViewById(R.id.lv_tisp);
		ll_history = findViewById(R.id.ll_history);
		ll_head = findViewById(R.id.ll_head);
		tv_title = findViewById(R.id.tv_title);
		fvg_his = findViewById(R.id.fvg_his);

	}

	@Override
	public void bindListner() {

		ed_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Focusability is restored here because the Enter handler turns it off, and
				// regaining focus is what makes the focus listener show the suggestion panel.
				ed_search.setFocusable(true);
				ed_search.setFocusableInTouchMode(true);
				ed_search.requestFocus();
				ed_search.findFocus();
				Imm.showSoftInput(ed_search, InputMethodManager.SHOW_FORCED);
			}
		});
		ed_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					Imm.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
					ed_search.setFocusable(false);
					DafultMessageEvent cityEvent = new DafultMessageEvent();
					// On Enter with results, only the first suggestion is sent: if the lookup
					// returned a city with CountryCode "CN", belong becomes "cn", and any other
					// code gives "foreign". An empty list only shows a message. A null list sends
					// nothing. The activity finishes in every case.
					if (tipsList != null && tipsList.size() == 0) {
						showMessage("未搜索到相关城市");
					} else if (tipsList != null && tipsList.size() > 0) {
						cityEvent.TAG = "PlaneCitySearchActivity";
						cityEvent.belong = tipsList.get(0).CountryCode.equals("CN") ? "cn" : "foreign";
						cityEvent.message = tipsList.get(0).Name;
						cityEvent.picket_city_code = tipsList.get(0).Code;
						EventBus.getDefault().post(cityEvent);
					}
					finish();
				}
				// Returning false leaves the key event to the box's default handling.
				return false;
			}
		});
		ed_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus decides which panel is visible: with focus the suggestions show and the
				// city tabs hide; without focus it is the reverse.
				if (hasFocus) {
					ll_city.setVisibility(View.GONE);
					ll_search.setVisibility(View.VISIBLE);
				} else {
					ll_city.setVisibility(View.VISIBLE);
					ll_search.setVisibility(View.GONE);
				}
			}
		});
		ed_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank or whitespace-only text sends no request, so the last suggestions stay on
				// screen.
				final String key = ed_search.getText().toString().trim();
				if (key.length() > 0) {
					// A lookup is sent for each text change, and each response replaces tipsList
					// as a whole.
					new apiPicket(mContext).Site(key, new RxStringCallback() {
						@Override
						public void onNext(Object tag, String response) {
							try {
								if (response != null) {
									JSONObject jsonObject = new JSONObject(response);
									// The response must be a JSON object whose "data" field holds
									// the city array; a parse failure lands in the catch block and
									// the adapter is not updated.
									String data = jsonObject.getString("data");
									Gson gson = new Gson();
									tipsList = gson.fromJson(data, new TypeToken<ArrayList<PicketSiteCity>>() {
									}.getType());
									if (tipsList != null && tipsList.size() > 0) {
										ll_head.setVisibility(View.VISIBLE);
										if (tipsAdapter == null) {
											setTipsList();
										} else {
											tipsAdapter.setmDatas(tipsList);
											tipsAdapter.notifyDataSetChanged();
										}
									} else {
										// An empty result clears the rows and hides the header
										// only if an adapter already exists; before the first hit
										// there are no rows to clear.
										if (tipsAdapter != null) {
											tipsList.clear();
											tipsAdapter.setmDatas(tipsList);
											ll_head.setVisibility(View.GONE);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Lookup errors and cancellations are ignored, so the suggestion list
						// keeps its previous state.
						@Override
						public void onError(Object tag, com.tamic.novate.Throwable e) {
						}

						@Override
						public void onCancel(Object tag, com.tamic.novate.Throwable e) {
						}
					});
				}
			}
		});
		//  点击取消
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before closing only if the input method is active.
				if (Imm.isActive()) {
					Imm.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
				}
				finish();
			}
		});
	}

	@Override
	public void ensureUI() {
		Imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 选项卡
		initFragment();
		initHis();
	}

	private void initHis() {
		// One chip is inflated for each record. Its event is built once at inflation from the
		// record's start_city fields, so a tap posts those fixed values. With no records, the
		// whole history section is hidden.
		hisList = mApp.getPicketListPrefernce("LOHAS.PICKET_CITY");
		if (hisList.size() > 0) {
			for (int i = 0; i < hisList.size(); i++) {
				final PicketRecord bean = hisList.get(i);
				// Inflating against fvg_his without attaching keeps the item's layout params; the
				// view is added explicitly by addView below.
				final TextView hisView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_his, fvg_his, false);
				hisView.setText(bean.start_city);
				final DafultMessageEvent event = new DafultMessageEvent();
				event.TAG = "PlaneCitySearchActivity";
				event.belong = bean.start_city_belong;
				event.message = bean.start_city;
				event.picket_city_code = bean.start_city_code;
				hisView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventBus.getDefault().post(event);
						if (Imm.isActive()) {
							Imm.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
						}
						finish();
					}
				});
				fvg_his.addView(hisView);
			}
			ll_history.setVisibility(View.VISIBLE);
		} else {
			ll_history.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds an adapter to the current tipsList that shows each city name and hides the row image.
	 * A row tap posts the same event shape as the Enter path, using that row's city, then hides
	 * the keyboard and finishes.
	 */
	private void setTipsList() {
		tipsAdapter = new CommonAdapter<PicketSiteCity>(mContext, tipsList,
				R.layout.item_tips) {
			@Override
			public void convert(ViewHolder helper, final PicketSiteCity item, int position) {
				helper.setText(R.id.tv_title, item.Name);
				helper.setViewVisable(R.id.img_pic, false);
				helper.setViewOnclick(R.id.main, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//发送事件
						DafultMessageEvent event = new DafultMessageEvent();
						event.TAG = "PlaneCitySearchActivity";
						event.belong = item.CountryCode.equals("CN") ? "cn" : "foreign";
						event.message = item.Name;
						event.picket_city_code = item.Code;
						EventBus.getDefault().post(event);
						if (Imm.isActive()) {
							Imm.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
						}
						finish();
					}
				});
			}
		};
		lv_tisp.setAdapter(tipsAdapter);
	}

	/**
	 * Two PicketCityFragment tabs are built: true gives the domestic one, listed first, and false
	 * gives the foreign one. The title list is filled in the same order, so each tab label matches
	 * its page.
	 */
	private void initFragment() {
		ArrayList<Fragment> fragmentsList = new ArrayList<>();
		List<String> mTitleList = new ArrayList<>();
		mTitleList.add(mContext.getString(R.string.city_ch));
		mTitleList.add(mContext.getString(R.string.city_word));
		PicketCityFragment fragmentcn = new PicketCityFragment(true);
		PicketCityFragment fragmentforeign = new PicketCityFragment(false);
		fragmentsList.add(fragmentcn);
		fragmentsList.add(fragmentforeign);
		MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager(), mTitleList, fragmentsList);
		vp_content.setAdapter(adapter);
		// The offscreen limit equals the page count, so both city fragments stay alive while the
		// user switches tabs.
		vp_content.setOffscreenPageLimit(fragmentsList.size());

		// init tabs
		tabLayout.setupWithViewPager(vp_content, true);
		// The page listener's callbacks are all empty, so tab changes trigger nothing in this
		// activity.
		vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
