/*
 * Lets the user pick a room count from a list in a bottom popup. The adapter renders the caller's
 * list and draws a selected or unselected tick from each item's isSelected flag.
 * setRoomNumSelected rewrites those flags and refreshes the list. Item taps are only forwarded to
 * the registered listener. As in the price popup, show dims the host window and records it for the
 * dismiss listener, so show must come before dismissal.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dravano.lohas.R;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.ViewHolder;
import com.dravano.lohas.domain.OrderRoomSelectBean;

import java.util.ArrayList;

/**
 * 
 * @description 房间数量选择器
 */
public class RoomNumPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private Context mContext;
	private View mPopView;
	private ListView lv_item;
	private CommonAdapter<OrderRoomSelectBean> mAdapter;
	private ArrayList<OrderRoomSelectBean> mList;
	private Window mHostWindow;
	private OnItemClickListener mListener;
	
	public RoomNumPopupWindow(Context context,ArrayList<OrderRoomSelectBean> roomSelectList) {
		super(context);
		this.mContext = context;
		// The caller's list is kept by reference, so selection changes made here land on the
		// caller's beans.
		this.mList = roomSelectList;
		init(context);
		setPopupWindow();
	}

	@SuppressWarnings("unchecked")
	private void init(Context ctx) {
		mPopView = LayoutInflater.from(ctx).inflate(R.layout.travco_room_num_pop_window, null);
		lv_item = (ListView) mPopView.findViewById(R.id.lv_item);
		// convert runs for each row shown, taking the tick image from isSelected and the label
		// from name.
		mAdapter = new CommonAdapter<OrderRoomSelectBean>(mContext,mList,R.layout.item_order_select) {

			@Override
			public void convert(ViewHolder helper, OrderRoomSelectBean item,int position) {
				if(item.isSelected){
					helper.setImageResource(R.id.img_select, R.drawable.order_selected);
				}else{
					helper.setImageResource(R.id.img_select, R.drawable.order_select);
				}
				helper.setText(R.id.tv_name, item.name);
			}
		};
		lv_item.setAdapter(mAdapter);
		lv_item.setOnItemClickListener(this);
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
		
		mPopView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch released above ll_pop_layout dismisses the popup, and every touch is
				// consumed.
				int top = mPopView.findViewById(R.id.ll_pop_layout).getTop();
				int y = (int) event.getY();
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(y<top){
						dismiss();
					}
				}
				return true;
			}
		});
	}
	
	public void show(View rootView,Window hostWindow){
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		mHostWindow = hostWindow;
	    WindowManager.LayoutParams params =hostWindow.getAttributes();
	    params.alpha =0.5f;
	    hostWindow.setAttributes(params);
	}
	
	/**
	 * 设置选中状态
	 * @param roomNum
	 */
	public void setRoomNumSelected(int roomNum) {
		// roomNum is 1-based: 3 clears every flag and selects index 2, while 0 or a value above
		// the list size throws. A null or empty list skips selection but still refreshes the
		// adapter.
		if(mList!= null && mList.size()>0){
			for(OrderRoomSelectBean bean : mList){
				bean.isSelected = false;
			}
			
			mList.get(roomNum-1).isSelected = true;
		}
		
		if(mAdapter!= null)
			mAdapter.notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(OnItemClickListener l) {
		mListener = l;
	}
	
	public interface OnItemClickListener{
		void setRoomOnItemClick(View view,int position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the zero-based row; nothing is selected or dismissed here, so the listener
		// must call setRoomNumSelected or dismiss as needed.
		if(mListener!=null)
			mListener.setRoomOnItemClick(view, position);
	}
}
