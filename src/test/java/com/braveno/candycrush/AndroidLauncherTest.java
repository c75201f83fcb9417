/*
 * Robolectric tests of starting AndroidLauncher: the services it hands App, the libGDX listener it
 * runs, and the runtime permission request it makes.
 */
package com.braveno.candycrush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.badlogic.gdx.Gdx;
import com.braveno.app.App;
import com.braveno.app.ads.LocalAdService;
import com.braveno.app.platform.android.AndroidDeviceInfo;
import com.braveno.app.platform.android.GooglePlayServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

	@Test
	public void startHandsAppItsServicesAndAsksMissingPermissionsAtOnce() {
		// The App fields are cleared first so that the checks see only what this start sets, not
		// an earlier test's values.
		App.platform = null;
		App.sdk = null;
		App.ads = null;
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		assertTrue(App.platform instanceof AndroidDeviceInfo);
		assertTrue(App.sdk instanceof GooglePlayServices);
		assertTrue(App.ads instanceof LocalAdService);
		// After initialize() the launcher itself is Gdx.app, and its listener is a CandyGame even
		// though that game's create() never runs under Robolectric.
		assertSame(launcher, Gdx.app);
		assertTrue(launcher.getApplicationListener() instanceof CandyGame);
		PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
		// All three missing permissions go into one request with code 8004, in the order listed
		// below.
		assertEquals(8004, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE }, request.requestedPermissions);
	}

	@Test
	public void noRequestWhenAllAreGranted() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// When all three are granted beforehand, the launcher makes no permission request.
		assertNull(shadowOf(Robolectric.buildActivity(AndroidLauncher.class).setup().get()).getLastRequestedPermission());
	}
}
