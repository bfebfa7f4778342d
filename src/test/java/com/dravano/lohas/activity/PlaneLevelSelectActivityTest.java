/*
 * Opens the cabin picker with economy preselected. It checks that the cabin boxes act as a single
 * choice that can be left empty, and that confirming with none checked only shows a toast and
 * keeps the screen open. It also checks that confirming a cabin posts its Chinese name and letter
 * code and closes the screen.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cabin picker, opened as HomeTicketFragment's cabin row opens it (HomeTicketFragment:191-196). */
@RunWith(RobolectricTestRunner.class)
public class PlaneLevelSelectActivityTest {
    @Before
    public void setUp() {
        Screens.backend();
    }

    private static boolean checked(PlaneLevelSelectActivity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    @Test
    public void picksOneCabinAndSendsIt() {
        // Made before the screen starts, so the confirm event is recorded.
        Screens.Events events = new Screens.Events();
        Intent intent = new Intent(Screens.context(), PlaneLevelSelectActivity.class);
        // The key is spelled as the screen reads it; the cabin checked on start follows its value.
        intent.putExtra("picketevel_cn", "经济舱");
        PlaneLevelSelectActivity a = Screens.start(intent);
        assertTrue(checked(a, R.id.cb_economy_class));

        Screens.click(a, R.id.cb_business_class);
        assertFalse(checked(a, R.id.cb_economy_class));
        // A second click on business unticks it, leaving no cabin checked.
        Screens.click(a, R.id.cb_business_class);
        Screens.click(a, R.id.btn_confirm);
        assertEquals("请选择舱等类别", Screens.toast());
        assertFalse(a.isFinishing());

        Screens.click(a, R.id.cb_first_class);
        Screens.click(a, R.id.btn_confirm);
        assertEquals("PlaneLevelSelectActivity 头等舱 F", events.last.TAG + " " + events.last.picket_level_cn + " " + events.last.picket_level_foreign);
        assertTrue(a.isFinishing());
    }
}
