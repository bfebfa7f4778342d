/*
 * Converts each offset callback from an AppBarLayout into one of three states, and calls the
 * subclass's onStateChanged only when that state differs from the one kept in mCurrentState.
 */
package com.dravano.lohas.animation;

import android.support.design.widget.AppBarLayout;

/**
 * Turns the AppBarLayout offset into three states and reports only changes of state: EXPANDED at
 * offset 0, COLLAPSED when the whole scroll range is used up, IDLE in between.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts at IDLE, so a bar whose first offset is 0 gives one EXPANDED callback. The field is
     * public, and any write to it changes which later offset counts as a change.
     */
    public State mCurrentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State state;
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        // Repeated offsets in the same band, such as scrolling from -10 to -40, leave the state
        // unchanged and call nothing.
        if (state != mCurrentState) {
            mCurrentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
