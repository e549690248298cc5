/*
 * Steps the ring volume through four levels (silent, low, high and maximum) and reads the live
 * volume back into those levels. Low and high are fixed at 2 and 4, and the maximum comes from the
 * ring stream, all set once in the constructor.
 */
package com.beldelin.dodo.ui.toggle;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.setting.VolumeObservable;

public class VolumeToggle extends BaseToggle {
	private AudioManager audioManager;
	private int maxVolume;
	private int lowVolume;
	private int highVolume;

	public VolumeToggle(View parent) {
		super(parent);
		audioManager = (AudioManager) parent.getContext().getSystemService(
				Context.AUDIO_SERVICE);
		icon = (ImageView) parent.findViewById(R.id.toggle_volume_icon);
		label = (TextView) parent.findViewById(R.id.toggle_volume_label);
		observable = VolumeObservable.getInstance();
		initVolumes();
	}

	private void initVolumes() {
		// lowVolume and highVolume also serve as the bucket bounds in getState.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		lowVolume = 2;
		highVolume = 4;
	}

	@Override
	public int nextLevel(int level) {
		return SaveController.nextVolumeState(level);
	}

	@Override
	int getIcon(int level) {
		return SaveController.volumeIcon(level);
	}

	@Override
	CharSequence getLabel(int level) {
		return getText(R.string.volume);
	}

	@Override
	public boolean applyLevel(int level) {
		int targetVolume = 0;
		// An unknown level targets 0, which uses the silent branch.
		switch (level) {
		case 0:
			targetVolume = 0;
			break;
		case 1:
			targetVolume = lowVolume;
			break;
		case 2:
			targetVolume = highVolume;
			break;
		case 3:
			targetVolume = maxVolume;
			break;
		default:
			targetVolume = 0;
		}
		// Ring stream (2) is stepped, notification stream (5) follows it
		int currentLevel = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		// For silent, the volume is stepped down once per current ring step, and then both streams
		// are set to 0 directly.
		if (targetVolume == 0) {
			for (int i = 0; i < currentLevel; i++) {
				audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
			}
			audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
		} else if (targetVolume > currentLevel) {
			int increment = targetVolume - currentLevel;
			for (int i = 0; i < increment; i++)
				audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, targetVolume, 0);
		}
		return true;
	}

	@Override
	public int getState() {
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		// When the ring stream is silent, the notification volume is used instead.
		if (volume == 0) {
			volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		}
		// A volume of 0 gives level 0, 1 or 2 gives level 1, 3 or 4 gives level 2, and anything
		// above 4 gives level 3; for example, 3 gives level 2.
		if (volume <= 0) {
			return 0;
		} else if (volume <= lowVolume) {
			return 1;
		} else if (volume <= highVolume) {
			return 2;
		} else
			return 3;
	}

	@Override
	int getColor(int level) {
		return SaveController.volumeTitleColor(context, level);
	}
}
