/*
 * Checks how the home screen gets its player and levels from a local server, and what happens when
 * that server is down. The server starts once per class on a free port. After each test the game
 * stops and the server is restarted on the same port, so url stays valid for the next test.
 */
package com.braveno.candycrush.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.braveno.candycrush.GameHarness;
import com.braveno.candycrush.logic.GameContext;
import com.braveno.candycrush.widget.Dialog;
import com.braveno.stubs.BmobServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The home screen's player and levels, through the server stand-in. */
public class HomeServerTest {

	static int port;
	static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server pick a free port, which it returns.
		port = BmobServer.start(0, "stubs/levels.json");
		url = "http://127.0.0.1:" + port + "/1/classes";
	}

	@After
	public void stop() throws Exception {
		GameHarness.stop();
		BmobServer.stop();
		BmobServer.start(port, "stubs/levels.json");
	}

	static void play() throws Exception {
		HomeScreen home = GameHarness.top(HomeScreen.class);
		GameHarness.click(GameHarness.stage(home).getRoot().findActor("btn_play"));
	}

	static boolean errorShown() throws Exception {
		// An error shows as a Dialog among the home stage's top-level actors.
		for (Actor actor : GameHarness.stage(GameHarness.top(HomeScreen.class)).getActors())
			if (actor instanceof Dialog)
				return true;
		return false;
	}

	@Test
	public void aNewPlayerGetsAUserAndLevelsThatComeBackFromTheFileAfterARestart() throws Exception {
		GameHarness.start(url);
		GameHarness.waitFor(() -> GameContext.getInstance().user != null && GameContext.getInstance().user.objectId != null);
		String id = GameContext.getInstance().user.objectId;
		play();
		GameHarness.waitFor(() -> GameHarness.top(LevelSelectScreen.class) != null && GameHarness.top(LoadingDialog.class) == null);
		assertEquals(6, GameContext.getInstance().levelDatas.levels.size);
		GameHarness.stop();

		BmobServer.stop();
		// With the server stopped, the restart must reuse the stored player, and play must still
		// find the 6 levels from the local file.
		GameHarness.restart(url);
		GameHarness.waitFor(() -> GameContext.getInstance().user != null);
		assertEquals(id, GameContext.getInstance().user.objectId);
		assertEquals(10, GameContext.getInstance().user.heart);
		play();
		GameHarness.waitFor(() -> GameHarness.top(LevelSelectScreen.class) != null && GameHarness.top(LoadingDialog.class) == null);
		assertEquals(6, GameContext.getInstance().levelDatas.levels.size);
	}

	@Test
	public void withTheServerDownPlayShowsTheConnectionError() throws Exception {
		BmobServer.stop();
		GameHarness.start(url);
		GameHarness.waitFor(() -> GameContext.getInstance().user != null);
		// Without a server the player is created but never gets an objectId.
		assertNull(GameContext.getInstance().user.objectId);
		play();
		GameHarness.waitFor(HomeServerTest::errorShown);
		assertNull(GameHarness.top(LevelSelectScreen.class));
	}
}
