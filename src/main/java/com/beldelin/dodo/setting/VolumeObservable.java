/*
 * Watches volume change broadcasts and notifies listeners, registering a VolumeReceiver for the
 * first listener and unregistering it after the last. The constructor also scales a shared table
 * of four ring volume levels to the ring stream's maximum volume.
 */
package com.beldelin.dodo.setting;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.beldelin.util.AppContext;

public class VolumeObservable extends StateObservable {
	
	private static VolumeObservable instance;
	private VolumeReceiver receiver;
	private AudioManager audioManager;
	private int maxVolume;
	/**
	 * Static and shared by all instances, and the constructor overwrites the last three entries.
	 * Example: a maximum of 7 gives 0, 2, 4, 7, since 0.3×7=2.1 and 0.6×7=4.2 truncate to 2 and 4.
	 */
	private static int[] volumeLevels = {0, 2, 4, 7};
	
	public VolumeObservable()  {
		audioManager  = (AudioManager)AppContext.getContext()
				.getSystemService(Context.AUDIO_SERVICE);
		if(audioManager != null) {
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			volumeLevels[1] = (int)(0.3f*maxVolume);
			volumeLevels[2] = (int)(0.6f*maxVolume);
			volumeLevels[3] = maxVolume;
		}
	}
	
	public static VolumeObservable getInstance() {
		if(instance == null) {
			instance = new VolumeObservable();
		}
		return instance;
	}
	
	/**
	 * 添加音量的监听者
	 */
	@Override
	public synchronized void addListener(StateListener listener) {
		super.addListener(listener);
		// The receiver null check keeps a single registration when the sole listener is added
		// again.
		if(receiver == null && getListenerCount() == 1) {
			receiver = new VolumeReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.media.VOLUME_CHANGED_ACTION");
			AppContext.getContext().registerReceiver(receiver, filter);
		}
		
	}

	@Override
	public synchronized void removeListener(StateListener listener) {
		super.removeListener(listener);
		if(getListenerCount() == 0 && receiver != null) {
			AppContext.getContext().unregisterReceiver(receiver);
			receiver = null;
		}	
	}
}
