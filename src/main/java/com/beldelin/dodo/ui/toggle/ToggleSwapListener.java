/*
 * Runs between the two halves of a data toggle's flip. When the flip-out ends, it sets the icon
 * and label colour for nextLevel of the state recorded at click time, leaving the label text as
 * is. It then starts the flip-in, which ToggleResetListener finishes.
 */
package com.beldelin.dodo.ui.toggle;

import android.view.animation.Animation;

import com.beldelin.dodo.ui.view.AnimationEndListener;

public class ToggleSwapListener extends AnimationEndListener {
    final DataToggle toggle;

    protected ToggleSwapListener(DataToggle toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        Animation flipInAnim = toggle.createFlipIn();
        flipInAnim.setAnimationListener(new ToggleResetListener(toggle));
        
        int targetState = toggle.nextLevel(toggle.targetState);
        toggle.icon.setImageResource(toggle.getIcon(targetState));
        toggle.label.setTextColor(toggle.getColor(targetState));
        
        toggle.icon.startAnimation(flipInAnim);
    } 
}
