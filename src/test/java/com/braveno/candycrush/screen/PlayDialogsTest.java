/*
 * UI tests for the pause, win and lose dialogs over a GameScreen entered through LevelSelectTest's
 * helpers. settle ends a game without playing it: it waits for the board to settle, writes task
 * progress into the LevelData, then hands the screen the score and settle messages the logic would
 * send. Where leaderboard submissions are checked, App.sdk is swapped for a Mockito mock. The game
 * is stopped after each test.
 */
package com.braveno.candycrush.screen;

import static com.braveno.candycrush.GameHarness.click;
import static com.braveno.candycrush.GameHarness.run;
import static com.braveno.candycrush.GameHarness.top;
import static com.braveno.candycrush.GameHarness.waitFor;
import static com.braveno.candycrush.screen.LevelSelectTest.field;
import static com.braveno.candycrush.screen.LevelSelectTest.find;
import static com.braveno.candycrush.screen.LevelSelectTest.item;
import static com.braveno.candycrush.screen.LevelSelectTest.label;
import static com.braveno.candycrush.screen.LevelSelectTest.level;
import static com.braveno.candycrush.screen.LevelSelectTest.openLevels;
import static com.braveno.candycrush.screen.LevelSelectTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.braveno.app.App;
import com.braveno.app.ads.LocalAdService;
import com.braveno.app.service.SocialService;
import com.braveno.candycrush.GameHarness;
import com.braveno.candycrush.api.LevelData;
import com.braveno.candycrush.logic.GameLogic;
import com.braveno.candycrush.logic.ShortList;
import com.braveno.candycrush.logic.Task;
import com.braveno.candycrush.widget.PropWidget;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/** The pause, win and lose dialogs over a level started from the level select. */
public class PlayDialogsTest {

	@ClassRule
	public static final ExternalResource server = GameHarness.server();

	@After
	public void stop() throws Exception {
		GameHarness.stop();
	}

	/**
	 * Once the board has settled, hands the screen the score and the settle message as GameLogic
	 * sends them when the moves have run out.
	 */
	static void settle(GameScreen game, int score, boolean collected, int noExtraMoves) throws Exception {
		GameLogic logic = field(game, "controller");
		// Polls the screen's GameLogic with message 20 until it answers 1; only then are the faked
		// messages sent.
		waitFor(() -> logic.handle(ShortList.obtain((byte) 20)) == 1);
		run(() -> {
			LevelData level = field(game, "level");
			for (Task t : level.tasks.tasks)
				t.progress = t.taskId == 0 ? Math.min(score, t.goal) : collected ? t.goal : 0;
			// The score travels as two shorts, high half first: 70000 becomes 1 and 4464.
			game.handle(ShortList.obtain((byte) 16).add(score >>> 16).add(score & 0xFFFF));
			// Message 18 carries the level's tasks and noExtraMoves. The tests pass 1 while five
			// more moves may still be offered and 0 once they were bought.
			game.handle(ShortList.obtain((byte) 18).setData(level.tasks).add(noExtraMoves));
			return null;
		});
	}

	static void pause(GameScreen game) throws Exception {
		click(GameHarness.stage(game).getRoot().findActor("btn_pause"));
	}

	@Test
	public void pauseResumesRestartsOnANewBoardQuitsAndKeepsTheSoundTogglesUnderTheSettingsKeys() throws Exception {
		GameScreen game = start(openLevels(true), 0);
		LevelData level = field(game, "level");
		pause(game);
		PauseDialog dialog = top(PauseDialog.class);
		click(field(dialog, "musicButton"));
		click(field(dialog, "soundButton"));
		// The two toggles write false under the store keys "music" and "sound".
		assertFalse(App.store.getBoolean("music", true));
		assertFalse(App.store.getBoolean("sound", true));
		click(label(dialog, "Resume"));
		assertNull(top(PauseDialog.class));
		assertSame(game, top(GameScreen.class));

		run(() -> {
			// Task 0 is completed before the restart so the test can check that the restart resets
			// it.
			level.tasks.addProgress(0, 800);
			return null;
		});
		pause(game);
		// The music toggle switched off earlier shows as disabled on the next pause.
		assertTrue(((Button) field(top(PauseDialog.class), "musicButton")).isDisabled());
		click(label(top(PauseDialog.class), "Restart"));
		GameScreen again = top(GameScreen.class);
		// Restart builds a new GameScreen on the same LevelData with its progress cleared, and the
		// harness still counts two screens.
		assertNotSame(game, again);
		assertSame(level, field(again, "level"));
		assertFalse(level.tasks.isDone(0));
		assertEquals(2, GameHarness.screens().size);

		pause(again);
		click(label(top(PauseDialog.class), "Quit"));
		waitFor(() -> top(LevelSelectScreen.class) != null);
		assertNull(top(GameScreen.class));
		assertNull(top(PauseDialog.class));
	}

