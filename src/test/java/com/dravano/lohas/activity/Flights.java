/*
 * Builds the flight search intent the home screen's search button sends, and reads the screens
 * that follow it, for the flight tests. search splits each city spec of the form "name code
 * region" into a PicketIntentBean under "detail" and starts PlaneListActivity. list and text read
 * the result rows, open clicks a row and returns the detail screen it started, and day formats a
 * date the way titles show it.
 */
package com.dravano.lohas.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.domain.PicketIntentBean;

import java.time.LocalDate;

/** What the flight tests share: the search HomeTicketFragment:274-301 starts, and the rows of the screens after it. */
public final class Flights {
    private Flights() {
    }

    /**
     * The flight list for a search from one city to another ("北京 BJS cn"), as the search button
     * sends it with the fragment's default dates: today, and tomorrow for a return.
     */
    public static PlaneListActivity search(String from, String to, boolean goAndBack, String cabinCn, String cabin) {
        // Each spec needs three space-separated parts; with fewer, start[2] throws
        // ArrayIndexOutOfBoundsException, and a name containing a space would shift code and
        // region.
        String[] start = from.split(" ");
        String[] arrive = to.split(" ");
        Intent intent = new Intent(Screens.context(), PlaneListActivity.class);
        PicketIntentBean bean = new PicketIntentBean();
        // The trip is international unless both ends have region "cn"; one end with any other
        // region makes it true.
        bean.isInternational = !(start[2].equals("cn") && arrive[2].equals("cn"));
        bean.startcity_name = start[0];
        bean.arrivecity_name = arrive[0];
        bean.startcity_code = start[1];
        bean.arrivecity_code = arrive[1];
        bean.startdate = LocalDate.now().toString();
        // The return date is always tomorrow, even for a one-way search where isGoAndBack is
        // false.
        bean.backdate = LocalDate.now().plusDays(1).toString();
        bean.picketevel_cn = cabinCn;
        bean.picketevel_foreign = cabin;
        bean.isGoAndBack = goAndBack;
        intent.putExtra("detail", bean);
        return Screens.start(intent);
    }

    public static RecyclerView list(PlaneListActivity a) {
        return a.findViewById(R.id.rv_swipe);
    }

    /** A row's text: a view's text, or several joined by "|". */
    public static String text(View row, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // Texts are joined in the order of ids: two views reading "A" and "B" give "A|B", and
            // no ids at all give "".
            s.append(s.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
        }
        return s.toString();
    }

    /** The detail screen that a row of the list opens. */
    public static PlaneDetailActivity open(PlaneListActivity a, int row) {
        // The click is expected to start the detail activity, which Screens.next then returns as
        // the one started from a.
        Screens.row(list(a), row).performClick();
        return Screens.next(a);
    }

    /** "MM.dd" of today plus some days, as the titles show dates. */
    public static String day(int plus) {
        // From "yyyy-MM-dd", substring(5) drops the four-digit year and its hyphen, leaving
        // "MM-dd", and the remaining hyphen becomes a dot, giving "MM.dd".
        return LocalDate.now().plusDays(plus).toString().substring(5).replace("-", ".");
    }
}
