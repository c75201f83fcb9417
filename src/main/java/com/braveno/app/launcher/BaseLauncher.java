/*
 * Android activity that starts the game. onCreate first fills App.platform, App.sdk and App.ads,
 * then initializes libGDX with the listener from createListener(), so those services exist before
 * the game's own create code can read them. Activity pause and resume are passed on to App.sdk.
 */
package com.braveno.app.launcher;

import android.os.Bundle;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.braveno.app.App;
import com.braveno.app.ads.LocalAdService;
import com.braveno.app.platform.android.AndroidDeviceInfo;
import com.braveno.app.platform.android.GooglePlayServices;

/**
 * The Android start: hands App its Android services, then runs the game from createListener().
 */
public abstract class BaseLauncher extends AndroidApplication {

	protected abstract ApplicationListener createListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.platform = new AndroidDeviceInfo(this);
		App.sdk = new GooglePlayServices(this);
		App.ads = new LocalAdService();
		initialize(createListener(), new AndroidApplicationConfiguration());
	}

	@Override
	protected void onPause() {
		// App.sdk hears of the pause before the activity itself pauses; onResume reverses the
		// order, telling it after the activity has resumed.
		App.sdk.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.sdk.onResume();
	}
}
