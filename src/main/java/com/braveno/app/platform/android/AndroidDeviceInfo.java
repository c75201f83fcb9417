/*
 * Android implementation of DeviceInfo that reads the activity's system services. The audio
 * manager is fetched once in the constructor and used for music-stream volume. The telephony
 * manager is fetched on each call to read the device id.
 */
package com.braveno.app.platform.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.braveno.app.service.DeviceInfo;

/**
 * The class-wide suppression covers the casts of getSystemService results in the constructor and
 * getDeviceId.
 */
@SuppressLint("WrongConstant")
public class AndroidDeviceInfo implements DeviceInfo {

	private AndroidApplication activity;
	private AudioManager audioManager;

	public AndroidDeviceInfo(AndroidApplication activity) {
		this.activity = activity;
		this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public String getDeviceId() {
		try {
			// Any exception is turned into a null result, such as the SecurityException thrown
			// when the phone-state permission is missing.
			TelephonyManager mTelephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			return mTelephonyMgr.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public float getVolume() {
		// Returns the music stream's integer volume step as a float, not as a fraction. Dividing
		// by getMaxVolume gives a fraction, for example 7 of 15.
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public float getMaxVolume() {
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
}
