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
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		// These are fixed step counts, not scaled to maxVolume. getState reads up to 2 steps as
		// level 1, up to 4 as level 2, and anything above as level 3.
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
		int tempLevel = 0;
		switch (level) {
		case 0:
			tempLevel = 0;
			break;
		case 1:
			tempLevel = lowVolume;
			break;
		case 2:
			tempLevel = highVolume;
			break;
		case 3:
			tempLevel = maxVolume;
			break;
		default:
			tempLevel = 0;
		}
		// Ring stream (2) is stepped, notification stream (5) follows it
		int currentLevel = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		// adjustVolume moves whichever stream the system picks, so ring and notification are also
		// zeroed directly.
		if (tempLevel == 0) {
			for (int i = 0; i < currentLevel; i++) {
				audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
			}
			audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
		} else if (tempLevel > currentLevel) {
			int increment = tempLevel - currentLevel;
			for (int i = 0; i < increment; i++)
				audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, tempLevel, 0);
		}
		return true;
	}

	@Override
	public int getState() {
		// A silent ring stream falls back to the notification volume before bucketing.
		int tempLevel = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		if (tempLevel == 0) {
			tempLevel = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		}
		if (tempLevel <= 0) {
			return 0;
		} else if (tempLevel <= lowVolume) {
			return 1;
		} else if (tempLevel <= highVolume) {
			return 2;
		} else
			return 3;
	}

	@Override
	int getColor(int level) {
		return SaveController.volumeTitleColor(context, level);
	}
}
