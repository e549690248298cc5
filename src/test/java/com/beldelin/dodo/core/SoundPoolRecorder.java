package com.beldelin.dodo.core;

import android.content.Context;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Robolectric's SoundPool, keeping each pool a sound was loaded into so a test can finish the
 * load (as the device's loader does) and see what was played.
 */
@Implements(SoundPool.class)
public class SoundPoolRecorder extends ShadowSoundPool {

	static final List<SoundPoolRecorder> pools = new ArrayList<SoundPoolRecorder>();
	int loadedRes;

	@Implementation
	@Override
	protected int load(Context context, int resId, int priority) {
		pools.add(this);
		loadedRes = resId;
		return super.load(context, resId, priority);
	}
}
