/*
 * Shows one hotel's detail screen: a header filled from the intent's CommentIntentBean and star
 * label, then a photo banner and three tabbed pages built only after two requests finish in order.
 * ensureUI asks api.getHotelInfo for the hotel. Its hotelInfo callback stores the reply in detail
 * and asks apiPy for prices. listPrice then merges those prices into detail before initView builds
 * the banner and the InfoFragment, WebFragment and PriceFragment pages. When the enter transition
 * ends, stars are animated into the toolbar and a logged-in user's favourite state is fetched into
 * collectBean, which the heart button then toggles with add or delete calls plus a broadcast.
 * EventBus events after login or after a date change re-check the favourite or reload the whole
 * hotel for the new dates.
 */
package com.dravano.lohas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Transition;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravano.lohas.R;
import com.dravano.lohas.activity.user.LoginActivity;
import com.dravano.lohas.adapter.MyFragmentAdapter;
import com.dravano.lohas.animation.AppBarStateChangeListener;
import com.dravano.lohas.animation.ScaleXPageTransformer;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.apiPy;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.Comment;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.HotelDetail;
import com.dravano.lohas.domain.HotelDetailShop;
import com.dravano.lohas.domain.UserBean;
import com.dravano.lohas.domain.respon;
import com.dravano.lohas.fragment.InfoFragment;
import com.dravano.lohas.fragment.PriceFragment;
import com.dravano.lohas.fragment.WebFragment;
import com.dravano.lohas.interfaces.VPSet;
import com.dravano.lohas.utils.DateTimeUtil;
import com.dravano.lohas.utils.FloImageLoader;
import com.dravano.lohas.widget.ShareDialog;
import com.dravano.lohas.widget.SharePlatform;
import com.tamic.novate.callback.RxResultCallback;
import com.tamic.novate.callback.RxStringCallback;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mContext and mApp, used throughout, come from baseActivity. findView, ensureUI and bindListner
 * are overrides that onCreate calls in that order.
 */
public class HotelDetailActivity extends baseActivity {

    private Banner banner;
    private Toolbar toolbar;
    private AppBarLayout appbar;
    private TextView tv_title;
    private ImageButton img_fav;
    private ImageButton img_back;
    private ImageButton img_share;
    private TabLayout tabLayout;
    private MyFragmentAdapter mAdapter;
    private ProgressBar pro;
    private CoordinatorLayout main_content;
    private NestedScrollView nestedScrollView;
    private RelativeLayout rl_content;
    private ViewPager vp_content;
    private TextView tv_total_night;
    private LinearLayout ll_check_in_date;
    private LinearLayout ll_hotel_star_container;
    private TextView tv_hotel_title;
    private TextView tv_comment;
    private TextView tv_comment_num;
    private TextView tv_check_in_date, tv_check_out_date;
    private LinearLayout ll_star_container;

    /**
     * Star count set by setStarCount from the "star" extra. ensureUI draws it statically in the
     * header. The toolbar animation in setStar(int) then counts this field down to 0 as it adds
     * each star, so any reader needing the real count must run before the enter transition ends.
     */
    private int star;
    private String strStar;
    private SharePlatform sharePlatform;
    private ShareDialog shareDialog;
    private InfoFragment infoFragment;
    private WebFragment webFragment;
    private PriceFragment priceFragment;

    /**
     * Handed to MyFragmentAdapter together with mList. initTablayout clears and refills both, so
     * index i of each list describes the same page.
     */
    private ArrayList titleList = new ArrayList<>();    //定义一个ArrayList集合，存放多个页面的名字

    private ArrayList<Fragment> mList = new ArrayList<>();
    /**
     * Price entries matched to the hotel's suppliers by initShopList and sorted by initInfoHouse.
     * This same list object becomes detail.info_shop.
     */
    private ArrayList<Comment> infoHouse = new ArrayList<>();

