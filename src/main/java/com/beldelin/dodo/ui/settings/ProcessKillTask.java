/*
 * Kills background apps while sparing the white-listed packages, then shows how much memory was
 * freed. The kill runs in doInBackground. onPreExecute starts the rotate animation first.
 * onPostExecute then widens the activity's backView and writes the result text once that widening
 * reports it is done. The task reads the activity's package-visible views and handler directly, so
 * the activity must outlive it.
 */
package com.beldelin.dodo.ui.settings;

import android.os.AsyncTask;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.easy.battery.doctor.R;
import com.beldelin.util.AppContext;
import com.beldelin.dodo.core.AppManager;
import com.beldelin.dodo.stats.Sample;
import com.beldelin.dodo.task.TaskKillManager;
import com.beldelin.dodo.ui.view.ActionCallback;

import java.util.ArrayList;

/**
 * Kills background apps, sparing the white list, and shows the result.
 */
class ProcessKillTask extends AsyncTask<Void, Void, Sample> {

	final ShortCutActivity activity;
	
	ProcessKillTask(ShortCutActivity activity) {
		this.activity = activity;
	}

	protected Sample killApps(Void... nothing) {
		// A null sample stands for "no kill happened", and showResult turns it into the
		// too-frequent tip.
		Sample sample = null;
		TaskKillManager tkm = TaskKillManager.getInstance();
		if (tkm.shouldKill()) {
			// The white list is copied into a fresh ArrayList before it is passed to
			// killBackground.
			sample = tkm.killBackground(new ArrayList<String>(AppManager.getInstance().getWhiteList()));
		}
		return sample;
	}

	protected void showResult(final Sample sample) {
		// The text is written only in onAction, which fires after backView stops growing, so the
		// message appears at the end of the animation.
		activity.backView.setScaleListener(new ActionCallback() {
            public void onAction() {
            	activity.textView.setVisibility(View.VISIBLE);
    			if(sample==null){
    				activity.textView.setText(activity.getString(R.string.tips_kill_too_frequency));
    			}else{
    				String spaceFreed = "0";
    				try {
    					// If formatting fails, the text keeps "0" as the freed amount.
    					spaceFreed = Formatter.formatFileSize(AppContext.getContext(), sample.getMemory());
    				} catch (Exception e) {
    				}
    				activity.textView.setText(activity.getString(R.string.tips_kill_result,spaceFreed));
    			}

    			// The empty message 0 is posted to the activity's handler two seconds after the
    			// result text appears.
    			activity.handler.sendEmptyMessageDelayed(0, 2000);
            }

            public void onCancel() {
            }
        });

        // The target width is 80% of the display width, for example 0.8 × 1080 = 864 pixels.
        activity.backView.scaleTo((int)(0.8*activity.getWindowManager().getDefaultDisplay().getWidth()));
	}

	@Override
	protected Sample doInBackground(Void... params) {
		return killApps(params);
	}

	@Override
	protected void onPostExecute(Sample result) {
		showResult(result);
	}

	

	@Override
	protected void onPreExecute() {
		Animation rotateAnimation = AnimationUtils.loadAnimation(
                        activity.getBaseContext(),
						R.anim.rotate_anim);
		activity.rotateView.startAnimation(rotateAnimation);
	}
	

}
