/*
 * Splash screen that shows a centred logo while the shared asset manager loads fonts, the texture
 * atlas, music and sounds in the background. It checks loading once per rendered frame. On the
 * first frame where loading is complete it starts the background music and registers the atlas and
 * fonts in the skin. On a later completed frame it unregisters itself and shows the home screen.
 * It also installs the loaders that let Tiled maps, FreeType fonts and UI screens be loaded as
 * assets.
 */
package com.braveno.candycrush.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.braveno.app.screen.StageScreen;
import com.braveno.candycrush.assets.AssetPaths;
import com.braveno.candycrush.assets.TextureLoader;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.braveno.candycrush.util.AudioUtils;
import com.braveno.candycrush.util.FontParameters;
import com.braveno.candycrush.util.UiScreenType;

public class LoadingScreen extends StageScreen {
	private Texture logoTexture;
	/**
	 * Loading phase: 0 means assets are still loading or not yet registered in the skin, 1 means
	 * the skin is ready and the next completed update switches screens.
	 */
	private byte loadState;

	@Override
	public void show() {
		logoTexture = new Texture(Gdx.files.internal("studio_logo.png"));
		Image image = new Image(logoTexture);
		image.setPosition((stage.getWidth() - image.getWidth()) / 2, (stage.getHeight() - image.getHeight()) / 2);
		stage.addActor(image);
		queueAssets();
	}

	private void queueAssets() {
		FileHandleResolver fileHandleResolver = assets.getFileHandleResolver();
		assets.setLoader(TiledMap.class, new TmxMapLoader(fileHandleResolver));
		assets.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(fileHandleResolver));
		assets.setLoader(BitmapFont.class, ".freetype", new FreetypeFontLoader(fileHandleResolver));
		// Maps BaseUiScreen itself to a loader, so UI screens can later be requested from the
		// asset manager by template path.
		assets.setLoader(BaseUiScreen.class, new TextureLoader(fileHandleResolver));

		// Both fonts use the same generator settings, at sizes 46 and 64.
		assets.load("default.freetype", BitmapFont.class, FontParameters.createFontParameter(46));
		assets.load("big.freetype", BitmapFont.class, FontParameters.createFontParameter(64));

		assets.load("atlas/default.atlas", TextureAtlas.class);
		assets.load("audio/game_bg.mp3", Music.class);
		for (String name : AssetPaths.AudioPaths.getAllPaths()) {
			// The background track is already queued as Music, so it is skipped here rather than
			// being loaded a second time as a Sound.
			if (!name.equals("audio/game_bg.mp3")) {
				assets.load(name, Sound.class);
			}
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		logoTexture.dispose();
		super.dispose();
	}

	@Override
	public void render(Batch batch) {
		super.render(batch);
		// Loading runs after drawing, so the logo is drawn every frame while assets load in small
		// steps.
		updateLoading();
	}

	private void updateLoading() {
		// update returns true only once the queue is empty, so nothing below runs while assets are
		// still loading.
		if (assets.update()) {
			if (loadState == 0) {
				AudioUtils.playMusic("audio/game_bg.mp3", true);
				registerAssets();
				onLoaded();
				loadState = 1;
			} else if (loadState == 1) {
				unregister();
				// Skin setup and the screen switch happen on separate frames: the skin is filled
				// on the first completed frame and the home screen appears on the next one.
				UiScreenType.loadScreen("_ui_home.tmx").register();
			}
		}
	}

	private void registerAssets() {
		TextureAtlas atlas = assets.get("atlas/default.atlas", TextureAtlas.class);
		skin.addRegions(atlas);
		skin.add("default.freetype", assets.get("default.freetype", BitmapFont.class));
		skin.add("big.freetype", assets.get("big.freetype", BitmapFont.class));
		// Regions and fonts are added to the skin before the JSON is read, so styles in skin.json
		// can refer to them by name.
		skin.load(Gdx.files.internal("skin.json"));
	}

	private void onLoaded() {
	}
}
