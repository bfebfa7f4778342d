/*
 * Opens the help questions screen against the fake backend and checks its expandable list. It
 * expects three questions as groups, each with its answer as the child, and checks that tapping an
 * open answer collapses its question.
 */
package com.dravano.lohas.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.domain.Comment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionListActivityTest {
    @Test
    public void ql1ShowsQuestionsWithTheirAnswers() {
        Screens.backend();
        QuestionListActivity screen = Screens.start(new Intent(Screens.context(), QuestionListActivity.class));
        ExpandableListView list = screen.findViewById(R.id.elv_quest);
        ExpandableListAdapter questions = list.getExpandableListAdapter();
        assertEquals(3, questions.getGroupCount());
        assertEquals("如何取消订单？", ((Comment) questions.getGroup(1)).title);
        assertEquals("在订单详情中点击取消订单，可取消的订单会立即关闭。", questions.getChild(1, 0));

        list.expandGroup(1);
        assertTrue(list.isGroupExpanded(1));
        // With group 1 expanded, the flat positions are group 0 at 0, group 1 at 1 and its answer
        // at 2. Position 2 is therefore the answer row.
        list.performItemClick(null, 2, 0);
        assertFalse(list.isGroupExpanded(1));
    }
}
