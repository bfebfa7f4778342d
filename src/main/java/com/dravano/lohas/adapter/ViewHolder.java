/*
 * Holds one ListView or GridView row: the inflated root view plus its child views, cached by id on
 * first use. get either inflates a new row or takes the holder back from the convertView's tag and
 * updates its position. The setters find views through getView and return the holder, so they can
 * be chained. setEditextChange keeps track of one watcher per input box so that reusing a row does
 * not pile watchers up.
 */
package com.dravano.lohas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.squareup.picasso.Picasso;

/**
 * 通用 ListView/GridView 的行持有者：一行的根 View 加上按 id 缓存的子 View。
 * 由 CommonAdapter 创建并存放在行根 View 的 tag 里，行被复用时一并复用。
 * 所有 setXxx 方法都按 view id 操作，并返回自身以便链式调用。
 */
public class ViewHolder {

    public final SparseArray<View> mViews;
    public final View mConvertView;
    public Context mContext;
    public int mPosition;
    /**
     * setEditextChange 加上的监听，按 view id 记下，复用时先移除旧的，避免同一输入框上越积越多。
     */
    private final SparseArray<TextWatcher> mWatchers = new SparseArray<>();

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mContext = context;
        this.mPosition = position;
        this.mViews = new SparseArray<>();
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again when the list passes the row back as
        // convertView.
        this.mConvertView.setTag(this);
    }

    /**
     * 取得一行的 ViewHolder：convertView 为空时新建，否则取出它的 tag 复用。
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A convertView whose tag is not a ViewHolder is not reused; a new row is inflated
        // instead.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Only the position changes on reuse; the cached child views stay valid because the root
        // view is the same.
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 按 id 找子 View，找到后缓存；返回类型由接收方决定。
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * 文字颜色，color 形如 "#RRGGBB"。
     */
    public ViewHolder setTvColor(int viewId, String color) {
        TextView tv = getView(viewId);
        // parseColor throws IllegalArgumentException for a string it cannot parse, for example one
        // without the leading "#".
        tv.setTextColor(Color.parseColor(color));
        return this;
    }

    /**
     * 文字颜色（颜色值）和字号（sp）。
     */
    public ViewHolder setTextColorAndSize(int viewId, int color, float sizeSp) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return this;
    }

    /**
     * 背景色，color 形如 "#RRGGBB"。
     */
    public ViewHolder setViewBGColor(int viewId, String color) {
        getView(viewId).setBackgroundColor(Color.parseColor(color));
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    /**
     * 用 Picasso 加载网络图片，加载中和失败时显示占位图；地址为空时只显示占位图。
     */
    public ViewHolder setImageUrl(int viewId, String url) {
        ImageView iv = getView(viewId);
        if (TextUtils.isEmpty(url)) {
            // Cancelling stops an older request on this recycled view from finishing later and
            // covering the placeholder.
            Picasso.with(mContext).cancelRequest(iv);
            iv.setImageResource(R.drawable.img_placeholder);
        } else {
            Picasso.with(mContext).load(url)
                    .placeholder(R.drawable.img_placeholder)
                    .error(R.drawable.img_placeholder)
                    .into(iv);
        }
        return this;
    }

    /**
     * 显示为 VISIBLE，隐藏为 GONE（不占位置）。
     */
    public ViewHolder setViewVisable(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 显示为 VISIBLE，隐藏为 INVISIBLE（仍占位置，行的排版不跳动）。
     */
    public ViewHolder setViewVisable1(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public ViewHolder setViewEnable(int viewId, boolean enable) {
        getView(viewId).setEnabled(enable);
        return this;
    }

    public ViewHolder setViewOnclick(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * 选中状态：可勾选的 View（CheckBox、RadioButton、AutoScaleCheckTextView 等）设 checked，
     * 其他 View 设 selected，由各自的 selector 画出区别。
     */
    public ViewHolder setViewCheck(int viewId, boolean checked) {
        View view = getView(viewId);
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        } else {
            view.setSelected(checked);
        }
        return this;
    }

    public ViewHolder setCheckBoxCheck(int viewId, boolean checked) {
        CompoundButton cb = getView(viewId);
        cb.setChecked(checked);
        return this;
    }

    public ViewHolder setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    public Object getTag(int viewId) {
        return getView(viewId).getTag();
    }

    /**
     * 输入框内容；光标放到末尾。
     */
    public ViewHolder setEdText(int viewId, String text) {
        EditText et = getView(viewId);
        // setText notifies every TextWatcher on the field, including one still left from the item
        // this row showed before.
        et.setText(text);
        if (text != null) {
            // A null text leaves the cursor where it was; otherwise the cursor goes to the end,
            // for example after "abc" it sits at 3.
            et.setSelection(et.getText().length());
        }
        return this;
    }

    public ViewHolder clearViewFocus(int viewId) {
        getView(viewId).clearFocus();
        return this;
    }

    /**
     * 给输入框换上新的内容监听：本行之前通过这里加上的监听会先被移除。
     */
    public ViewHolder setEditextChange(int viewId, TextWatcher watcher) {
        EditText et = getView(viewId);
        // Only watchers added through this method are tracked; any added directly on the EditText
        // stay in place.
        TextWatcher old = mWatchers.get(viewId);
        if (old != null) {
            et.removeTextChangedListener(old);
        }
        mWatchers.put(viewId, watcher);
        // A null watcher removes the previous one and adds nothing, leaving the field with no
        // tracked watcher.
        if (watcher != null) {
            et.addTextChangedListener(watcher);
        }
        return this;
    }
}
