/*
 * Reorders constructor arguments for MyFragmentAdapter, taking the fragments before the titles;
 * all behaviour is inherited.
 */
package com.dravano.lohas.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * MyFragmentAdapter with the fragments first; titles may be null (pages without titles, such as the
 * home tabs, which draw their own icons).
 */
public class FragmentPageradpter extends MyFragmentAdapter {

    public FragmentPageradpter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        // Swapped to fit the parent's (fm, titles, fragments) order.
        super(fm, titles, fragments);
    }
}
