/*
 * Puts the hotels from one hotel search on an AMap map, one marker per hotel with its name as
 * title and its lowest price as snippet. onCreate first finds the views, then passes the saved
 * state to the MapView, then wires the back button. It then calls ensureUI, which reads the
 * "detail" search bean, moves the camera and requests one page of hotels. The answer arrives in
 * hotelListCallBack, which adds the markers. The activity forwards its resume, pause, save and
 * destroy callbacks to the MapView, so the map only works while these stay in place.
 */
package com.dravano.lohas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.dravano.lohas.R;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.HotelListBean;
import com.tamic.novate.callback.RxResultCallback;

/**
 * 酒店地图：把酒店列表页的搜索（"detail" 里的目的地、日期和搜索类型）搜到的酒店标在地图上，
 * 标记上是酒店名和最低价。地图以列表第一家酒店为中心。
 */
public class HotelMapActivity extends baseActivity {
    /**
     * 地图上最多标出的酒店数
     */
    private static final int COUNT = 50;
    private ImageButton img_back;
    private TextView tv_title;
    private MapView map;
    private AMap aMap;
    private CommentIntentBean detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_map);
        findView();
        // The MapView needs its own onCreate with the saved state, so findView must already have
        // run or map would still be null here.
        map.onCreate(savedInstanceState);
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        img_back = (ImageButton) findViewById(R.id.img_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        map = (MapView) findViewById(R.id.map);
        // The one AMap instance is taken once and later used both for the camera move and for
        // every marker.
        aMap = map.getMap();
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
        detail = (CommentIntentBean) getIntent().getSerializableExtra("detail");
        tv_title.setText(detail.keyWord);
        // The camera is centred on the search's own lat and lng strings at zoom 13, not on any
        // hotel; parseDouble throws if either string is not a number.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(detail.lat), Double.parseDouble(detail.lng)), 13));
        // attach_id 放在哪个参数上和酒店列表页一样，由搜索类型决定
        int city = detail.search_type == 1 ? detail.attach_id : 0;
        int region = detail.search_type == 2 ? detail.attach_id : 0;
        int position = detail.search_type == 3 ? detail.attach_id : 0;
        // The loading view is dismissed on every path of hotelListCallBack: success, error and
        // cancel.
        showViewLoad();
        // Asks for page 1 with COUNT (50) results, so the map never gets more than 50 markers; the
        // other fixed values are passed through as they are.
        new api(mContext).getHotelList(detail.checkIn, detail.checkOut, detail.belong, COUNT, 1, detail.keyWord, "0",
                detail.lat, detail.lng, "", "", "", "", "", "", "0", detail.search_type, city, region, position, "", "",
                "0", 0, hotelListCallBack);
    }

    private RxResultCallback<HotelListBean> hotelListCallBack = new RxResultCallback<HotelListBean>() {
        @Override
        public void onNext(Object tag, int code, String message, HotelListBean bean) {
            dismissViewLoad();
            // Either a non-200 code or a missing hotel_list (for example code 500) shows the
            // empty-list message and adds no markers.
            if (code != 200 || bean.hotel_list == null) {
                showMessage(mContext.getString(R.string.listempty));
                return;
            }
            for (HotelListBean.SimpleHotelBean hotel : bean.hotel_list) {
                try {
                    // Coordinates arrive as strings; a null or non-numeric lat or lng makes
                    // parseDouble throw, and the catch below skips just that hotel while the loop
                    // goes on.
                    LatLng place = new LatLng(Double.parseDouble(hotel.lat), Double.parseDouble(hotel.lng));
                    // A min_price of "满房" is shown as it is; any other value, for example "299",
                    // becomes "¥299起".
                    String price = "满房".equals(hotel.min_price) ? "满房" : "¥" + hotel.min_price + "起";
                    aMap.addMarker(new MarkerOptions().position(place).title(hotel.title).snippet(price));
                } catch (Exception e) {
                    // 没有坐标的酒店不标
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {
            dismissViewLoad();
            showMessage(mContext.getString(R.string.listempty));
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {
            dismissViewLoad();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed before the activity's own teardown runs.
        map.onDestroy();
        super.onDestroy();
    }
}