	@Test
	public void aWonLevelShowsItsStarsSavesTheRecordSubmitsBothBoardsAndGoesOnRetriesOrLeaves() throws Exception {
		LevelSelectScreen screen = openLevels(true);
		SocialService sdk = App.sdk = mock(SocialService.class);
		// A player who has passed the first four levels.
		click(GameHarness.stage(screen).getRoot().findActor("btn_back"));
		// Back on the home screen, levels 1 to 4 get one star and 100 points each before level 5
		// (index 4) is started.
		run(() -> {
			for (int i = 1; i <= 4; i++) {
				level(i).star = 1;
				level(i).score = 100;
			}
			return null;
		});
		openLevels(false);
		GameScreen game = start(screen, 4);
		// 4000 points with every task done earns two stars; the label is the score over level 5's
		// target of 1800.
		settle(game, 4000, true, 1);
		LevelWinDialog win = top(LevelWinDialog.class);
		assertSame(App.skin.getDrawable("star"), ((Image) field(win, "middleStar")).getDrawable());
		assertSame(App.skin.getDrawable("star_grey"), ((Image) field(win, "lastStar")).getDrawable());
		assertNotNull(label(win, "4000/1800"));
		LevelData five = level(5);
		assertEquals(2, five.star);
		waitFor(() -> five.recordObjectId != null);
		// Both submissions are sums over levels 1 to 5: stars 4×1+2 = 6, scores 4×100+4000 = 4400.
		verify(sdk).submitScore("leaderboard_stars", 6);
		verify(sdk).submitScore("leaderboard_scores", 4400);

		// Later games keep the best stars: a lost one with a higher score, then a lower win.
		click(field(win, "retryButton"));
		GameScreen again = top(GameScreen.class);
		assertNotSame(game, again);
		// A loss at 4500 raises the stored score but keeps the two stars, and the later win at
		// 2000 changes neither.
		settle(again, 4500, false, 0);
		assertEquals(2, five.star);
		assertEquals(4500, five.score);
		click(field(top(LoseDialog.class), "retryButton"));
		settle(top(GameScreen.class), 2000, true, 1);
		assertEquals(2, five.star);
		assertEquals(4500, five.score);

		click(field(top(LevelWinDialog.class), "nextButton"));
		LevelInfoDialog info = top(LevelInfoDialog.class);
		assertNotNull(find(info, PropWidget.class, p -> p.getCount() == 20));
		click(label(info, "Start"));
		// Waits for a GameScreen on level 6 specifically, since the old screen may still be on
		// top.
		waitFor(() -> top(GameScreen.class) != null && field(top(GameScreen.class), "level") == level(6));
		settle(top(GameScreen.class), 2200, true, 1);
		win = top(LevelWinDialog.class);
		Actor next = field(win, "nextButton");
		// Level 6 is the last of the six items, so next is drawn disabled and clicking it leaves
		// the win dialog in place.
		assertSame(App.skin.getDrawable("btn_next_disable"), ((Image) next).getDrawable());
		click(next);
		assertSame(win, top(LevelWinDialog.class));
		click(field(win, "levelsButton"));
		waitFor(() -> top(LevelSelectScreen.class) != null);
		assertNull(top(GameScreen.class));
		// Index 5 is level 6, which 2200 points won one star.
		assertEquals(1, item(screen, 5).getStarNum());
	}

	@Test
	public void aLostLevelSavesTheRecordAndOffersFiveMoreMovesOnceThenRetryOrLevels() throws Exception {
		GameScreen game = start(openLevels(true), 0);
		SocialService sdk = App.sdk = mock(SocialService.class);
		// A loss at 500 of 800 with the extra moves still on offer.
		settle(game, 500, false, 1);
		LoseDialog lose = top(LoseDialog.class);
		assertNotNull(label(lose, "500/800"));
		LevelData one = level(1);
		waitFor(() -> one.recordObjectId != null);
		assertEquals(500, one.score);
		verify(sdk).submitScore("leaderboard_scores", 500);
		// A loss that earns no stars submits only the score board.
		verify(sdk, never()).submitScore(eq("leaderboard_stars"), anyLong());
		// OK takes the offer: with a video ready, the reward runs at once and play goes back to
		// the same game, showing 20+5 = 25 moves.
		click(label(lose, "OK"));
		assertNull(top(LoseDialog.class));
		assertSame(game, top(GameScreen.class));
		// The logic still counts the level's 20 moves here, as only the settle message was faked.
		assertTrue(GameHarness.<Label>run(() -> field(game, "moveLabel")).textEquals("25"));

		// The logic reports the moves bought: no second offer.
		settle(game, 600, false, 0);
		lose = top(LoseDialog.class);
		// With noExtraMoves 0 the lose dialog builds no continue button.
		assertNull(field(lose, "continueButton"));
		click(field(lose, "retryButton"));
		GameScreen again = top(GameScreen.class);
		assertNotSame(game, again);

		settle(again, 600, false, 1);
		// Cancel turns the offer down and returns to the level select.
		click(label(top(LoseDialog.class), "Cancel"));
		waitFor(() -> top(LevelSelectScreen.class) != null);
		assertNull(top(GameScreen.class));

		((LocalAdService) App.ads).videoReady = false;
		settle(start(top(LevelSelectScreen.class), 0), 700, false, 1);
		lose = top(LoseDialog.class);
		// Without a ready video there is no continue button, even with noExtraMoves 1.
		assertNull(field(lose, "continueButton"));
		click(field(lose, "levelsButton"));
		waitFor(() -> top(LevelSelectScreen.class) != null);
		assertNull(top(GameScreen.class));
	}
}
