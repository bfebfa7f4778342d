/*
 * Shifts each page of a ViewPager to the right while it is within one page of the center. The
 * shift is the page's distance from the center times half the page's width.
 */
package com.dravano.lohas.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleXPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Pages at or beyond ±1 are left alone and keep whatever translation they last had.
        if (position > -1 && position < 1) {
            // getWidth() is an int, so this is integer division: a page 1081 px wide gives 540.
            float halfWidth = page.getWidth() / 2;
            if (position == 0) {
                page.setTranslationX(0);
            } else if (position > 0 && position < 1) {
                page.setTranslationX(position * halfWidth);
            } else if (position > -1 && position < 0) {
                // Negating a negative position makes the shift positive, so the left-hand page
                // also moves right. At -0.5 with a 1000 px width, that is 250 px.
                page.setTranslationX(-position * halfWidth);
            }
        }
    }
}
