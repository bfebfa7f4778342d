/*
 * Builds the info tab for one hotel: a map thumbnail, a price area filled after a short delay with
 * one row per supplier, info rows for description, phone, address and nearby places, and a
 * two-column grid of up to ten facilities. All content comes from the HotelDetail given to the
 * constructor, and initView builds everything in one pass. If that object is null, only the map
 * click listener is attached. Tapping the map or the address row opens AMap driving navigation,
 * either to the hotel's converted coordinates or, when belong is not "cn", to the first airport
 * found in the stored city. Supplier rows open either OrderPlaceActivity or HotelWebViewActivity,
 * and the phone row asks for CALL_PHONE at runtime with request code 17.
 */
package com.dravano.lohas.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dravano.lohas.R;
import com.dravano.lohas.activity.order.OrderPlaceActivity;
import com.dravano.lohas.activity.webview.HotelWebViewActivity;
import com.dravano.lohas.adapter.BaseRecyclerAdapter;
import com.dravano.lohas.adapter.BaseRecyclerHolder;
import com.dravano.lohas.base.BaseFragment;
import com.dravano.lohas.domain.Comment;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.HotelDetail;
import com.dravano.lohas.domain.PositionBean;
import com.dravano.lohas.interfaces.VPSet;
import com.dravano.lohas.utils.MapUtil;
import com.dravano.lohas.utils.PermissionUtil;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class InfoFragment extends BaseFragment {
    private LinearLayout ll_price;
    /**
     * Source of every section shown here; the no-argument constructor leaves it null, so initView
     * checks it before loading the image and building sections.
     */
    private HotelDetail detailBean;
    /**
     * Used only by the "check all" row, which asks it to switch to index 3.
     */
    private VPSet vpSet;
    /**
     * Passed in full to the order page, but cut from index 5 onward for the web view bean.
     */
    private String checkIn, checkOut;
    /**
     * The constructor replaces this empty list with the caller's list; it is only forwarded to
     * HotelWebViewActivity as the "supplierList" extra.
     */
    private ArrayList<Comment> Allsupplier=new ArrayList<>();//存储所有供应商
    /**
     * Stores the five arguments as given; nothing is copied or validated here.
     */
    @SuppressLint("ValidFragment")
    public InfoFragment(HotelDetail detailBean, ArrayList<Comment> list, VPSet vpSet, String checkIn, String checkOut) {
        this.detailBean = detailBean;
        this.vpSet = vpSet;
        this.checkIn = checkIn;
        this.Allsupplier=list;
        this.checkOut = checkOut;
    }
    private LinearLayout ll_info;
    private ImageView img_map;
    private TextView tv_device;
    private RecyclerView rcy;
    /**
     * Backs the facility grid adapter; it holds at most the first ten entries of
     * detailBean.device.
     */
    private List<String> device;
    /**
     * Leaves detailBean, vpSet, checkIn and checkOut null and Allsupplier empty, so initView
     * builds no sections.
     */
    public InfoFragment() {
        super();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_info;
    }

    @Override
    protected void initView() {
        // All views are looked up first, because the image load, the click listener and the
        // section builders below all write into them.
        ll_price = (LinearLayout) findView(R.id.ll_price);
        img_map = (ImageView) findView(R.id.img_map);
        ll_info = (LinearLayout) findView(R.id.ll_info);
        rcy = (RecyclerView) findView(R.id.rcy);
        tv_device = (TextView) findView(R.id.tv_device);
        // Without a map_image URL, Picasso is not called and img_map keeps whatever the layout
        // gives it.
        if (detailBean != null && detailBean.map_image != null) {
            Picasso.with(context)
                    .load(detailBean.map_image)
                    .placeholder(R.drawable.default120)
                    .fit()
                    .centerCrop()
                    .into(img_map);
        }
        // Attached whether or not detailBean is set; initAddress attaches the same navigation
        // logic to the address row.
        img_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start point is read from stored preferences. With no stored location the start
                // is left out, and the navigation page starts from the device's own position.
                String lat = mapp.getPreference("LOHAS.LAT");
                String lng = mapp.getPreference("LOHAS.LNG");
                LatLng mStartLatlng = lat == null ? null : new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)); // 起点坐标

                // For "cn" hotels the route goes straight to the hotel; any other value searches
                // for an airport instead and never routes to the hotel itself.
                if (detailBean.belong.equals("cn")) {
                    // The stored hotel lat and lng go through MapUtil.bd09_To_Gcj02, and index 0
                    // and 1 of the result are used as latitude and longitude of the end point.
                    double[] gcj02 = MapUtil.bd09_To_Gcj02(Double.valueOf(detailBean.lat), Double.valueOf(detailBean.lng));
                    LatLng mEndLatlng = new LatLng(gcj02[0], gcj02[1]);
                    // The second argument (null) means no intermediate stop; a null start Poi
                    // follows the existing comment above.
                    AmapNaviParams params = new AmapNaviParams(
                            mStartLatlng == null ? null : new Poi("当前位置", mStartLatlng, ""),
                            null,
                            new Poi("终点", mEndLatlng, ""),
                            AmapNaviType.DRIVER
                    );
                    params.setUseInnerVoice(true);
                    AmapNaviPage.getInstance().showRouteActivity(
                            context,
                            params,
                            iNaviInfoCallback
                    );
                } else {
                    // Searches by keyword with an empty type filter, limited to the city name
                    // saved under "LOHAS.CITY".
                    final PoiSearch.Query query = new PoiSearch.Query("飞机场", "", mapp.getPreference("LOHAS.CITY"));
                    query.setPageSize(10); // 设置每页最多返回多少条poiitem
                    query.setPageNum(0);//设置查询页码
                    // Uses getActivity() as the context, so the search needs the fragment to be
                    // attached when it is clicked.
                    PoiSearch poiSearch = new PoiSearch(getActivity(), query);
                    poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult poiResult, int i) {
                            // A null result shows nothing at all, not even the "no airport" toast.
                            if (null != poiResult) {
                                List<PoiItem> poilist = poiResult.getPois();
                                if (null != poilist && poilist.size() > 0) {
                                    // Only the first hit is used; with up to ten results, the
                                    // route always goes to the top one.
                                    PoiItem poiItem = poilist.get(0);
                                    LatLng mEndLatlng = new LatLng(poiItem.getLatLonPoint().getLatitude(),
                                            poiItem.getLatLonPoint().getLongitude());

                                    AmapNaviParams params = new AmapNaviParams(
                                            mStartLatlng == null ? null : new Poi("当前位置", mStartLatlng, ""),
                                            null,
                                            new Poi("终点", mEndLatlng, ""),
                                            AmapNaviType.DRIVER
                                    );
                                    params.setUseInnerVoice(true);
                                    AmapNaviPage.getInstance().showRouteActivity(
                                            context,
                                            params,
                                            iNaviInfoCallback);
                                    Toast.makeText(getActivity(), "已为您搜索到附近机场", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "您所在的城市未搜索到机场", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int i) {
                            //暂时不需要处理
                        }
                    });
                    // Asynchronous: this returns at once, and the route page opens later from
                    // onPoiSearched.
                    poiSearch.searchPOIAsyn();
                }
            }
        });

        // Sections are added in this order: the price area (filled after the delay), then the info
        // rows in ll_info, then the facility grid.
        if (detailBean != null) {
            initPrice();
            initInfo();
            initDevice();
        }
    }

    /**
     * With 14 facilities, only entries 0 to 9 are copied and shown as five rows of two. A null or
     * empty list leaves tv_device and the grid as the layout defines them.
     */
    private void initDevice() {
        if (detailBean.device != null && detailBean.device.size() > 0) {
            device = new ArrayList<>();
            tv_device.setVisibility(View.VISIBLE);
            // The copy into a new list keeps detailBean.device itself untouched while capping the
            // grid at ten items.
            if (detailBean.device.size() > 10) {
                for (int i = 0; i < 10; i++) {
                    device.add(detailBean.device.get(i));
                }
            } else {
                device.addAll(detailBean.device);
            }
            // Two spans per row; each cell shows one facility name through item_price_device.
            rcy.setLayoutManager(new GridLayoutManager(context, 2));
            BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(context, device, R.layout.item_price_device) {
                @Override
                public void convert(BaseRecyclerHolder holder, String item, int position, boolean isScrolling) {
                    holder.setText(R.id.tv_title, item);
                }
            };
            rcy.setAdapter(adapter);
        }
    }

    /**
     * The four rows are appended to ll_info in this order, so their on-screen order follows these
     * calls. An exception in one step is caught here and the steps after it are not run.
     */
    private void initInfo() {
        try {
            initTran();
            initTel();
            initAddress();
            initPosition();
        } catch (Exception e) {

        }
    }

    /**
     * Builds one text block listing every related position, or adds nothing when the list is null
     * or empty.
     */
    private void initPosition() {
        if (detailBean.positionRelation != null && detailBean.positionRelation.size() > 0) {
            View view = View.inflate(context, R.layout.item_position_info, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_title.setText(context.getString(R.string.info_position));
            StringBuilder sb = new StringBuilder();
            // Each entry becomes "距离" + position_title + distance + "km" on its own line; a title
            // "X" with distance 1.2 gives "距离X1.2km". The last line also ends with a newline.
            for (PositionBean bean : detailBean.positionRelation) {
                sb.append("距离");
                sb.append(bean.position_title);
                sb.append(bean.distance);
                sb.append("km\n");
            }
            tv_content.setText(sb.toString());
            ll_info.addView(view);
        }
    }

    private void initAddress() {
        // The row is added only for a non-empty address, so hotels without one get no clickable
        // navigation row there.
        if (detailBean.address != null && detailBean.address.length() > 0) {
            View view = View.inflate(context, R.layout.item_price_address, null);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            RelativeLayout rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);

            tv_content.setText(detailBean.address);
            // The whole row, not just the text, is clickable and repeats the map thumbnail's
            // navigation logic step for step.
            rl_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String lat = mapp.getPreference("LOHAS.LAT");
                    String lng = mapp.getPreference("LOHAS.LNG");
                    // Both preference values are parsed only when lat is non-null; otherwise
                    // navigation starts without a start point.
                    LatLng mStartLatlng = lat == null ? null : new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)); // 起点坐标

                    if (detailBean.belong.equals("cn")) {
                        double[] gcj02 = MapUtil.bd09_To_Gcj02(Double.valueOf(detailBean.lat), Double.valueOf(detailBean.lng));
                        LatLng mEndLatlng = new LatLng(gcj02[0], gcj02[1]);
                        AmapNaviParams params = new AmapNaviParams(
                                mStartLatlng == null ? null : new Poi("当前位置", mStartLatlng, ""),
                                null,
                                new Poi("终点", mEndLatlng, ""),
                                AmapNaviType.DRIVER
                        );
                        params.setUseInnerVoice(true);
                        AmapNaviPage.getInstance().showRouteActivity(
                                context,
                                params,
                                iNaviInfoCallback
                        );
                    } else {
                        // Same airport search as the map click: keyword query, empty type, city
                        // from "LOHAS.CITY", first page of up to ten items.
                        final PoiSearch.Query query = new PoiSearch.Query("飞机场", "", mapp.getPreference("LOHAS.CITY"));
                        query.setPageSize(10); // 设置每页最多返回多少条poiitem
                        query.setPageNum(0);//设置查询页码
                        PoiSearch poiSearch = new PoiSearch(getActivity(), query);
                        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                            @Override
                            public void onPoiSearched(PoiResult poiResult, int i) {
                                if (null != poiResult) {
                                    List<PoiItem> poilist = poiResult.getPois();
                                    // An empty or null POI list shows the "no airport" toast; a
                                    // null PoiResult shows nothing.
                                    if (null != poilist && poilist.size() > 0) {
                                        PoiItem poiItem = poilist.get(0);
                                        LatLng mEndLatlng = new LatLng(poiItem.getLatLonPoint().getLatitude(),
                                                poiItem.getLatLonPoint().getLongitude());

                                        AmapNaviParams params = new AmapNaviParams(
                                                mStartLatlng == null ? null : new Poi("当前位置", mStartLatlng, ""),
                                                null,
                                                new Poi("终点", mEndLatlng, ""),
                                                AmapNaviType.DRIVER
                                        );
                                        params.setUseInnerVoice(true);
                                        AmapNaviPage.getInstance().showRouteActivity(
                                                context,
                                                params,
                                                iNaviInfoCallback);
                                        Toast.makeText(getActivity(), "已为您搜索到附近机场", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), "您所在的城市未搜索到机场", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onPoiItemSearched(PoiItem poiItem, int i) {
                                //暂时不需要处理
                            }
                        });
                        // Returns immediately; the navigation page is opened from the listener
                        // once results arrive.
                        poiSearch.searchPOIAsyn();
                    }
                }
            });

            ll_info.addView(view);
        }
    }

    /**
     * Adds a tappable phone row only when a number is present; tapping either calls at once or
     * first asks for CALL_PHONE.
     */
    private void initTel() {
        if (detailBean.phone != null && detailBean.phone.length() > 0) {
            View view = View.inflate(context, R.layout.item_price_info, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_title.setText(context.getString(R.string.tel));
            tv_content.setText(detailBean.phone);
            tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without the permission on API 23 or newer, the call waits for
                    // onRequestPermissionsResult with code 17. Below 23, permissions are granted
                    // at install time, so it calls directly.
                    if (!PermissionUtil.hasPermission(context, Manifest.permission.CALL_PHONE)) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 17);
                        } else {
                            callPhone(detailBean.phone);
                        }
                    } else {
                        callPhone(detailBean.phone);
                    }
                }
            });
            ll_info.addView(view);
        }
    }

    /**
     * Adds the description row using item_price_info, whose tv_content is cast to
     * ExpandableTextView here, while initTel casts the same id to TextView.
     */
    private void initTran() {
        if (detailBean.desc != null && detailBean.desc.length() > 0) {
            View view = View.inflate(context, R.layout.item_price_info, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            ExpandableTextView tv_content = (ExpandableTextView) view.findViewById(R.id.tv_content);
            tv_title.setText(context.getString(R.string.introduction));
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The full description is set; expanding and collapsing is left to ExpandableTextView.
            tv_content.setText(detailBean.desc);
            ll_info.addView(view);
        }
    }

    /**
     * ACTION_CALL starts the call itself rather than only opening the dialer, which is why the
     * CALL_PHONE check comes before it.
     */
    public void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The number is appended to "tel:" unchanged; any spaces or symbols in phone are passed
        // through as they are.
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 17 is handled here. An empty grantResults, as when the request is cancelled,
        // is treated like a denial and shows the toast.
        if (requestCode == 17) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone(detailBean.phone);
            } else {
                Toast.makeText(context, "您拒绝了权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Shows a loading layout in ll_price at once, then after 1500 ms replaces it with the real
     * rows.
     */
    private void initPrice() {
        View view = View.inflate(context, R.layout.fragment_detail_info_loading, null);
        ll_price.addView(view);
        // A Handler built here, on the thread running initView, posts the runnable back to that
        // thread's looper, so the view work below runs on the same UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears the loading placeholder before any real row is added; without it, the
                // placeholder would stay above the rows.
                ll_price.removeAllViews();
                // A rate of 0.1 or below, or a null rate, shows no hint line.
                if (detailBean.rate != null && detailBean.rate > 0.1) {
                    View hintView = View.inflate(context, R.layout.item_price_hint, null);
                    TextView tv_price_hint = (TextView) hintView.findViewById(R.id.tv_price_hint);
                    // Rounds half-up to two decimals, then moves the point two places right to get
                    // a whole percentage: 0.156 becomes 0.16, then 16. The rounding works on the
                    // exact binary value of the double.
                    int value = new BigDecimal(detailBean.rate).setScale(2, BigDecimal.ROUND_HALF_UP).movePointRight(2).intValue();
                    tv_price_hint.setText(context.getString(R.string.price_hint1) + value + context.getString(R.string.price_hint2));

                    ll_price.addView(hintView);
                }
                if (detailBean != null && detailBean.info_shop != null) {
                    // One row per entry in info_shop, added in list order below the optional hint.
                    for (int i = 0; i < detailBean.info_shop.size(); i++) {
                        View shopView = View.inflate(context, R.layout.item_detail_all_price, null);
                        ImageView img = (ImageView) shopView.findViewById(R.id.img);
                        TextView tv_info = (TextView) shopView.findViewById(R.id.tv_info);
                        TextView tv_price = (TextView) shopView.findViewById(R.id.tv_price);
                        TextView tv_content = (TextView) shopView.findViewById(R.id.tv_content);
                        RelativeLayout main = (RelativeLayout) shopView.findViewById(R.id.main);


                        Picasso.with(context)
                                .load(detailBean.info_shop.get(i).picture)
                                .placeholder(R.drawable.default120)
                                .fit()
                                .centerCrop()
                                .into(img);
                        tv_content.setText(detailBean.info_shop.get(i).paymentType);
                        tv_price.setText("¥" + detailBean.info_shop.get(i).average);
                        tv_info.setText(detailBean.info_shop.get(i).breakfast + " "
                                + detailBean.info_shop.get(i).cancelTag + " "
                                + detailBean.info_shop.get(i).name);
                        // The bean, third_id and row object are final locals made per iteration,
                        // so each row's click listener keeps its own values.
                        final CommentIntentBean bean = new CommentIntentBean();
                        final String third_id = detailBean.info_shop.get(i).third_id;
                        final Comment travcoBean = detailBean.info_shop.get(i);
                        bean.keyWord = detailBean.title;
                        // Keeps the text from index 5 on; a checkIn or checkOut shorter than five
                        // characters makes substring throw.
                        bean.checkIn = checkIn.substring(5);
                        bean.checkOut = checkOut.substring(5);
                        // third_url and the row's title go into the bean, which is all the web
                        // view page receives apart from the supplier list.
                        bean.url = detailBean.info_shop.get(i).third_url;
                        bean.belong = detailBean.info_shop.get(i).title;

                        main.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A third_id of "39" opens the order page with the full dates and
                                // the row's Comment object; any other id opens the web view with
                                // the shortened-date bean. A null third_id would throw here on
                                // click.
                                if (third_id.equals("39")) {
                                    //跳转下单页
                                    Intent intent = new Intent(context, OrderPlaceActivity.class);
                                    intent.putExtra("title", bean.keyWord);
                                    intent.putExtra("checkIn", checkIn);
                                    intent.putExtra("checkOut", checkOut);
                                    intent.putExtra("isOneMore", false);
                                    intent.putExtra("detailBean", travcoBean);
                                    startActivity(intent);
                                } else {
                                    //webview跳转
                                    Intent intent = new Intent(context, HotelWebViewActivity.class);
                                    intent.putExtra("detailBean", bean);
                                    intent.putExtra("supplierList",Allsupplier);
                                    startActivity(intent);
                                }
                                // Applied after either startActivity call, so both targets open
                                // with the same bottom-in, top-out animation.
                                getActivity().overridePendingTransition(R.anim.act_bottom_in, R.anim.act_top_out);
                            }
                        });
                        ll_price.addView(shopView);

                    }

                    // Shown only when there are more suppliers in shop than rows listed here; with
                    // 8 in shop and 3 in info_shop, the link reads detail_check followed by "8个".
                    if (detailBean.shop.size() > detailBean.info_shop.size()) {
                        View checkView = View.inflate(context, R.layout.item_price_check, null);
                        TextView tv_check = (TextView) checkView.findViewById(R.id.tv_check);
                        tv_check.setText(context.getString(R.string.detail_check) + detailBean.shop.size() + "个");
                        tv_check.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vpSet.setVPIndex(3);
                            }
                        });
                        ll_price.addView(checkView);
                    }
                }
            }
        }, 1500);
    }

    /**
     * Every navigation event is ignored, and the two view getters return null, so the route page
     * gets no custom views from here.
     */
    private INaviInfoCallback iNaviInfoCallback = new INaviInfoCallback() {
        @Override
        public void onInitNaviFailure() {

        }

        @Override
        public void onGetNavigationText(String s) {

        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

        }

        @Override
        public void onArriveDestination(boolean b) {

        }

        @Override
        public void onStartNavi(int i) {

        }

        @Override
        public void onCalculateRouteSuccess(int[] ints) {

        }

        @Override
        public void onCalculateRouteFailure(int i) {

        }

        @Override
        public void onStopSpeaking() {
        }

        @Override
        public void onReCalculateRoute(int i) {

        }

        @Override
        public void onExitPage(int i) {

        }

        @Override
        public void onStrategyChanged(int i) {

        }

        @Override
        public View getCustomNaviView() {
            return null;
        }

        @Override
        public View getCustomNaviBottomView() {
            return null;
        }

        @Override
        public void onArrivedWayPoint(int i) {

        }
    };

    /**
     * Adds nothing beyond the base class; the delayed price runnable posted in initPrice is not
     * cancelled here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
