package com.beldelin.dodo;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Host part of the audio service: Robolectric's AudioManager leaves adjustVolume undone. On an idle
 * phone (no call, no media playing) the stream it steps is the ring stream, which is done here.
 */
@Implements(AudioManager.class)
public class HostAudioManager extends ShadowAudioManager {

	@Implementation
	protected void adjustVolume(int direction, int flags) {
		int volume = getStreamVolume(AudioManager.STREAM_RING) + direction;
		if (volume >= 0 && volume <= getStreamMaxVolume(AudioManager.STREAM_RING))
			setStreamVolume(AudioManager.STREAM_RING, volume, flags);
	}
}
