/*
 * libGDX game root. onCreate sets the log level and local store, swaps in a stretch-viewport scene
 * stack on iOS or with unlockAll, then registers the loading screen. Each render clears to white,
 * draws the scene stack and runs a pending sync, and dispose forces a last sync before releasing
 * the game context.
 */
package com.braveno.candycrush;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.braveno.app.App;
import com.braveno.app.BaseGame;
import com.braveno.app.screen.SceneStack;
import com.braveno.candycrush.api.BmobApi;
import com.braveno.candycrush.logic.GameContext;
import com.braveno.candycrush.screen.LoadingScreen;
import com.braveno.candycrush.storage.LocalDatabase;

public class CandyGame extends BaseGame 
{
	/**
	 * Logical design size returned by getWidth and getHeight, which the stretch viewport is built
	 * from.
	 */
	public static int screenWidth = 1080;
	public static int screenHeight = 1920;
	/**
	 * Debug switch: it raises logging to debug, swaps the viewport, and makes LevelData.isUnlock
	 * open every level.
	 */
	public static boolean unlockAll = false;
	
	public static boolean ready = false;
	
	@Override
	protected void onCreate() {
		Gdx.app.setLogLevel(CandyGame.unlockAll ? Application.LOG_DEBUG : Application.LOG_INFO);

		App.store = new LocalDatabase(true);

		if(Gdx.app.getType() == Application.ApplicationType.iOS ||
			CandyGame.unlockAll) {
			App.sceneStack.dispose();
			App.sceneStack = new SceneStack(new StretchViewport(getWidth(), getHeight()));
		}
		new LoadingScreen().register();
	}
	
	@Override
	protected int getWidth() {
		return screenWidth;
	}

	@Override
	protected int getHeight() {
		return screenHeight;
	}
	
	@Override
	public void render() {
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		App.sceneStack.render();
		// Runs every frame with false. Only dispose() passes true.
		BmobApi.syncPending(false);
	}

	@Override
	public void dispose() {
		BmobApi.syncPending(true);
		try {
			// Pauses one second after the forced sync before the game context and the base game
			// are disposed; an interrupt just ends the wait early.
			Thread.sleep(1000);
		} catch(Exception e) {
		}
		GameContext.getInstance().dispose();
		super.dispose();
	}
}
