/*
 * Static slots for the services the game shares. BaseGame.create() fills the scene stack, skin,
 * assets, config and language. Each launcher shown fills platform, sdk and ads before the game
 * starts. A field stays null until something assigns it.
 */
package com.braveno.app;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.braveno.app.ads.AdService;
import com.braveno.app.config.Config;
import com.braveno.app.i18n.Language;
import com.braveno.app.screen.SceneStack;
import com.braveno.app.service.DeviceInfo;
import com.braveno.app.service.SocialService;
import com.braveno.app.storage.Preferences;

/**
 * The one holder of the state that the game's parts share.
 */
public class App {

	public static SceneStack sceneStack;

	public static Skin skin;

	public static AssetManager assets;

	public static Preferences store;

	public static Config config;

	public static Language language;

	public static DeviceInfo platform;

	public static SocialService sdk;

	public static AdService ads;
}
