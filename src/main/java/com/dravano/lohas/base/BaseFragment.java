/*
 * Base fragment that inflates its layout once, caches child view lookups, and defers initData
 * until the view is built and the fragment is visible to the user. onCreateView runs initView and
 * then tries lazyLoadData; setUserVisibleHint records visibility and tries again. Whichever of the
 * two comes last triggers initData, exactly once per instance. It also offers a shared
 * non-cancelable dialog built from dialog_tos.
 */
package com.dravano.lohas.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravano.lohas.R;

public abstract class BaseFragment extends Fragment {
    public Context context;
    public Activity activity;
    public View convertView;
    /**
     * Cache of looked-up children keyed by view id. It is created with the view, so findView
     * before onCreateView returns null instead of using it.
     */
    private SparseArray<View> mViews;
    public AlertDialog dialog;

    public MainApplication mapp;
    protected abstract void initData();
    protected abstract void initView();
    /**
     * lazyLoadData fires only when isVisible and isInitView are both true while isFirstLoad is
     * still true.
     */
    private boolean isVisible = false;
    private boolean isInitView = false;
    private boolean isFirstLoad = true;
    protected abstract int getLayoutId();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later onCreateView calls. As a result
        // initView and the lookup cache are set up only once per fragment instance.
        if (convertView == null) {
            mapp = (MainApplication)getActivity().getApplication();
            context = getContext();
            activity = getActivity();
            convertView = inflater.inflate(getLayoutId(), container, false);
            mViews = new SparseArray<>();
            initView();
            isInitView = true;
            // Covers the case where the visibility hint arrived before the view existed.
            lazyLoadData();
        }
        return convertView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            isVisible = true;
            // Covers the case where the view was built before the fragment became visible. If the
            // view is not built yet, nothing loads until onCreateView.
            lazyLoadData();
        } else {
            isVisible = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void lazyLoadData() {
        if (isFirstLoad) {
            Log.v("fragment","第一次加载"+this.getClass().getSimpleName());
        }else {
            Log.v("fragment","不是第一次加载"+this.getClass().getSimpleName());
        }
        // Example: a visible hint first sets isVisible, but isInitView is false, so nothing runs.
        // onCreateView then sets isInitView and calls here, so initData runs and isFirstLoad
        // becomes false. Later hints only log.
        if (isFirstLoad && isVisible && isInitView) {
            initData();
            isFirstLoad = false;
            return;
        }
    }

    /**
     * Returns the cached child or finds it under convertView and caches it. The cast is unchecked,
     * so asking for the wrong view type fails at the caller's assignment with a
     * ClassCastException.
     */
    protected  <E extends View> E findView(int id) {
        if (convertView != null) {
            View view = mViews.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                mViews.put(id, view);
            }
            return (E) view;
        } else {
            return null;
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows a dialog whose title and content keep the layout's text when given null or empty. The
     * right button runs the caller's listener and is not dismissed by this method. The left button
     * dismisses. Omitting a button hides it, and omitting both hides the button row. The new
     * dialog replaces the one in the dialog field.
     */
    public AlertDialog showMyDialog(String title, String content, String rightBtn, String leftBtn, View.OnClickListener mylistener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.dialog_tos, null);
        builder.setView(view);
        if(title!=null && title.length()>0){
            TextView titleTv = view.findViewById(R.id.tv_title);
            titleTv.setText(title);
        }
        if(content!=null && content.length()>0){
            TextView contentTv = view.findViewById(R.id.tv_content);
            contentTv.setText(content);
        }
        RelativeLayout rlBtn = view.findViewById(R.id.rl_button);
        Button btnLeft = view.findViewById(R.id.btn_cancle);
        Button btnRight = view.findViewById(R.id.btn_confirm);
        if(rightBtn!=null && rightBtn.length()>0){
            btnRight.setText(rightBtn);
            btnRight.setOnClickListener(mylistener);
        }else{
            btnRight.setVisibility(View.GONE);
        }
        if(leftBtn!=null && leftBtn.length()>0){
            btnLeft.setText(leftBtn);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the dialog field when clicked, so it dismisses whichever dialog this
                    // fragment showed last.
                    dialog.dismiss();
                }
            });
        }else{
            btnLeft.setVisibility(View.GONE);
        }
        if((rightBtn==null || rightBtn.length()==0) && (leftBtn==null || leftBtn.length()==0)){
            rlBtn.setVisibility(View.GONE);
        }
        // Back and outside touches cannot close the dialog, so its buttons are the way out.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
