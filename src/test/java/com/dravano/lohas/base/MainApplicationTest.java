/*
 * Tests of MainApplication's preference helpers on the instance Robolectric creates from the
 * manifest. Each test writes through a setter and reads back through the matching getter. They pin
 * three rules. Writing false or an empty string removes the key. The search history keeps at most
 * eight titles, newest first, and moves a repeated title to the front. A stored bean comes back
 * with its fields intact.
 */
package com.dravano.lohas.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dravano.lohas.domain.Record;
import com.dravano.lohas.domain.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The Application's preference rules, through MainApplication as the manifest starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    /**
     * The cast holds because the manifest names MainApplication as the application class.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void falseOrEmptyPreferencesReadBackAsAbsent() {
        app.setPreference("LOHAS.PRIVACY", true);
        // Writing false after true removes the key outright rather than storing false, so
        // contains() is false.
        app.setPreference("LOHAS.PRIVACY", false);
        assertFalse(app.getPref().contains("LOHAS.PRIVACY"));
        app.setPreference("LOHAS.CITY", "常州");
        assertEquals("常州", app.getPreference("LOHAS.CITY"));
        // An empty string likewise removes the stored city, and the getter then returns null
        // rather than "".
        app.setPreference("LOHAS.CITY", "");
        assertNull(app.getPreference("LOHAS.CITY"));
    }

    @Test
    public void searchHistoryKeepsNewestFirstAtMostEight() {
        // Ten writes, 城市0 to 城市9, leave eight entries: 城市9 at index 0 down to 城市2 at index 7, so
        // 城市0 and 城市1 are dropped.
        for (int i = 0; i < 10; i++) {
            app.setListPrefernce("history", "城市" + i);
        }
        List<Record> list = app.getListPrefernce("history");
        assertEquals(8, list.size());
        assertEquals("城市9", list.get(0).title);
        assertEquals("城市2", list.get(7).title);

        // Re-adding a title already in the list moves it to the front without adding a copy. The
        // size stays 8, with 城市5 first and the previous head 城市9 second.
        app.setListPrefernce("history", "城市5");
        list = app.getListPrefernce("history");
        assertEquals(8, list.size());
        assertEquals("城市5", list.get(0).title);
        assertEquals("城市9", list.get(1).title);
    }

    @Test
    public void loggedInUserRoundTrips() {
        // Nothing has been stored under the key yet, so the getter returns null.
        assertNull(app.getBeanPrefernce("LOHAS.USERLOGIN"));
        UserBean user = new UserBean();
        user.token = "t1";
        user.phone = "13800000000";
        user.sex = 2;
        app.setBeanPrefernce("LOHAS.USERLOGIN", user);
        UserBean back = app.getBeanPrefernce("LOHAS.USERLOGIN");
        assertEquals("t1", back.token);
        assertEquals("13800000000", back.phone);
        assertEquals(2, back.sex);
    }
}
