/*
 * Opens the hotel filter screen with conditions fetched from the test backend and drives its list
 * rows for the filter tests. open asks the api for a city's conditions, lets Screens.settle
 * deliver the answer, tags the bean with the list screen's id and hands it to reopen, which starts
 * the activity with the bean under "detail". tap and row build row views straight from the
 * adapter, so a row need not be on screen.
 */
package com.dravano.lohas.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.base.api;
import com.dravano.lohas.domain.HotelFilterBean;
import com.tamic.novate.callback.RxResultCallback;

/** What the filter tests share: the filter screen opened as the hotel list opens it, tapping list rows. */
final class Filters {
    private Filters() {
    }

    /** HotelFilterActivity with the conditions of a city search (HotelListActivity:1376, 1388-1394, 475). */
    static HotelFilterActivity open(String city, int cityId) {
        // A one-element array lets the anonymous callback hand its result out; it stays null if
        // onError or onCancel runs instead, and reopen then sends a null extra.
        final HotelFilterBean[] conditions = new HotelFilterBean[1];
        new api(Screens.context()).getConditions("cn", city, cityId, 0, 0, 1, new RxResultCallback<HotelFilterBean>() {
            public void onNext(Object tag, int code, String msg, HotelFilterBean bean) {
                conditions[0] = bean;
                // The id marks who asked; HotelFilterActivityTest expects the applied
                // FilterMessage's TAG to equal this same string.
                conditions[0].id = "HotelListActivity";
            }

            public void onError(Object tag, com.tamic.novate.Throwable e) {
            }

            public void onCancel(Object tag, com.tamic.novate.Throwable e) {
            }
        });
        // The callback arrives only while settle runs pending work, so reading conditions[0]
        // before it would give null.
        Screens.settle();
        return reopen(conditions[0]);
    }

    /** HotelFilterActivity opened again with the bean the last one sent back (HotelListActivity:1325, 475). */
    static HotelFilterActivity reopen(HotelFilterBean bean) {
        Intent intent = new Intent(Screens.context(), HotelFilterActivity.class);
        intent.putExtra("detail", bean);
        return Booking.track(Screens.start(intent));
    }

    /** Taps a row of a list. */
    static void tap(AdapterView<?> list, int position) {
        // A fresh row from the adapter, not the one on screen, so this works for positions that
        // were never laid out.
        View row = list.getAdapter().getView(position, null, list);
        // performItemClick calls the list's item-click listener with the row, its position and the
        // adapter's id for it, as a real tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Screens.settle();
    }

    /** A row of a list as its adapter draws it now. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
