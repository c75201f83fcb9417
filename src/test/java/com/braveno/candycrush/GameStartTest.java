/*
 * Starts the whole game headless with no server and checks that loading ends on the home screen
 * with its buttons and title present.
 */
package com.braveno.candycrush;

import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.braveno.candycrush.screen.HomeScreen;

import org.junit.After;
import org.junit.Test;

public class GameStartTest {

	@After
	public void stop() throws Exception {
		GameHarness.stop();
	}

	@Test
	public void loadingEndsOnTheHomeScreenWithItsTemplateActors() throws Exception {
		GameHarness.start(null);
		// start() waits only for the home layout file to load, so the screen itself must be waited
		// for.
		GameHarness.waitFor(() -> GameHarness.top(HomeScreen.class) != null);
		Stage stage = GameHarness.stage(GameHarness.top(HomeScreen.class));
		for (String name : new String[] {"btn_play", "btn_gift", "img_title"})
			assertNotNull(name, stage.getRoot().findActor(name));
	}
}
