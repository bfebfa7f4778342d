/*
 * Shows a bottom popup with a booking's price breakdown: room price times rooms and nights, an
 * extra-bed line, the total and the exchange rate. The constructor inflates the layout and
 * configures the window. setData stores the figures and rewrites the texts. show places the popup
 * at the bottom of the root view and dims the host window. The host window is recorded only in
 * show, and the dismiss listener restores its opacity through it, so show must be called before
 * the popup is dismissed.
 */
package com.dravano.lohas.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.domain.RoomDetailBean;

import java.math.BigDecimal;

/**
 * 
 * @description 价格详情
 */
public class PriceDetailWindow extends PopupWindow {

	private View mPopView;
	private TextView tv_room_price_detail,tv_add_bed_detail,tv_add_bed_price,tv_total_price,tv_exchange_rate;
	private Window mHostWindow;
	/**
	 * Counts of rooms, rooms with extra beds, extra beds and nights, read only when initView
	 * rebuilds the texts.
	 */
	private int RoomNum,AddBedRoomsNum,RoomsAddBedNum,NightNum;
	private double totalPrice;
	private RoomDetailBean roomDetail;
	
	public PriceDetailWindow(Context context) {
		super(context);
		init(context);
		setPopupWindow();
	}

	private void init(Context ctx) {
		mPopView = LayoutInflater.from(ctx).inflate(R.layout.travco_price_detail_pop_window, null);
		tv_room_price_detail = (TextView) mPopView.findViewById(R.id.tv_room_price_detail);
		tv_add_bed_detail = (TextView) mPopView.findViewById(R.id.tv_add_bed_detail);
		tv_add_bed_price = (TextView) mPopView.findViewById(R.id.tv_add_bed_price);
		tv_total_price = (TextView) mPopView.findViewById(R.id.tv_total_price);
		tv_exchange_rate = (TextView) mPopView.findViewById(R.id.tv_exchange_rate);
	}
	
	private void setPopupWindow() {
		// 设置弹出窗体的布局
		setContentView(mPopView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.travco_pop_animation);
		setBackgroundDrawable(new ColorDrawable(0));
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = mHostWindow.getAttributes();
	    		params.alpha=1f;
	    		mHostWindow.setAttributes(params);
			}
		});
		
		// The area above ll_pop_layout acts as an outside zone: a touch released there closes the
		// popup.
		mPopView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int top = mPopView.findViewById(R.id.ll_pop_layout).getTop();
				int y = (int) event.getY();
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(y<top){
						dismiss();
					}
				}
				// Returning true consumes every touch on the content view, including those that
				// don't dismiss.
				return true;
			}
		});
	}
	
	public void show(View rootView,Window hostWindow){
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		mHostWindow = hostWindow;
	    WindowManager.LayoutParams params =hostWindow.getAttributes();
	    // Half alpha dims the calling screen while the popup is open; onDismiss sets it back to 1.
	    params.alpha =0.5f;
	    hostWindow.setAttributes(params);
	}
	
	public void setData(RoomDetailBean roomDetail, int RoomNum, int AddBedRoomsNum, int RoomsAddBedNum, int NightNum, double totalPrice) {
		this.roomDetail = roomDetail;
		this.RoomNum = RoomNum;
		this.AddBedRoomsNum = AddBedRoomsNum;
		this.RoomsAddBedNum = RoomsAddBedNum;
		this.NightNum = NightNum;
		this.totalPrice = totalPrice;
		
		// Texts are rebuilt on every call, so setData can refresh the popup whether it is showing
		// or not.
		initView();
	}
	
	private void initView() {
		// A non-numeric CHILD_PRICE_LOCAL or a proportion under four characters throws; the
		// exception is swallowed and the texts after that point keep their earlier values.
		try {
			// With no extra beds the price text is cleared; a zero local child price shows free
			// extra beds; otherwise the price is computed.
			if (RoomsAddBedNum == 0) {
				tv_add_bed_detail.setText("未加床");
				tv_add_bed_price.setText("");
			} else if (Double.parseDouble(roomDetail.CHILD_PRICE_LOCAL) == 0) {
				tv_add_bed_detail.setText("加床 " + this.RoomsAddBedNum + "床 "	+ this.AddBedRoomsNum + "间");
				tv_add_bed_price.setText("免费加床");
			} else {
				tv_add_bed_detail.setText("加床 " + this.RoomsAddBedNum + "床 "	+ this.AddBedRoomsNum + "间");
				// Bed count times the per-bed local price, e.g. 2 beds at "150" shows ￥300 and at
				// "150.5" ￥301.
				tv_add_bed_price.setText("￥" + new BigDecimal(roomDetail.CHILD_PRICE_LOCAL).multiply(new BigDecimal(this.RoomsAddBedNum)).stripTrailingZeros().toPlainString());
			}
			// With average_price "480", 2 rooms and 3 nights this shows "￥480*2间*3晚"; the product
			// is not computed here.
			tv_room_price_detail.setText("￥" + roomDetail.average_price + "*" + this.RoomNum + "间*" + this.NightNum + "晚");
			tv_total_price.setText("￥" + this.totalPrice);
			// Only the first four characters of proportion are shown, so "0.8765" becomes "0.87".
			tv_exchange_rate.setText("当前" + roomDetail.CURRENCY_NAME+ "兑人民币汇率为 " + roomDetail.CURRENCY_CODE+ "1= ￥" + roomDetail.proportion.substring(0, 4));
		} catch (Exception e) {
			
		}
	}
}
