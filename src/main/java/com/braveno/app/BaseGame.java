package com.braveno.app;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.braveno.app.config.Config;
import com.braveno.app.i18n.Languages;
import com.braveno.app.screen.SceneStack;

/**
 * Sets up what App shares before the game's own create code runs, and releases it at the end.
 */
public abstract class BaseGame implements ApplicationListener {

	@Override
	public void create() {
		App.config = new Config();
		App.language = Languages.current();
		App.assets = new AssetManager();
		App.skin = new Skin();
		App.sceneStack = new SceneStack(new StretchViewport(getWidth(), getHeight()));
		onCreate();
	}

	protected abstract void onCreate();

	protected abstract int getWidth();

	protected abstract int getHeight();

	@Override
	public void resize(int width, int height) {
		App.sceneStack.resize(width, height);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		App.sceneStack.dispose();
		// The skin holds only what the asset manager loaded (regions and fonts), which it disposes.
		App.assets.dispose();
	}
}
