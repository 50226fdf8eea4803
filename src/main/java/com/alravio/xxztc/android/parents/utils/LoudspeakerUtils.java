/*
 * Switches voice playback between the speakerphone and the earpiece or headset through
 * AudioManager. Both methods catch and print any exception, so a failure never reaches the caller.
 * OpenSpeaker sets in-call mode and raises one stream to its maximum; CloseSpeaker turns the
 * speakerphone off and sets that stream's volume to zero.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.media.AudioManager;

public class LoudspeakerUtils {
	
	/** 
	 *  设置扬声器 
	 */
	public static void OpenSpeaker(Context context, Boolean isWiredHeadsetOn) {
		try {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			// With a wired headset, the speakerphone stays off and the music stream is raised.
			// Otherwise the speakerphone is turned on and the voice-call stream is raised. A null
			// Boolean throws on unboxing and lands in the catch.
			if (isWiredHeadsetOn) {
				audioManager.setSpeakerphoneOn(false);
				// 设置成通话模式
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				// A flags value of 0 changes the volume without showing volume UI or playing a
				// sound.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						audioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
						0);
			} else {

				audioManager.setSpeakerphoneOn(true);
				// 设置成通话模式
				audioManager.setMode(AudioManager.MODE_IN_CALL);

				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						audioManager
								.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
						0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 *  关闭扬声器并静音
	 */
	public static void CloseSpeaker(Context context, Boolean isWiredHeadsetOn) {
		try {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// Unlike OpenSpeaker, this leaves the audio mode as it is.
			if (isWiredHeadsetOn) {
				audioManager.setSpeakerphoneOn(false);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
						0);
			} else {
				audioManager.setSpeakerphoneOn(false);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						0,
						 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
