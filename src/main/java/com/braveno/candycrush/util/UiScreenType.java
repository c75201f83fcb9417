/*
 * Lists the UI screens that can be built from a Tiled template, each linked to its template path
 * and screen class. getScreen loads a screen through the asset manager under its path, using the
 * BaseUiScreen loader that LoadingScreen sets up, and blocks until it is ready. Once loaded, the
 * same instance comes back from the cache. loadScreen looks up the screen type by path.
 */
package com.braveno.candycrush.util;

import com.badlogic.gdx.assets.AssetManager;
import com.braveno.app.App;
import com.braveno.candycrush.assets.TextureLoader;
import com.braveno.candycrush.screen.BaseUiScreen;
import com.braveno.candycrush.screen.HomeScreen;
import com.braveno.candycrush.screen.LevelSelectScreen;
import com.braveno.candycrush.screen.SettingsScreen;

public enum UiScreenType {
	ui_home {
		@Override
		BaseUiScreen createScreen() {
			return new HomeScreen();
		}

		@Override
		String getPath() {
			return "_ui_home.tmx";
		}
	},

	ui_settings {
		@Override
		BaseUiScreen createScreen() {
			return new SettingsScreen();
		}

		@Override
		String getPath() {
			return "_ui_settings.tmx";
		}
	},

	ui_levels {
		@Override
		BaseUiScreen createScreen() {
			return new LevelSelectScreen();
		}

		@Override
		String getPath() {
			return "_ui_levels.tmx";
		}
	};

	private static UiScreenType[] VALUES = values();

	abstract BaseUiScreen createScreen();

	abstract String getPath();

	public BaseUiScreen getScreen() {
		AssetManager assets = App.assets;
		String path = this.getPath();

		// A screen already loaded under this path is reused rather than built again.
		if (assets.isLoaded(path)) {
			return assets.get(path, BaseUiScreen.class);
		}

		TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
		// The new screen instance goes to the loader through the parameter, and that same instance
		// is returned once loading has finished.
		parameter.screen = createScreen();
		assets.load(path, BaseUiScreen.class, parameter);
		// Loads this asset right away on the calling thread instead of waiting for later update
		// calls.
		assets.finishLoadingAsset(path);
		return parameter.screen;
	}

	private static UiScreenType findByPath(String path) {
		for (UiScreenType screen : VALUES) {
			if (screen.getPath().equals(path)) {
				return screen;
			}
		}
		return null;
	}

	/**
	 * Returns null for any path not listed here.
	 */
	public static BaseUiScreen loadScreen(String path) {
		UiScreenType screen = findByPath(path);
		return screen != null ? screen.getScreen() : null;
	}
}
