/*
 * Bottom popup offering two payment rows, each with a selection image. A tap on either row goes to
 * the caller's listener, and the popup changes no selection by itself. The constructor marks
 * PAY_ALI as selected before configuring the window. show() halves the host window's alpha and
 * stores the window so the dismiss listener can restore it, and a touch released above
 * ll_pop_layout dismisses the popup.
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
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dravano.lohas.R;

/**
 * 
 * @description 支付方式选择器（支付宝 / 微信），点击的选项通过 OnItemClickListener 交给调用方，
 * 由调用方用 setselectImg 标出选中项并关闭弹窗。
 */
public class PayPopupWindow extends PopupWindow implements View.OnClickListener {

	public static final int PAY_ALI = 0;
	public static final int PAY_WECHAT = 1;

	private View mPopView;
	private ImageView img_pay_ali, img_pay_wechat;
	private Window mHostWindow;
	private OnItemClickListener mListener;

	public PayPopupWindow(Context context) {
		super(context);
		init(context);
		setPopupWindow();
	}

	private void init(Context ctx) {
		mPopView = LayoutInflater.from(ctx).inflate(R.layout.pop_pay_type, null);
		img_pay_ali = (ImageView) mPopView.findViewById(R.id.img_pay_ali);
		img_pay_wechat = (ImageView) mPopView.findViewById(R.id.img_pay_wechat);
		mPopView.findViewById(R.id.ll_pay_ali).setOnClickListener(this);
		mPopView.findViewById(R.id.ll_pay_wechat).setOnClickListener(this);
		// 默认支付宝
		setselectImg(PAY_ALI);
	}

	private void setPopupWindow() {
		// 设置弹出窗体的布局
		setContentView(mPopView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Transparent background, so the look comes entirely from the inflated layout.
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
				// coordinates. Returning true consumes every touch that reaches the root rather
				// than the clickable rows.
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
		// Alpha is written to the host window's attributes, so the whole activity window dims, not
		// only the area behind the popup.
		params.alpha = 0.5f;
		hostWindow.setAttributes(params);
	}

	/**
	 * 标出选中的支付方式：0 支付宝，1 微信。
	 */
	public void setselectImg(int type) {
		// Each image is set on its own, so any type other than 0 or 1 shows both rows unselected.
		img_pay_ali.setImageResource(type == PAY_ALI ? R.drawable.order_selected : R.drawable.order_select);
		img_pay_wechat.setImageResource(type == PAY_WECHAT ? R.drawable.order_selected : R.drawable.order_select);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mListener = l;
	}

	public interface OnItemClickListener {
		/**
		 * @param view 被点的选项，id 为 R.id.ll_pay_ali 或 R.id.ll_pay_wechat
		 */
		void setOnItemClick(View view);
	}

	@Override
	public void onClick(View v) {
		if (mListener != null)
			mListener.setOnItemClick(v);
	}
}
