/*
 * UI tests that drive the running game through GameHarness, each starting from the home screen.
 * openLevels can start a new player and clicks play until the level select is on top, and start
 * goes on from an item through its info dialog into a GameScreen. The helpers read private fields
 * by reflection and search actor trees depth-first for labels or typed widgets; PlayDialogsTest
 * reuses them. The game is stopped after each test, while the server rule lasts for the whole
 * class.
 */
package com.braveno.candycrush.screen;

import static com.braveno.candycrush.GameHarness.click;
import static com.braveno.candycrush.GameHarness.run;
import static com.braveno.candycrush.GameHarness.top;
import static com.braveno.candycrush.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.TimeUtils;
import com.braveno.app.screen.StageScreen;
import com.braveno.candycrush.GameHarness;
import com.braveno.candycrush.api.LevelData;
import com.braveno.candycrush.api.User;
import com.braveno.candycrush.logic.GameContext;
import com.braveno.candycrush.widget.LevelSelectItem;

import java.lang.reflect.Field;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/** The level select and the level info dialog, reached from the home screen's play button. */
public class LevelSelectTest {

	@ClassRule
	public static final ExternalResource server = GameHarness.server();

	@After
	public void stop() throws Exception {
		GameHarness.stop();
	}

	/** Starts the game for a new player and presses play until the level select is on top. */
	static LevelSelectScreen openLevels(boolean start) throws Exception {
		// start is false when the game is already running and the home screen is back on top, as
		// after pressing back from the level select.
		if (start) {
			GameHarness.start(GameHarness.url);
			// Play is pressed only once the context holds a user that carries an objectId.
			waitFor(() -> user() != null && user().objectId != null);
		}
		click(GameHarness.stage(top(HomeScreen.class)).getRoot().findActor("btn_play"));
		// Waiting for the screen alone is not enough: the test also waits until no LoadingDialog
		// is on top.
		waitFor(() -> top(LevelSelectScreen.class) != null && top(LoadingDialog.class) == null);
		return top(LevelSelectScreen.class);
	}

	static User user() {
		return GameContext.getInstance().user;
	}

	static LevelData level(int level) {
		return GameContext.getInstance().levelDatas.fastGetByLevel(level);
	}

	static LevelSelectItem item(LevelSelectScreen screen, int index) throws Exception {
		// The items are the children of the screen's private levelTable in level order, so index 0
		// is level 1, as the star and unlock checks below rely on.
		return (LevelSelectItem) GameHarness.<Table>run(() -> field(screen, "levelTable")).getChildren().get(index);
	}

	/** Opens the info dialog of the item at index and presses its start button. */
	static GameScreen start(LevelSelectScreen screen, int index) throws Exception {
		click(item(screen, index));
		// Needs hearts left: with none, the dialog shows "No hearts" instead of "Start" (see the
		// second test).
		click(label(top(LevelInfoDialog.class), "Start"));
		waitFor(() -> top(GameScreen.class) != null);
		return top(GameScreen.class);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// Walks from the runtime class up through its superclasses, so inherited fields are found
		// too; the loop has no end test, so an unknown name runs past Object and fails with a
		// NullPointerException.
		for (Class<?> type = owner.getClass(); ; type = type.getSuperclass())
			for (Field f : type.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return (T) f.get(owner);
				}
	}

	/** The first actor of the given type on the screen's stage that passes test, or null. */
	static <T> T find(StageScreen screen, Class<T> type, Predicate<T> test) throws Exception {
		return run(() -> find(GameHarness.stage(screen).getRoot(), type, test));
	}

	static <T> T find(Group group, Class<T> type, Predicate<T> test) {
		for (Actor actor : group.getChildren()) {
			// Depth-first in child order: a matching actor is returned before its own children are
			// looked at, a non-matching Group is searched recursively, and the first non-null
			// result wins.
			T found = type.isInstance(actor) && test.test(type.cast(actor)) ? type.cast(actor)
					: actor instanceof Group ? find((Group) actor, type, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static Label label(StageScreen screen, String text) throws Exception {
		// Matches the label's whole text, so "Start" does not match a longer text that begins with
		// it.
		return find(screen, Label.class, l -> l.textEquals(text));
	}

	@Test
	public void levelsStandInRowsOfFourWithStarsLockedOnesRefuseHeartsComeBackAndBackLeaves() throws Exception {
		LevelSelectScreen screen = openLevels(true);
		Table table = field(screen, "levelTable");
		// Six items in rows of four: the cell at index 4 opens the second row (row 1, column 0).
		assertEquals(6, table.getChildren().size);
		assertEquals(1, table.getCells().get(4).getRow());
		assertEquals(0, table.getCells().get(4).getColumn());
		// A new player has only level 1 unlocked, and clicking the locked level 2 opens no info
		// dialog.
		assertTrue(item(screen, 0).isUnlock());
		assertFalse(item(screen, 1).isUnlock());
		click(item(screen, 1));
		assertNull(top(LevelInfoDialog.class));
		Label hearts = field(screen, "heartLabel");
		assertEquals("10/10", hearts.getText().toString());
		assertEquals("0", LevelSelectTest.<Label>field(screen, "coinLabel").getText().toString());

		// Eleven minutes after the last heart came back, two more come back.
		run(() -> {
			user().heart = 5;
			user().lastRecoverHeartTime = TimeUtils.millis() - 11 * 60000;
			return null;
		});
		// The wait checks the label as well as the user, so the screen must redraw the count and
		// not only the model.
		waitFor(() -> user().heart == 7 && hearts.textEquals("7/10"));

		click(GameHarness.stage(screen).getRoot().findActor("btn_back"));
		// Back pops the level select, and reopening it returns the same instance (assertSame),
		// refreshed instead of rebuilt.
		assertNull(top(LevelSelectScreen.class));
		// Two stars on level 1, given while away, unlock level 2 but not level 3.
		run(() -> level(1).star = 2);
		assertSame(screen, openLevels(false));
		assertEquals(2, item(screen, 0).getStarNum());
		assertTrue(item(screen, 1).isUnlock());
		assertFalse(item(screen, 2).isUnlock());
	}

	@Test
	public void levelInfoShowsTheTargetsAndMovesAndStartSpendsAHeartUnlessNoneIsLeft() throws Exception {
		LevelSelectScreen screen = openLevels(true);
		// With zero hearts the dialog offers "No hearts"; clicking it keeps the dialog and starts
		// no game.
		run(() -> user().heart = 0);
		click(item(screen, 0));
		LevelInfoDialog info = top(LevelInfoDialog.class);
		assertNull(label(info, "Start"));
		click(label(info, "No hearts"));
		assertSame(info, top(LevelInfoDialog.class));
		assertNull(top(GameScreen.class));
		click(field(info, "closeButton"));
		assertNull(top(LevelInfoDialog.class));

		run(() -> user().heart = 3);
		click(item(screen, 0));
		info = top(LevelInfoDialog.class);
		// Level 1 asks for 800 points in 20 moves.
		assertNotNull(label(info, "800"));
		assertNotNull(label(info, "Moves: 20"));
		click(label(info, "Start"));
		waitFor(() -> top(GameScreen.class) != null);
		GameScreen game = top(GameScreen.class);
		// Starting spends exactly one heart (3 to 2). The game holds the very LevelData from the
		// context, and both the dialog and the level select leave the stack.
		assertEquals(2, user().heart);
		assertSame(level(1), field(game, "level"));
		assertNull(top(LevelInfoDialog.class));
		assertNull(top(LevelSelectScreen.class));
	}
}
