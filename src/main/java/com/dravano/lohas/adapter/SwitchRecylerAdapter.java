/*
 * A RecyclerView adapter in which every row uses the same one of two layouts at a time, chosen by
 * the show flag. The holder class built in onCreateViewHolder tells onBindViewHolder which type
 * code to pass to the subclass's convert. Animation is delegated to the subclass when ani is set.
 * switchLayout flips the flag and asks the RecyclerView for a new layout.
 */
package com.dravano.lohas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class SwitchRecylerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {

    private Context mContext;
    private ArrayList<T> list;
    private int layout_fir;
    private int layout_sec;
    private int lastPosition = -1;
    /**
     * COMMENT_FIRST and COMMENT_SECOND are the only view types that getItemViewType returns, so
     * onCreateViewHolder never gets any other type from this adapter.
     */
    public boolean show = false;//为true时使用第二种视图
    public static final int COMMENT_FIRST = 1;
    public static final int COMMENT_SECOND = 2;
    private RecyclerView mRecy;
    private boolean ani;

    public SwitchRecylerAdapter(Context context, RecyclerView recyclerView, ArrayList<T> list, int layout_fir, int layout_sec, boolean ani, boolean show) {
        this.mContext = context;
        this.list = list;
        this.layout_fir = layout_fir;
        this.layout_sec = layout_sec;
        this.mRecy = recyclerView;
        this.ani = ani;
        this.show = show;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == COMMENT_FIRST) {
            itemView = LayoutInflater.from(mContext).inflate(layout_fir, parent, false);
            return new FristViewHolder(mContext, itemView);
        } else if (viewType == COMMENT_SECOND) {
            itemView = LayoutInflater.from(mContext).inflate(layout_sec, parent, false);
            return new SecondViewHolder(mContext, itemView);
        }

        return null;

    }


    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, final int position) {

        // The type code passed to convert comes from the holder's class, not from the current show
        // flag, so a holder made before a switch still reports its original layout.
        if (holder instanceof SwitchRecylerAdapter.FristViewHolder) {
            convert(holder, list.get(position), position, COMMENT_FIRST);
        } else if (holder instanceof SwitchRecylerAdapter.SecondViewHolder) {
            convert(holder, list.get(position), position, COMMENT_SECOND);

        }
        // Runs on every bind, and the subclass decides per position whether to animate.
        if (ani) {
            setAnimation(holder.itemView, position);
        }


    }

    public abstract void convert(BaseRecyclerHolder holder, T t, int position, int type);

    public abstract void setAnimation(View viewToAnimate, int position);


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Position is ignored: all rows share one type.
        return show ? COMMENT_SECOND : COMMENT_FIRST;
    }

    /**
     * 切换布局形式
     *
     * @param switchState
     */
    public void switchLayout(boolean switchState) {

        show = switchState;
        // The new flag takes effect when getItemViewType is next asked.
        mRecy.requestLayout();
    }

    public static class FristViewHolder extends BaseRecyclerHolder {


        public FristViewHolder(Context mContext, View itemview) {
            super(mContext, itemview);
        }

    }

    public static class SecondViewHolder extends BaseRecyclerHolder {

        public SecondViewHolder(Context mContext, View itemview) {
            super(mContext, itemview);
        }

    }
}