    /**
     * Photo URLs shown in the banner and passed whole to HotelDetailImageActivity on a tap. The
     * list is refilled in place on each load, not replaced.
     */
    private ArrayList<String> bannerList = new ArrayList<>();

    /**
     * Hotel identity and stay dates from the "detail" extra. A calendar event overwrites its
     * checkIn and checkOut in place, so every later request, share and favourite uses the new
     * dates.
     */
    private CommentIntentBean bean;
    /**
     * Set by hotelInfo, then edited in place by listPrice (rate, shop, info_shop) before initView
     * reads it.
     */
    private HotelDetail detail;
    private HotelDetailShop detailShop;
    private UserBean userBean;

    /**
     * Supplier list from the hotel-info reply. It is kept apart from detail.shop, which listPrice
     * later swaps for price entries. The same instance is given to both InfoFragment and
     * PriceFragment, and it is cleared and refilled on each reload.
     */
    public ArrayList<Comment> Allsupplier = new ArrayList<>();

    /**
     * share_url and shared_img_url stay null until hotelInfo succeeds. The image is the first
     * hotel photo and is left as it was when a reply has no photos.
     */
    private String share_url;
    private String shared_img_url;

    /**
     * Favourite state from the isCollect reply, and null until that call succeeds. While it is
     * null, a tap on img_fav only disables the button. The add and delete replies flip its
     * is_collect between 0 and 1.
     */
    private Comment collectBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before findView, and findView before ensureUI and bindListner,
        // since both read the view fields findView sets.
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; handleMessageEvent receives events from here
        // on.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_hotel_detail);

