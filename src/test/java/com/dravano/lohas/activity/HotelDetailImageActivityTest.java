/*
 * Checks the hotel photo screen reached from the detail banner: three photos from the backend,
 * scrolling to the last and closing with back.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.order.Booking;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hotel photos, opened from the detail screen's banner (HotelDetailActivity:165). */
@RunWith(RobolectricTestRunner.class)
public class HotelDetailImageActivityTest {
    @After
    public void tearDown() {
        Booking.release();
    }

    @Test
    public void hi1ScrollsThroughTheHotelsPhotos() {
        Screens.backend();
        HotelDetailActivity detail = Detail.changzhou();
        ((ViewPager) ((ViewGroup) detail.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0).performClick();
        // Screens.next returns the activity the banner tap started from the detail screen.
        HotelDetailImageActivity photos = Screens.next(detail);
        RecyclerView list = photos.findViewById(R.id.rcy);
        assertEquals(3, list.getAdapter().getItemCount());
        // Scrolling brings row 2 into the list so Screens.row can read its image view.
        list.scrollToPosition(2);
        assertTrue(Screens.row(list, 2).findViewById(R.id.img) != null);
        Screens.click(photos, R.id.img_back);
        // The back button finishes the photo screen.
        assertTrue(photos.isFinishing());
    }
}
