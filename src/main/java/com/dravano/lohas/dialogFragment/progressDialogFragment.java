/*
 * Shows a bare ProgressBar as the whole content of a support-library dialog, and picks the dismiss
 * call by whether the host is still resumed.
 */
package com.dravano.lohas.dialogFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * The loading indicator of the screens: a spinner in a dialog.
 */
@SuppressLint("ValidFragment")
public class progressDialogFragment extends DialogFragment {
    /**
     * Kept from construction and used to build the ProgressBar, so onCreateView never reads the
     * fragment's own attached context.
     */
    private final Context context;

    public progressDialogFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProgressBar(context);
    }

    /**
     * After the host has paused, the state is already saved and only a loss-allowing dismiss works.
     */
    public void dismiss(boolean isResumed) {
        if (isResumed) {
            dismiss();
        } else {
            dismissAllowingStateLoss();
        }
    }
}
