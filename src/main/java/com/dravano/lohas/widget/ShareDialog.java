/*
 * Share dialog anchored to the bottom of the screen, with four buttons. onClick maps each button
 * id to its stored listener and passes the matching WHICH_* value as which. The setters return
 * this for chaining and may be called before or after show, since listeners are read only when a
 * button is clicked. onCreate removes the title, sets the layout and stretches the window across
 * the bottom before wiring the clicks.
 */
package com.dravano.lohas.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dravano.lohas.R;

/**
 * 底部弹出的分享面板：微信好友、朋友圈、QQ、取消。
 * 各按钮的动作由调用方通过 setOnXxx 传入（DialogInterface.OnClickListener，which 为按钮序号 0-3），
 * 面板本身不关闭，由调用方在回调里 dismiss。
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    public static final int WHICH_WECHAT = 0;
    public static final int WHICH_WECHAT_MOMENTS = 1;
    public static final int WHICH_QQ = 2;
    public static final int WHICH_CANCEL = 3;

    private DialogInterface.OnClickListener onWeChatShare;
    /**
     * Called for tv_share_wechat_moments with WHICH_WECHAT_MOMENTS.
     */
    private DialogInterface.OnClickListener onWeChatFriendShare;
    private DialogInterface.OnClickListener onQQShare;
    private DialogInterface.OnClickListener onCancle;

    public ShareDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            // A MATCH_PARENT width makes the panel span the screen; setAttributes is what applies
            // the change.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_share_wechat_moments).setOnClickListener(this);
        findViewById(R.id.tv_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_share_cancel).setOnClickListener(this);
    }

    /**
     * 点“取消”时的动作。
     */
    public ShareDialog setOnCancleListener(DialogInterface.OnClickListener listener) {
        this.onCancle = listener;
        return this;
    }

    /**
     * 点“微信好友”时的动作。
     */
    public ShareDialog setOnWeChatShare(DialogInterface.OnClickListener listener) {
        this.onWeChatShare = listener;
        return this;
    }

    /**
     * 点“朋友圈”时的动作。
     */
    public ShareDialog setOnWeChatFriendShare(DialogInterface.OnClickListener listener) {
        this.onWeChatFriendShare = listener;
        return this;
    }

    /**
     * 点“QQ”时的动作。
     */
    public ShareDialog setOnQQShare(DialogInterface.OnClickListener listener) {
        this.onQQShare = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_share_wechat) {
            callBack(onWeChatShare, WHICH_WECHAT);
        } else if (id == R.id.tv_share_wechat_moments) {
            callBack(onWeChatFriendShare, WHICH_WECHAT_MOMENTS);
        } else if (id == R.id.tv_share_qq) {
            callBack(onQQShare, WHICH_QQ);
        } else if (id == R.id.tv_share_cancel) {
            // Unlike the other buttons, cancel with no listener still closes the dialog; when a
            // listener is set, closing is left to it.
            if (onCancle != null) {
                onCancle.onClick(this, WHICH_CANCEL);
            } else {
                dismiss();
            }
        }
    }

    private void callBack(DialogInterface.OnClickListener listener, int which) {
        // A missing listener makes the button do nothing, and the dialog stays open.
        if (listener != null) {
            listener.onClick(this, which);
        }
    }
}
