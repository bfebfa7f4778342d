/*
 * Bottom popup that lists bed options from OrderRoomSelectBean items, marks the chosen one with an
 * image and passes the tapped row position to the caller's listener. The constructor inflates the
 * view and builds the adapter before configuring the window, so setList and setBedTypeSelected can
 * be called any time after construction. show() halves the host window's alpha and stores the
 * window, and the dismiss listener restores full alpha on that same window. A touch released above
 * ll_pop_layout closes the popup.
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
 * @description 加床选择器：列出“不加床”“1张”…，点击的位置通过 OnItemClickListener 交给调用方。
 */
public class AddBedTypePopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private Context mContext;
	private View mPopView;
	private ListView lv_item;
	private CommonAdapter<OrderRoomSelectBean> mAdapter;
	/**
	 * Backing list shared with the adapter. setList replaces it with the caller's own list, not a
	 * copy, so later edits to that list appear after a notify.
	 */
	private ArrayList<OrderRoomSelectBean> mList = new ArrayList<>();
	private Window mHostWindow;
	private OnItemClickListener mListener;

	public AddBedTypePopupWindow(Context context) {
		super(context);
		this.mContext = context;
		init(context);
		setPopupWindow();
	}

	private void init(Context ctx) {
		mPopView = LayoutInflater.from(ctx).inflate(R.layout.pop_add_bed_type, null);
		lv_item = (ListView) mPopView.findViewById(R.id.lv_item);
		mAdapter = new CommonAdapter<OrderRoomSelectBean>(mContext, mList, R.layout.item_order_select) {

			@Override
			public void convert(ViewHolder helper, OrderRoomSelectBean item, int position) {
				// 选中标记跟随 isSelected，由 setBedTypeSelected 设置
				if (item.isSelected) {
					helper.setImageResource(R.id.img_select, R.drawable.order_selected);
				} else {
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
		// Transparent background, so the visible look comes entirely from the inflated layout.
		setBackgroundDrawable(new ColorDrawable(0));
		// 关闭时恢复 show() 调暗的宿主窗口
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (mHostWindow != null) {
					WindowManager.LayoutParams params = mHostWindow.getAttributes();
					params.alpha = 1f;
					mHostWindow.setAttributes(params);
				}
			}
		});

		// 点在 ll_pop_layout 上方的区域时关闭
		mPopView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The release point is compared with ll_pop_layout's top in mPopView's
				// coordinates, so the transparent strip above it acts as a dismiss zone. Returning
				// true consumes every touch that reaches the root view.
				int top = mPopView.findViewById(R.id.ll_pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * 从底部弹出，并把宿主窗口调暗到一半透明度，直到关闭。
	 */
	public void show(View rootView, Window hostWindow) {
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		mHostWindow = hostWindow;
		WindowManager.LayoutParams params = hostWindow.getAttributes();
		params.alpha = 0.5f;
		hostWindow.setAttributes(params);
	}

	/**
	 * 换上选项列表（列表不拷贝）并刷新。
	 */
	public void setList(ArrayList<OrderRoomSelectBean> list) {
		// A null list becomes an empty one, so the loop in setBedTypeSelected never meets null.
		mList = list == null ? new ArrayList<OrderRoomSelectBean>() : list;
		mAdapter.setmDatas(mList);
	}

	/**
	 * 把名称等于 name 的选项标为选中，其余取消。
	 */
	public void setBedTypeSelected(String name) {
		for (OrderRoomSelectBean bean : mList) {
			// The match is exact and case-sensitive. A null name clears every mark, and items with
			// duplicate names are all marked.
			bean.isSelected = bean.name != null && bean.name.equals(name);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mListener = l;
	}

	public interface OnItemClickListener {
		void setBedTypeOnItemClick(View view, int position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the ListView row index, which is the index into the list passed to setList
		// because no header rows are added.
		if (mListener != null)
			mListener.setBedTypeOnItemClick(view, position);
	}
}
