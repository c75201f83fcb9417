/*
 * Lazily created singleton holding the current user and level data. dispose() clears both and
 * drops the instance, so the next getInstance() builds a fresh one.
 */
package com.braveno.candycrush.logic;

import com.braveno.candycrush.api.LevelDatas;
import com.braveno.candycrush.api.User;

/**
 * The player and the levels of the running game.
 */
public class GameContext {

	private static GameContext instance;

	public User user;

	public LevelDatas levelDatas;

	public static GameContext getInstance() {
		if (instance == null)
			instance = new GameContext();
		return instance;
	}

	public void dispose() {
		user = null;
		levelDatas = null;
		instance = null;
	}
}
