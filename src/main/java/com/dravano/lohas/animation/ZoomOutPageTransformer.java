/*
 * Shrinks pages as they move away from the center of a ViewPager, down to 85% size at one page
 * away. It also nudges them a couple of pixels back toward the center.
 */
package com.dravano.lohas.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    private static final float MAX_SCALE = 1.0f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= 1f) {
                // Scale rises linearly from MIN_SCALE at |position| 1 to MAX_SCALE at 0. For
                // example, 0 gives 1.0, ±0.5 gives 0.925, and ±1 gives 0.85.
                float scaleFactor = MIN_SCALE
                        + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);

                page.setScaleX(scaleFactor);
                if (position > 0) {
                    // The shift is only scaleFactor*2, about 1.7 to 2 px. A page to the right is
                    // moved left and a page to the left is moved right.
                    page.setTranslationX(-scaleFactor * 2);
                } else if (position < 0) {
                    page.setTranslationX(scaleFactor * 2);
                } else {
                    page.setTranslationX(0);
                }
                page.setScaleY(scaleFactor);
            } else {
                // Pages more than one page to the right are held at the smallest scale.
                page.setScaleX(MIN_SCALE);
                page.setScaleY(MIN_SCALE);
            }
    }
}
