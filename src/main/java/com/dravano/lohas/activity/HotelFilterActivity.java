/*
 * Lets the user choose hotel filter conditions from a HotelFilterBean passed in the "detail" extra
 * and sends the result back as a FilterMessage over EventBus. ensureUI reads the bean and decides
 * whether to show the position section. initGrid then seeds four comma-terminated selection
 * strings from items already checked and binds four grids whose clicks flip each Comment's check
 * flag and update the matching string. Position and brand are chosen in separate activities that
 * reply through DafultMessageEvent. The confirm button strips the trailing comma from each string,
 * posts the message and closes the screen.
 */
package com.dravano.lohas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.ViewHolder;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.Comment;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.FilterMessage;
import com.dravano.lohas.domain.HotelFilterBean;
import com.dravano.lohas.widget.AutoScaleCheckTextView;
import com.dravano.lohas.widget.HeadGridView;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 酒店列表页筛选界面
 */
public class HotelFilterActivity extends baseActivity {
    /**
     * Shared by every handler. It is handed to the position and brand screens and returned in
     * FilterMessage, and grid clicks change its Comment check flags in place.
     */
    private HotelFilterBean filterBean;
    private HeadGridView gv_theme;
    private HeadGridView gv_star;
    private HeadGridView gv_price;
    private HeadGridView gv_score;
    private RelativeLayout rl_position;
    private LinearLayout ll_position;
    private TextView tv_position;
    private TextView tv_brand;
    private ImageButton img_back;
    private Button btn_confirm;
    private TextView tv_clear;
    private TextView tv_clear_brand;
    private CommonAdapter themeAdapter, starAdapter, priceAdapter, scoreAdapter;
    /**
     * Each selection string holds ids (titles for score), each followed by a comma, e.g. "3,7,".
     * The trailing comma is removed only when confirming. positionName is display text only.
     */
    private String scorePostion = "", pricePostion = "", starPostion = "", themePostion = "", positionName = "";
    private String brand = "";
    /**
     * Filled from event.belong and sent as the position filter.
     */
    private String positionId = "";
    private RelativeLayout rl_brand;
    /**
     * Kept without a trailing comma, because handleMessageEvent strips it on arrival.
     */
    private String brand_ids = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_filter);
        // Registering here lets replies from the position and brand screens reach
        // handleMessageEvent while this screen is in the back stack; onDestroy unregisters.
        EventBus.getDefault().register(this);
        MobclickAgent.onEvent(mContext, "hotel_screen_condition");
        // findView must run first, because bindListner and ensureUI use the view fields it sets.
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("酒店筛选");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("酒店筛选");
    }

    @Override
    public void findView() {
        gv_theme = (HeadGridView) findViewById(R.id.gv_theme);
        gv_star = (HeadGridView) findViewById(R.id.gv_star);
        gv_price = (HeadGridView) findViewById(R.id.gv_price);
        gv_score = (HeadGridView) findViewById(R.id.gv_score);
        rl_position = (RelativeLayout) findViewById(R.id.rl_position);
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_brand = (TextView) findViewById(R.id.tv_brand);
        img_back = (ImageButton) findViewById(R.id.img_back);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        tv_clear_brand = (TextView) findViewById(R.id.tv_clear_brand);
        ll_position = (LinearLayout) findViewById(R.id.ll_position);
        rl_brand = (RelativeLayout) findViewById(R.id.rl_brand);
    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        rl_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BrandFilterActivity.class);
                // Passes the current bean so the brand screen sees the same options.
                intent.putExtra("detail", filterBean);
                startActivity(intent);
            }
        });
        rl_position.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(mContext, PositionFilterActivity.class);
                intent.putExtra("detail", filterBean);
                startActivity(intent);
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no bean in the intent, confirm does nothing and the screen stays open.
                if (filterBean != null) {
                    FilterMessage message = new FilterMessage();
                    message.TAG = filterBean.id;
                    // Drops the final comma, e.g. "2,5," becomes "2,5"; an empty string is sent
                    // unchanged.
                    message.pricePostion = pricePostion.length() > 0 ? pricePostion.substring(0, pricePostion.length() - 1) : pricePostion;
                    message.scorePostion = scorePostion.length() > 0 ? scorePostion.substring(0, scorePostion.length() - 1) : scorePostion;
                    message.starPostion = starPostion.length() > 0 ? starPostion.substring(0, starPostion.length() - 1) : starPostion;
                    message.themePostion = themePostion.length() > 0 ? themePostion.substring(0, themePostion.length() - 1) : themePostion;
                    // The filter sends the id received from PositionFilterActivity, not the
                    // display text in positionName.
                    message.position = positionId;
                    message.brand = brand_ids;
                    message.bean = filterBean;
                    EventBus.getDefault().post(message);
                    finish();
                }
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the id as well as the name means confirm sends no position.
                positionName = "";
                positionId = "";
                tv_position.setText(positionName);
            }
        });
        tv_clear_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brand = "";
                brand_ids = "";
                tv_brand.setText(brand);
            }
        });
    }

    @Override
    public void ensureUI() {
        // Null when the extra is absent; the exception this causes below is caught and printed,
        // and the grids stay without adapters.
        filterBean = (HotelFilterBean) getIntent().getSerializableExtra("detail");


        try {


            // The position section is hidden when there is no station list, or when the station
            // and scenery lists are both empty.
            if (filterBean.position_station == null) {
                ll_position.setVisibility(View.GONE);
            } else {
                ll_position.setVisibility(filterBean.position_station.size() == 0 && filterBean.position_scenery.size() == 0 ? View.GONE : View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        initGrid();
    }

    private void initGrid() {
        try {

            // Seeds the strings so they match flags already set in the bean, e.g. theme items 4
            // and 9 checked give "4,9,".
            for (Comment comment : filterBean.theme) {

                if (comment.check) {
                    themePostion += (comment.id + ",");
                }
            }

            for (Comment comment : filterBean.star) {
                if (comment.check) {
                    starPostion += (comment.id + ",");
                }
            }

            for (Comment comment : filterBean.price_type) {
                if (comment.check) {
                    pricePostion += (comment.id + ",");
                }
            }

            // The score string is keyed by title, not id.
            for (Comment comment : filterBean.fake_comment) {
                if (comment.check) {
                    scorePostion += (comment.title + ",");
                }
            }

            // The theme and star grids allow several selections. Each row's colour shows its check
            // flag.
            themeAdapter = new CommonAdapter<Comment>(mContext, filterBean.theme, R.layout.item_filter) {
                @Override
                public void convert(ViewHolder holder, final Comment item, int position) {
                    holder.setText(R.id.atv_item, item.title);
                    final AutoScaleCheckTextView view = holder.getView(R.id.atv_item);
                    if (item.check) {
                        view.setTextColor(Color.parseColor("#ff7d1f"));
                    } else {
                        view.setTextColor(Color.parseColor("#595959"));
                    }

                    holder.setViewOnclick(R.id.atv_item, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (item.check) {
                                // Prepending a comma lets the first id match ",id," too. For
                                // ",4,9," and id 4, the result is ",9,", and substring(1) gives
                                // "9,". Delimiters on both sides keep id 4 from matching inside
                                // 14.
                                themePostion = ("," + themePostion).replace("," + item.id + ",", ",").substring(1);
                            } else {
                                themePostion += (item.id + ",");
                            }
                            // Flipped after the string update, because the branch above reads the
                            // old state.
                            item.check = !item.check;
                            // Redraws so each row's colour follows its new flag.
                            themeAdapter.notifyDataSetChanged();
                        }
                    });

                }
            };

            starAdapter = new CommonAdapter<Comment>(mContext, filterBean.star, R.layout.item_filter) {
                @Override
                public void convert(ViewHolder holder, final Comment item, int position) {
                    holder.setText(R.id.atv_item, item.title);
                    final AutoScaleCheckTextView view = holder.getView(R.id.atv_item);
                    if (item.check) {
                        view.setTextColor(Color.parseColor("#ff7d1f"));
                    } else {
                        view.setTextColor(Color.parseColor("#595959"));
                    }
                    holder.setViewOnclick(R.id.atv_item, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (item.check) {
                                // Same delimiter-based removal as the theme grid.
                                starPostion = ("," + starPostion).replace("," + item.id + ",", ",").substring(1);
                            } else {
                                starPostion += (item.id + ",");
                            }
                            item.check = !item.check;
                            starAdapter.notifyDataSetChanged();
                        }
                    });

                }
            };

            priceAdapter = new CommonAdapter<Comment>(mContext, filterBean.price_type, R.layout.item_filter) {
                @Override
                public void convert(ViewHolder holder, final Comment item, final int position) {
                    holder.setText(R.id.atv_item, item.title);
                    final AutoScaleCheckTextView view = holder.getView(R.id.atv_item);
                    if (item.check) {
                        view.setTextColor(Color.parseColor("#ff7d1f"));
                    } else {
                        view.setTextColor(Color.parseColor("#595959"));
                    }
                    holder.setViewOnclick(R.id.atv_item, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Price is single-choice: the clicked row toggles and every other row
                            // is cleared, so at most one is checked.
                            for (int i = 0; i < filterBean.price_type.size(); i++) {
                                if (i == position) {
                                    filterBean.price_type.get(i).check = !filterBean.price_type.get(i).check;
                                } else {
                                    filterBean.price_type.get(i).check = false;
                                }
                            }


                            // Read after the loop, item.check is the new state, so the string is
                            // replaced rather than appended.
                            if (item.check) {
                                pricePostion = item.id + ",";
                            } else {
                                pricePostion = "";
                            }

                            priceAdapter.notifyDataSetChanged();
                        }
                    });

                }
            };

            scoreAdapter = new CommonAdapter<Comment>(mContext, filterBean.fake_comment, R.layout.item_filter) {
                @Override
                public void convert(ViewHolder holder, final Comment item, final int position) {
                    holder.setText(R.id.atv_item, item.title);
                    final AutoScaleCheckTextView view = holder.getView(R.id.atv_item);
                    if (item.check) {
                        view.setTextColor(Color.parseColor("#ff7d1f"));
                    } else {
                        view.setTextColor(Color.parseColor("#595959"));
                    }
                    holder.setViewOnclick(R.id.atv_item, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Score is single-choice in the same way as price.
                            for (int i = 0; i < filterBean.fake_comment.size(); i++) {
                                if (i == position) {
                                    filterBean.fake_comment.get(i).check = !filterBean.fake_comment.get(i).check;
                                } else {
                                    filterBean.fake_comment.get(i).check = false;
                                }
                            }

                            if (item.check) {
                                // Stores the title, matching how initGrid seeded the score string.
                                scorePostion = item.title + ",";
                            } else {
                                scorePostion = "";
                            }
                            scoreAdapter.notifyDataSetChanged();
                        }
                    });

                }
            };

            // An exception in any step above skips all four bindings.
            gv_theme.setAdapter(themeAdapter);
            gv_star.setAdapter(starAdapter);
            gv_price.setAdapter(priceAdapter);
            gv_score.setAdapter(scoreAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Runs on the main thread because it updates TextViews. Only the two sender tags are handled;
     * other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageEvent(DafultMessageEvent event) {

        switch (event.TAG) {

            case "PositionFilterActivity":
                positionName = event.message;
                tv_position.setText(positionName);
                // belong carries the id sent on confirm, while message is only shown.
                positionId = event.belong;
                break;
            case "BrandFilterActivity":
                // Brand ids and names arrive comma-terminated, and the last character is cut here.
                // The grid strings, by contrast, are cut at confirm.
                brand_ids = event.brand_ids.substring(0, event.brand_ids.length() - 1);
                brand = event.message.substring(0, event.message.length() - 1);
                tv_brand.setText(brand);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
