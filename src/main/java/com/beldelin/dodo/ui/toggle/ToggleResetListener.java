/*
 * Finishes a data toggle's flip: when the second half ends, the view is redrawn from the live
 * state, the busy state is cleared and listeners are notified.
 */
package com.beldelin.dodo.ui.toggle;

import android.view.animation.Animation;

import com.beldelin.dodo.ui.view.AnimationEndListener;

public class ToggleResetListener extends AnimationEndListener {
    final DataToggle toggle;

    protected ToggleResetListener(DataToggle toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        toggle.refresh();
        toggle.notifyStartEnd(false);
        
        toggle.notifyListenersOnUi();
    }    
}