        findView();
        ensureUI();
        bindListner();
    }

    @Override
    public void findView() {
        banner = findViewById(R.id.banner);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tabLayout);
        vp_content = findViewById(R.id.vp_content);
        appbar = findViewById(R.id.appbar);
        ll_star_container = findViewById(R.id.ll_star_container);
        tv_title = findViewById(R.id.tv_title);
        img_fav = findViewById(R.id.img_fav);
        img_back = findViewById(R.id.img_back);
        pro = findViewById(R.id.pro);
        img_share = findViewById(R.id.img_share);
        main_content = findViewById(R.id.main_content);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        tv_total_night = findViewById(R.id.tv_total_night);
        ll_check_in_date = findViewById(R.id.ll_check_in_date);
        tv_check_in_date = findViewById(R.id.tv_check_in_date);
        tv_check_out_date = findViewById(R.id.tv_check_out_date);
        ll_hotel_star_container = findViewById(R.id.ll_hotel_star_container);
        tv_hotel_title = findViewById(R.id.tv_hotel_title);
        tv_comment = findViewById(R.id.tv_comment);
        tv_comment_num = findViewById(R.id.tv_comment_num);
    }

    @Override
    public void bindListner() {
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(mContext, HotelDetailImageActivity.class);
                intent.putExtra("picList", bannerList);
                mContext.startActivity(intent);
            }
        });
        appbar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Collapsing the app bar shows the hotel name and stars in the toolbar and lets
                // PriceFragment scroll nested; expanding hides them and turns that off. Any other
                // state leaves both unchanged. Before the price page exists, only the views
                // change.
                if (state == State.EXPANDED) {
                    tv_title.setVisibility(View.INVISIBLE);
                    ll_star_container.setVisibility(View.INVISIBLE);

                    if (priceFragment != null)
                        priceFragment.setNestedScrolling(false);
                } else if (state == State.COLLAPSED) {
                    tv_title.setVisibility(View.VISIBLE);
                    ll_star_container.setVisibility(View.VISIBLE);

                    if (priceFragment != null)
                        priceFragment.setNestedScrolling(true);
                }
            }
        });
        ll_check_in_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the calendar preset with the current stay. The newly picked dates are
                // taken in by handleMessageEvent's "DetailCalendarActivity" case.
                if (priceFragment != null)
                    priceFragment.setViewState(false);
                Intent intent = new Intent(mContext, CalendarActivity.class);
                intent.putExtra("mutil", true);
                intent.putExtra("checkIn", bean.checkIn);
                intent.putExtra("checkOut", bean.checkOut);
                intent.putExtra("isDetailEnter", true);
                mContext.startActivity(intent);
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new SharePlatform is made and the single dialog from ensureUI gets its four
                // listeners set again on every tap. Each share sends the hotel name, the
                // share_title string, the first photo and share_url, and those last two are null
                // if hotelInfo has not succeeded.
                final String title = mContext.getString(R.string.share_title);
                sharePlatform = new SharePlatform(mContext);
                shareDialog.setOnCancleListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        shareDialog.dismiss();
                    }
                });
                shareDialog.setOnWeChatShare(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sharePlatform.share(Wechat.NAME, bean.keyWord, title, shared_img_url, share_url);
                        shareDialog.dismiss();
                    }
                });
                shareDialog.setOnWeChatFriendShare(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sharePlatform.share(WechatMoments.NAME, bean.keyWord, title, shared_img_url, share_url);
                        shareDialog.dismiss();
                    }
                });
                shareDialog.setOnQQShare(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sharePlatform.share(QQ.NAME, bean.keyWord, title, shared_img_url, share_url);
                        shareDialog.dismiss();
                    }
                });
                shareDialog.show();
            }
        });
        img_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first so a second tap cannot start a second request while one is
                // pending. Each reply path re-enables it. The login path leaves it disabled until
                // collectCallBack enables it after the login event.
                img_fav.setEnabled(false);
                // 判断用户是否登录，没有就再登录界面登录后，回到详情界面
                if (userBean == null) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.act_bottom_in, R.anim.act_tm2);
                } else {
                    // With no favourite state yet, because isCollect failed or has not answered,
                    // nothing is sent and the button stays disabled.
                    if (collectBean != null) {
                        if (collectBean.is_collect == 1) {  // 如果已经被收藏，去取消收藏
                            // Removes the favourite. On a "200" code the icon shrinks for 300 ms,
                            // and only when that animation ends does it switch to the empty heart
                            // and set is_collect to 0.
                            new api(mContext).collectDel(userBean.token, bean.id, new RxStringCallback() {
                                @Override
                                public void onNext(Object tag, String json) {
                                    respon response = new Gson().fromJson(json, new TypeToken<respon>() {
                                    }.getType());
                                    // The broadcast and the re-enable run for any parsed reply,
                                    // before its code is checked. Receivers of this action get the
                                    // hotel id and the new state false.
                                    Intent intent = new Intent();
                                    intent.putExtra("collectId", bean.id);
                                    intent.putExtra("isCollected", false);
                                    intent.setAction("com.lh_tavel.lohas.collect_change");
                                    sendBroadcast(intent);
                                    img_fav.setEnabled(true);
                                    if (response.code.equals("200")) {
                                        // Scales from full to half size about the view's top-left
                                        // corner, the default pivot. Without fillAfter, the button
                                        // returns to full size when the animation ends.
                                        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f);
                                        scaleAnimation.setDuration(300);
                                        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                img_fav.setImageDrawable(mContext.getDrawable(R.drawable.collect_no));
                                                collectBean.is_collect = 0;
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }
                                        });
                                        img_fav.startAnimation(scaleAnimation);
                                    }
                                }

                                @Override
                                public void onError(Object tag, com.tamic.novate.Throwable e) {
                                    img_fav.setEnabled(true);
                                }

                                @Override
                                public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                                }
                            });
                        } else {// 否则发送收藏
                            // The price saved with the favourite is the list price passed in. If
                            // that is null, it falls back to the first supplier's third_price from
                            // the hotel detail; before the detail or with no supplier price, no
                            // price is sent.
                            String price = bean.min_price != null || detail == null || detail.shop == null || detail.shop.isEmpty()
                                    ? bean.min_price : detail.shop.get(0).third_price;
                            // Adds the favourite with the stay dates and the chosen price; the
                            // leading "1" is passed as given. The reply is handled like the delete
                            // reply, but it broadcasts isCollected true and ends with the filled
                            // heart and is_collect 1.
                            new api(mContext).addCollect(
                                    "1",
                                    userBean.token,
                                    bean.belong,
                                    bean.id,
                                    bean.checkIn,
                                    bean.checkOut,
                                    price,
                                    new RxStringCallback() {
                                        @Override
                                        public void onNext(Object tag, String json) {
                                            respon response = new Gson().fromJson(json, new TypeToken<respon>() {
                                            }.getType());
                                            Intent intent = new Intent();
                                            intent.putExtra("collectId", bean.id);
                                            intent.putExtra("isCollected", true);
                                            intent.setAction("com.lh_tavel.lohas.collect_change");
                                            sendBroadcast(intent);
                                            img_fav.setEnabled(true);
                                            if (response.code.equals("200")) {
                                                final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f);
                                                scaleAnimation.setDuration(300);
                                                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        img_fav.setImageDrawable(mContext.getDrawable(R.drawable.collect));
                                                        collectBean.is_collect = 1;
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {
                                                    }
                                                });
                                                img_fav.startAnimation(scaleAnimation);
                                            }
                                        }

                                        @Override
                                        public void onError(Object tag, com.tamic.novate.Throwable e) {
                                            img_fav.setEnabled(true);
                                        }

                                        @Override
                                        public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                                        }
                                    });
                        }
                    }
                }
            }
        });
    }

    @Override
    public void ensureUI() {
        // Reads the saved login. Null means a guest, which sends an empty token with getHotelInfo
        // and skips the favourite check.
        userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
        setSupportActionBar(toolbar);
        toolbar.setEnabled(true);

        shareDialog = new ShareDialog(mContext);

        // bean is read without a null check after the try block below, so the intent must supply a
        // CommentIntentBean under "detail".
        bean = (CommentIntentBean) getIntent().getSerializableExtra("detail");
        strStar = getIntent().getStringExtra("star");
        // Must run before setStar below, which draws star views; for example "舒适" gives 3 stars
        // and a null extra gives 2.
        setStarCount(strStar);
        // The whole header shares one catch. The first exception, such as a null field or an
        // unparsable score or date, skips the rest of the header, including the check-in text.
        try {
            tv_hotel_title.setText(bean.keyWord);
            setStar(star, ll_hotel_star_container);
            tv_total_night.setText(DateTimeUtil.getTwoDayIntervalBy(bean.checkOut, bean.checkIn) + "晚");
            // 判断评论级别
            if (!bean.fake_comment.equals("暂无评论")) {
                // Only the background set here can survive the score check below, and only when
                // the score is nonzero and the label is none of the four listed. For example,
                // label "好" with score "8.5" ends as shape_comment_2 with "好8.5" in white. Any
                // label with score "0" ends as shape_comment_5 with "暂无评分".
                if (bean.fake_comment.equals("极好"))
                    setViewBG(tv_comment, R.drawable.shape_comment_1);
                else if (bean.fake_comment.equals("好"))
                    setViewBG(tv_comment, R.drawable.shape_comment_2);
                else if (bean.fake_comment.equals("一般"))
                    setViewBG(tv_comment, R.drawable.shape_comment_3);
                else if (bean.fake_comment.equals("差"))
                    setViewBG(tv_comment, R.drawable.shape_comment_4);
                tv_comment.setText(bean.fake_comment + bean.fake_comment_score);
                tv_comment.setTextColor(Color.parseColor("#FFFFFF"));
                tv_comment_num.setText(" (" + bean.fake_comment_num + "评论" + ")");
            } else {
                setViewBG(tv_comment, R.drawable.shape_comment_0);
                tv_comment.setText(bean.fake_comment);
                tv_comment.setTextColor(Color.parseColor("#999999"));
                tv_comment_num.setText("");
            }
            // 判断评论分数
            if (Float.parseFloat(bean.fake_comment_score) != 0) {
                if (bean.fake_comment.equals("极好"))
                    setViewBG(tv_comment, R.drawable.shape_comment_1);
                else if (bean.fake_comment.equals("好"))
                    setViewBG(tv_comment, R.drawable.shape_comment_2);
                else if (bean.fake_comment.equals("一般"))
                    setViewBG(tv_comment, R.drawable.shape_comment_3);
                else if (bean.fake_comment.equals("差"))
                    setViewBG(tv_comment, R.drawable.shape_comment_4);
                tv_comment.setText(bean.fake_comment + bean.fake_comment_score);
                tv_comment.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                setViewBG(tv_comment, R.drawable.shape_comment_5);//如果评论为0
                tv_comment.setText("暂无评分");
                tv_comment.setTextColor(Color.parseColor("#FFFFFF"));
            }
            // Set unconditionally, so the blank count from the no-comment branch above never
            // remains on screen.
            tv_comment_num.setText(" (" + bean.fake_comment_num + "评论" + ")");

            // Float.parseFloat above has already thrown for a null or non-numeric score, and in
            // that case this date line is never set.
            tv_check_in_date.setText(DateTimeUtil.strTostr2(bean.checkIn) + " - " + DateTimeUtil.strTostr2(bean.checkOut) + ",");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter starts with the empty titleList and mList. initTablayout fills them later
        // and calls notifyDataSetChanged, and setupWithViewPager with autoRefresh true makes the
        // tabs follow that change.
        mAdapter = new MyFragmentAdapter(getSupportFragmentManager(), titleList, mList);
        vp_content.setPageTransformer(false, new ScaleXPageTransformer());
        // With three pages, a limit of 3 keeps every page attached once created, so swiping
        // between tabs does not recreate the fragments.
        vp_content.setOffscreenPageLimit(3);
        vp_content.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(vp_content, true);//将TabLayout和ViewPager关联起来。
        // Guests send an empty token. Either way the reply lands in hotelInfo, which is what
        // starts the price request.
        if (userBean != null)
            new api(mContext).getHotelInfo(
                    userBean.token,
                    bean.belong,
                    bean.id,
                    bean.checkIn,
                    bean.checkOut,
                    hotelInfo);
        else
            new api(mContext).getHotelInfo(
                    "",
                    bean.belong,
                    bean.id,
                    bean.checkIn,
                    bean.checkOut,
                    hotelInfo);

        // The end of this enter transition starts the star animation and the favourite check, so
        // both wait for the fade to finish.
        this.getWindow().setEnterTransition(initContentEnterTransition());
        this.getWindow().setReturnTransition(initContentExitTransition());
    }


    /**
     * Errors and non-200 codes are ignored here, which leaves the progress bar shown and no tabs
     * built.
     */
    private RxResultCallback hotelInfo = new RxResultCallback<HotelDetail>() {
        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {

        }

        @Override
        public void onNext(Object tag, int code, String message, HotelDetail hotelDetail) {
            if (code == 200) {
                detail = hotelDetail;
                // Clear then addAll refills the same list instance that was handed to the
                // fragments, rather than replacing it.
                Allsupplier.clear();
                Allsupplier.addAll(detail.shop);
                share_url = hotelDetail.share_url;
                if (hotelDetail.pics != null && hotelDetail.pics.size() > 0)
                    shared_img_url = hotelDetail.pics.get(0);
                // The later setDuration call wins, so the share button scales to full size over
                // 1000 ms; it appears only after a successful hotel reply.
                img_share.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).setDuration(1000).start();
                // Only "cn" selects the "0" code; any other belong value sends "1". The reply goes
                // to listPrice.
                if (bean.belong.equals("cn")) {
                    new apiPy(mContext)
                            .getDetailListPrice(
                                    bean.checkIn,
                                    bean.checkOut,
                                    "0",//国内
                                    bean.id,
                                    listPrice
                            );
                } else {
                    new apiPy(mContext)
                            .getDetailListPrice(
                                    bean.checkIn,
                                    bean.checkOut,
                                    "1",
                                    bean.id,
                                    listPrice
                            );
                }
            }
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }
    };

    /**
     * Runs only after hotelInfo has stored detail, so detail is non-null here. With a house list,
     * prices are merged and sorted, and detail's rate, shop and info_shop are replaced. Without
     * one, detail.shop becomes null and the price page gets no list. Either way, a 200 reply goes
     * on to build the banner and tabs.
     */
    private RxResultCallback listPrice = new RxResultCallback<HotelDetailShop>() {
        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {

        }

        @Override
        public void onNext(Object tag, int code, String message, HotelDetailShop prices) {
            if (code == 200) {
                detailShop = prices;
                if (detailShop != null && detailShop.houseList != null) {
                    // initShopList must run before initInfoHouse, which sorts the list it builds.
                    // Both must run before detail.shop is replaced, because initShopList reads the
                    // hotel-info suppliers from detail.shop.
                    initShopList();
                    initInfoHouse();
                    detail.rate = detailShop.discount;
                    detail.shop = detailShop.houseList;
                    detail.info_shop = infoHouse;
                } else {
                    detail.shop = null;
                }
                initView(detail);
            }
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }
    };

    /**
     * Any error or non-200 code disables img_fav, so a favourite cannot be toggled without a known
     * state. On success, both branches reveal the button with the same overshoot scale after a 300
     * ms delay; only the icon differs.
     */
    private RxResultCallback<Comment> collectCallBack = new RxResultCallback<Comment>() {

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {
            img_fav.setEnabled(false);
        }

        @Override
        public void onNext(Object tag, int code, String message, Comment collect) {
            if (code == 200) {
                img_fav.setEnabled(true);
                collectBean = collect;
                if (collectBean.is_collect == 0) {
                    img_fav.setImageDrawable(mContext.getDrawable(R.drawable.collect_no));
                    img_fav.animate().scaleX(1.0f).scaleY(1.0f).setStartDelay(300).setDuration(1000).setInterpolator(new OvershootInterpolator()).start();
                } else {
                    img_fav.setImageDrawable(mContext.getDrawable(R.drawable.collect));
                    img_fav.animate().scaleX(1.0f).scaleY(1.0f).setStartDelay(300).setDuration(1000).setInterpolator(new OvershootInterpolator()).start();
                }
            } else
                img_fav.setEnabled(false);
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {
        }
    };

    /**
     * Fade of 300 ms played when the activity closes.
     */
    private Transition initContentExitTransition() {
        Fade fade = new Fade();
        fade.setDuration(300);
        return fade;
    }

    private Transition initContentEnterTransition() {
        final Fade fade = new Fade();
        fade.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                // The toolbar title is set as the fade starts, though it stays invisible until the
                // app bar collapses.
                tv_title.setText(bean.keyWord);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Removed first, so the work below runs only once even if this fade plays again.
                fade.removeListener(this);
                // Starts the chained star animation from the current star count, which it counts
                // down to 0.
                setStar(star);
                // Re-read in case the stored login changed after ensureUI. Guests get the heart
                // revealed with no state, so their tap leads to login.
                userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
                if (userBean != null)
                    new api(mContext).isCollect(userBean.token, bean.id, bean.belong, collectCallBack);
                else {
                    img_fav.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).setDuration(1000).start();
                }
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        return fade;
    }

    /**
     * A null detail does nothing and leaves the progress bar shown. A detail without photos gives
     * an empty banner but still builds the tabs.
     */
    private void initView(HotelDetail hotelDetail) {
        if (hotelDetail != null) {
            bannerList.clear();
            if (hotelDetail.pics != null)
                bannerList.addAll(hotelDetail.pics);
            initBanner(bannerList);
            initTablayout(hotelDetail);
        }
    }

    /**
     * Replaces the container's children with starsNum static star views; 0 or a negative count
     * leaves it empty. It uses the parameter, so the star field is not changed.
     */
    private void setStar(int starsNum, LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        for (int i = 0; i < starsNum; i++) {
            View view = View.inflate(mContext, R.layout.item_stars, null);
            ImageView img_star = view.findViewById(R.id.img_star);
            img_star.setImageResource(R.drawable.star);
            linearLayout.addView(view);
        }
    }

    /**
     * Appends one animated star. When that star's animation ends, the method decrements the star
     * field and calls itself, so star 3 adds three views one after another and leaves star at 0.
     * The stop test reads the argument, which each recursive call takes from the just-decremented
     * field.
     */
    private void setStar(int starsNum) {
        if (starsNum == 0)
            return;
        View view = View.inflate(mContext, R.layout.item_stars, null);
        // Added at the end of the container, so getChildAt(count - 1) on the next lines is this
        // new view.
        ll_star_container.addView(view, ll_star_container.getChildCount());
        Animation starAni = AnimationUtils.loadAnimation(this, R.anim.star_ani);
        ll_star_container.getChildAt(ll_star_container.getChildCount() - 1).startAnimation(starAni);
        starAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setStar(--star);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Rebuilds titles and pages together in the order detail, comment, price. The VPSet callback
     * lets InfoFragment move the pager to another page by index (0 to 2). A null rate is passed to
     * PriceFragment as 0.
     */
    private void initTablayout(HotelDetail detail) {
        titleList.clear();
        mList.clear();
        titleList.add(mContext.getString(R.string.tab_detail));//添加tab名称
        titleList.add(mContext.getString(R.string.tab_comment));
        titleList.add(mContext.getString(R.string.tab_price));

        infoFragment = new InfoFragment(
                detail,
                Allsupplier,
                new VPSet() {
                    @Override
                    public void setVPIndex(int index) {
                        vp_content.setCurrentItem(index);
                    }
                },
                bean.checkIn,
                bean.checkOut
        );
        webFragment = new WebFragment(detail.third_comment_url);
        priceFragment = new PriceFragment(
                detail.shop,
                Allsupplier,
                detail.rate == null ? 0 : detail.rate,
                bean.checkIn,
                bean.checkOut,
                detail.title
        );
        mList.add(infoFragment);
        mList.add(webFragment);
        mList.add(priceFragment);

        // Removing pro and showing the pager marks the load as finished; the calendar case adds
        // pro back before reloading.
        mAdapter.notifyDataSetChanged();

        main_content.removeView(pro);
        vp_content.setVisibility(View.VISIBLE);
    }

    private void initBanner(ArrayList list) {
        // The style and gravity numbers are passed to the banner as given. Images load through
        // FloImageLoader, autoplay is off, and start is called only after every setter.
        banner.setBannerStyle(2);
        banner.setImageLoader(new FloImageLoader());
        banner.setImages(list);
        banner.setBannerAnimation(Transformer.Accordion);
        banner.isAutoPlay(false);
        banner.setIndicatorGravity(7);
        banner.start();
        tv_title.setTextColor(Color.WHITE);
    }

    /**
     * Delivered on the main thread because both cases touch views. Tags other than the two below
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageEvent(DafultMessageEvent event) {
        switch (event.TAG) {
            case "LoginActivity":
                // The stored login is re-read after the login screen reports back. The favourite
                // check then re-enables img_fav through collectCallBack.
                userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
                new api(mContext).isCollect(userBean.token, bean.id, bean.belong, collectCallBack);
                break;
            case "DetailCalendarActivity":
                // Dates are written into bean itself, so later shares, favourites and price
                // requests use them.
                bean.checkIn = event.checkin;
                bean.checkOut = event.checkout;
                try {
                    tv_check_in_date.setText(DateTimeUtil.strTostr2(bean.checkIn) + " - " + DateTimeUtil.strTostr2(bean.checkOut) + ",");
                    tv_total_night.setText(DateTimeUtil.getTwoDayIntervalBy(bean.checkOut, bean.checkIn) + "晚");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dropping the fragment references stops the app-bar and date-click handlers from
                // calling the old pages until initTablayout builds new ones.
                infoFragment = null;
                webFragment = null;
                priceFragment = null;
                // Still a child when the earlier load has not finished or failed.
                if (pro.getParent() == null)
                    main_content.addView(pro);

                // Same reload path as ensureUI: hotelInfo, then listPrice, then initView, which
                // replaces banner photos, supplier list and all three pages.
                if (userBean != null)
                    new api(mContext).getHotelInfo(
                            userBean.token,
                            bean.belong,
                            bean.id,
                            bean.checkIn,
                            bean.checkOut,
                            hotelInfo);
                else
                    new api(mContext).getHotelInfo(
                            "",
                            bean.belong,
                            bean.id,
                            bean.checkIn,
                            bean.checkOut,
                            hotelInfo);
                break;
        }
    }

    /**
     * Maps the four labels to 5, 4, 3 and 2 stars and a null label to 2. Any other label leaves
     * star unchanged, which is 0 on the first call, so no stars are drawn.
     */
    private void setStarCount(String strStar) {
        if (strStar != null)
            switch (strStar) {
                case "豪华":
                    star = 5;
                    break;
                case "高档":
                    star = 4;
                    break;
                case "舒适":
                    star = 3;
                    break;
                case "经济":
                    star = 2;
                    break;
            }
        else
            star = 2;
    }

    // 详细列表
    private void initShopList() {
        // For each supplier in detail.shop, in its order, every price entry with the same third_id
        // takes that supplier's link, picture and title, and the first such entry is added to
        // infoHouse. So infoHouse holds at most one price per supplier, in supplier order, and
        // suppliers without a price are left out. For example, suppliers A and B with prices B, C,
        // B give infoHouse holding only the first B. Any exception stops the loop and keeps what
        // was added so far.
        infoHouse.clear();
        try {
            for (Comment comment : detail.shop) {
                for (Comment infoShopBean : detailShop.houseList) {
                    if (infoShopBean.third_id.equals(comment.third_id)) {
                        infoShopBean.third_url = comment.third_url;
                        infoShopBean.picture = comment.picture;
                        infoShopBean.title = comment.title;
                    }
                }
                for (Comment infoShopBean : detailShop.houseList) {
                    if (infoShopBean.third_id.equals(comment.third_id)) {
                        infoHouse.add(infoShopBean);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void initInfoHouse() {
        if (infoHouse != null) {
            // Sorts ascending by average read as an integer. Only strictly larger values swap, so
            // equal averages keep supplier order. For example, averages "300", "120", "200" end as
            // 120, 200, 300. Integer.parseInt throws NumberFormatException for a decimal, empty or
            // null average.
            for (int i = 0; i < infoHouse.size() - 1; i++) {
                for (int j = 0; j < infoHouse.size() - i - 1; j++) {
                    if (Integer.parseInt(infoHouse.get(j).average) > Integer.parseInt(infoHouse.get(j + 1).average)) {
                        Comment infoShopBean = infoHouse.get(j);
                        infoHouse.set(j, infoHouse.get(j + 1));
                        infoHouse.set(j + 1, infoShopBean);
                    }
                }
            }
        }
    }

    /**
     * Used by the rating header to pick its background drawable.
     */
    public void setViewBG(View v, int resId) {
        v.setBackgroundResource(resId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing. onPause ends the same page name, so the two strings must stay
        // equal for the start and end to pair up.
        MobclickAgent.onPageStart("酒店详情页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("酒店详情页");
    }

    @Override
    public void finish() {
        super.finish();
    }
}
