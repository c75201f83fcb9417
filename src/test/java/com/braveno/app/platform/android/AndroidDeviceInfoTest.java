/*
 * Robolectric tests of the device info that starting AndroidLauncher places in App.platform. Each
 * test starts the activity, sets values on the shadowed telephony or audio service, and reads them
 * back through App.platform.
 */
package com.braveno.app.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.braveno.app.App;
import com.braveno.candycrush.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidDeviceInfoTest {

	@Test
	public void deviceIdComesFromTelephony() {
		// The permission is granted before the activity starts, so the device id lookup is
		// allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		// The id is set only after setup, so this passes only if getDeviceId() asks the telephony
		// service when it is called rather than at start.
		shadowOf((TelephonyManager) launcher.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", App.platform.getDeviceId());
	}

	@Test
	public void deviceIdIsNullWhenTheLookupThrows() {
		// Without READ_PHONE_STATE the lookup throws a SecurityException.
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) launcher.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setDeviceId("356938035643809");
		// With the permission refused the lookup throws, and getDeviceId() must answer null rather
		// than let the exception out.
		telephony.setReadPhoneStatePermission(false);
		assertNull(App.platform.getDeviceId());
	}

	@Test
	public void volumeIsTheMusicStreams() {
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		AudioManager audio = (AudioManager) launcher.getSystemService(Context.AUDIO_SERVICE);
		// With a maximum of 15 and a current volume of 7, both are expected back unchanged as 7f
		// and 15f, with no scaling to a 0 to 1 range.
		shadowOf(audio).setStreamMaxVolume(15);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		assertEquals(7f, App.platform.getVolume(), 0);
		assertEquals(15f, App.platform.getMaxVolume(), 0);
	}
}
