/*
 * Plain WebView subclass with only a Context constructor and no added behaviour.
 */
package com.dravano.lohas.widget;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView the Application keeps warm for the supplier pages.
 */
public class NestedScrollWebView extends WebView {
    public NestedScrollWebView(Context context) {
        super(context);
    }
}
