/*
 * Maps the ring volume to four coarse levels and moves the device volume toward a chosen level.
 * Level 1 corresponds to volume 2, level 2 to volume 4 and level 3 to the ring stream maximum,
 * which is read when the class loads.
 */
package com.beldelin.dodo.analytics;

import android.content.Context;
import android.media.AudioManager;

import com.beldelin.util.AppContext;

public class VolumeUtils {
    /**
     * Static initialisation calls AppContext.getContext(), so it must return a usable context when
     * this class is first loaded.
     */
    private static AudioManager audioManager = (AudioManager) AppContext
            .getContext().getSystemService(Context.AUDIO_SERVICE);
    private static int lowVolumeLevel = 2;
    private static int highVolumeLevel = 4;
    private static int maxVolume = audioManager
            .getStreamMaxVolume(AudioManager.STREAM_RING);

    /**
     * @return 0, 1, 2, 3
     */
    public static int getVolumeLevel() {
        int level;

        // When the ring stream is silent the notification stream is read instead, so the level
        // reflects whichever of the two is audible.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        if (volume == 0) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        }
        // Buckets: 0 gives level 0, 1 to 2 gives 1, 3 to 4 gives 2 and above 4 gives 3; e.g.
        // volume 3 gives level 2.
        if (volume <= 0) {
            level = 0;
        } else if (volume <= lowVolumeLevel) {
            level = 1;
        } else if (volume <= highVolumeLevel) {
            level = 2;
        } else {
            level = 3;
        }

        return level;
    }

    /**
     * @param level 0, 1, 2, 3
     */
    public static void setVolumeLevel(int level) {
        // Levels outside 0 to 3 fall through to volume 0.
        int volumeLevel;
        switch (level) {
            case 0:
                volumeLevel = 0;
                break;
            case 1:
                volumeLevel = lowVolumeLevel;
                break;
            case 2:
                volumeLevel = highVolumeLevel;
                break;
            case 3:
                volumeLevel = maxVolume;
                break;
            default:
                volumeLevel = 0;
                break;
        }

        int currentVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_RING);
        // Steps adjustVolume once per unit of difference from the ring volume, then sets the
        // notification stream directly; e.g. ring at 1 and level 2 (volume 4) gives three raise
        // steps and notification volume 4. Level 0 also sets both ring and notification to 0.
        if (volumeLevel == 0) {
            for (int i = 0; i < currentVolume; i++) {
                audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
            }
            audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
        } else if (volumeLevel > currentVolume) {
            int volumeDelta = volumeLevel - currentVolume;
            for (int i = 0; i < volumeDelta; i++) {
                audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
            }
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                    volumeLevel, 0);
        } else if (volumeLevel < currentVolume) {
            for (int i = 0; i < currentVolume - volumeLevel; i++) {
                audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
            }
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                    volumeLevel, 0);
        }
    }
}
