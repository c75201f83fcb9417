package com.braveno.candycrush;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.braveno.app.App;
import com.braveno.app.ads.LocalAdService;
import com.braveno.app.platform.desktop.DesktopDeviceInfo;
import com.braveno.app.platform.desktop.LogSocialService;

/**
 * The desktop start: hands App its desktop services, then runs the game in a 540x960 window.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		App.platform = new DesktopDeviceInfo();
		App.sdk = new LogSocialService();
		App.ads = new LocalAdService();
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Candy");
		config.setWindowedMode(540, 960);
		new Lwjgl3Application(new CandyGame(), config);
	}
}
