/*
 * Plays level 2 from the levels file through a real GameScreen run by GameHarness. Touches are fed
 * to the scene stack, and the screen's private state is read by reflection. open builds the screen
 * on the harness thread with a fixed seed. waitStill then polls until the screen's controller
 * answers the type-20 query with 1 and the stage root has no actions, so every check sees a
 * settled board. A cell index is a position in the candy table's cells, and widget and candy read
 * what that cell shows.
 */
package com.braveno.candycrush.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.utils.JsonReader;
import com.braveno.app.App;
import com.braveno.app.i18n.Messages;
import com.braveno.candycrush.GameHarness;
import com.braveno.candycrush.api.LevelData;
import com.braveno.candycrush.api.User;
import com.braveno.candycrush.logic.GameContext;
import com.braveno.candycrush.logic.ShortList;
import com.braveno.candycrush.logic.ShortListScorer;
import com.braveno.candycrush.widget.CandyWidget;
import com.braveno.candycrush.widget.LevelTargetWidget;
import com.braveno.candycrush.widget.PropWidget;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/** The board of level 2 (holes, a candy target) played through the game screen's own listeners. */
public class GameScreenTest {

	GameScreen game;
	LevelData level;
	Table candies;

	@After
	public void stop() throws Exception {
		GameHarness.stop();
	}

	static Object get(Object owner, String name) throws Exception {
		// Reads a field declared on GameScreen itself, whatever its access.
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	void open(String bag) throws Exception {
		// Started with no server address.
		GameHarness.start(null);
		GameHarness.waitFor(() -> GameContext.getInstance().user != null);
		level = new LevelData(new JsonReader().parse(Gdx.files.local("stubs/levels.json")).get(1));
		// Star thresholds are lowered to 20 and 60 so that one move can pass the second star.
		level.star1Score = 20;
		level.star2Score = 60;
		User user = GameContext.getInstance().user;
		if (bag != null)
			user.bag.put(bag, 3);
		game = GameHarness.run(() -> {
			// Seeding inside the harness run fixes the random board of the screen built there.
			MathUtils.random.setSeed(5);
			GameScreen g = new GameScreen(level);
			g.register();
			// A new stage sizes the shared viewport to the headless 0x0 screen.
			App.sceneStack.resize(1080, 1920);
			return g;
		});
		candies = (Table) get(game, "candyTable");
		waitStill();
	}

	void waitStill() throws Exception {
		// Still only when the controller answers 1 and no root action is running, so both the
		// logic and the animations have finished.
		GameHarness.waitFor(() -> ((ShortListScorer) get(game, "controller")).handle(ShortList.obtain((byte) 20)) == 1
			&& GameHarness.stage(game).getRoot().getActions().size == 0);
	}

	CandyWidget widget(int index) {
		return (CandyWidget) candies.getCells().get(index).getActor();
	}

	String candy(int index) {
		CandyWidget w = widget(index);
		// Name of the drawable on the cell's candy, or null for an empty cell or one with no
		// candy.
		return w == null || w.getCandy() == null ? null : ((BaseDrawable) w.getCandy().getDrawable()).getName();
	}

	/** A neighbour of the cell that holds a candy other than the cell's own. */
	int neighbour(int at) {
		int cols = level.cols, to = -1;
		// Up and down are filtered by the range check. Left and right become -1 at the board's
		// edges so a row end does not wrap into the next row. The last match wins in the order up,
		// down, left, right, and -1 means no neighbour qualified.
		for (int n : new int[] {at - cols, at + cols, at % cols > 0 ? at - 1 : -1, at % cols < cols - 1 ? at + 1 : -1})
			if (n >= 0 && n < candies.getCells().size && candy(n) != null && !candy(n).equals(candy(at)))
				to = n;
		return to;
	}

	/** Presses the centre of one actor and lets go on the centre of another, through the scene stack. */
	static void drag(Actor from, Actor to) throws Exception {
		GameHarness.run(() -> {
			// Each centre goes from actor to stage to screen coordinates, which is what the scene
			// stack's touch methods take.
			Vector2 a = from.getStage().stageToScreenCoordinates(from.localToStageCoordinates(new Vector2(from.getWidth() / 2, from.getHeight() / 2)));
			Vector2 b = to.getStage().stageToScreenCoordinates(to.localToStageCoordinates(new Vector2(to.getWidth() / 2, to.getHeight() / 2)));
			App.sceneStack.touchDown((int) a.x, (int) a.y, 0, 0);
			App.sceneStack.touchDragged((int) b.x, (int) b.y, 0);
			App.sceneStack.touchUp((int) b.x, (int) b.y, 0, 0);
			return null;
		});
	}

	int score() throws Exception {
		return GameHarness.run(() -> (Integer) get(game, "score"));
	}

	String moves() throws Exception {
		return GameHarness.run(() -> ((Label) get(game, "moveLabel")).getText().toString());
	}

	@Test
	public void aDraggedMoveClearsRefillsTheBoardAndMovesTheCountersThenAnIdleHintPulses() throws Exception {
		open(null);
		assertEquals("22", moves());
		int before = score();
		// Cloned so the pair used below cannot change under the test.
		short[] hint = GameHarness.run(() -> ((short[]) get(game, "hints")).clone());
		// A hint without a partner is a prop, which fires with any neighbour.
		drag(widget(hint[0]), widget(hint[1] >= 0 ? hint[1] : neighbour(hint[0])));
		waitStill();
		assertEquals("21", moves());
		int score = score();
		// At least 60 points also passes the lowered second star, which the star2Image drawable
		// named "star" confirms below.
		assertTrue(score >= before + 60);
		GameHarness.run(() -> {
			for (int i = 0; i < candies.getCells().size; i++)
				assertEquals(level.getCandyState(i) == 0, candy(i) == null);
			assertEquals(score, level.tasks.find(0).progress);
			Field value = get(game, "progressBar").getClass().getDeclaredField("value");
			value.setAccessible(true);
			// The bar's private value is the score capped at star3Score.
			assertEquals(Math.min(score, level.star3Score), value.get(get(game, "progressBar")));
			assertEquals("star", ((BaseDrawable) ((com.badlogic.gdx.scenes.scene2d.ui.Image) get(game, "star2Image")).getDrawable()).getName());
			LevelTargetWidget target = (LevelTargetWidget) ((Table) get(game, "targetTable")).getChildren().first();
			// The widget is laid out before its second child, the count label, is read.
			target.validate();
			assertEquals(level.tasks.find(1).progress + "/15", ((Label) target.getChildren().get(1)).getText().toString());
			return null;
		});
		short[] next = GameHarness.run(() -> ((short[]) get(game, "hints")).clone());
		Field idle = GameScreen.class.getDeclaredField("lastHintTime");
		idle.setAccessible(true);
		GameHarness.run(() -> {
			widget(next[0]).getCandy().clearActions();
			// Setting lastHintTime to 0 makes the idle time look long, so the screen should
			// animate the next hint's candy. Its actions were cleared first, so any action seen
			// afterwards is new.
			idle.set(game, 0L);
			return null;
		});
		GameHarness.waitFor(() -> widget(next[0]).getCandy().hasActions());
	}

	@Test
	public void aBagPropFliesOntoACandyAtMostTwicePerLevelAndFiresItsAreaWhenSwapped() throws Exception {
		open("prop_bomb_s");
		PropWidget button = GameHarness.stage(game).getRoot().findActor("prop_bomb_s");
		assertEquals(3, button.getCount());
		int size = candies.getCells().size;
		// Cells that already showed the prop are marked, so only the newly landed one is detected.
		boolean[] hadProp = new boolean[size];
		for (int i = 0; i < size; i++)
			hadProp[i] = "prop_bomb_s".equals(candy(i));
		GameHarness.click(button);
		// A swap while the prop flies is not taken, so the prop lands on a still board.
		short[] hint = GameHarness.run(() -> ((short[]) get(game, "hints")).clone());
		drag(widget(hint[0]), widget(hint[1] >= 0 ? hint[1] : neighbour(hint[0])));
		// A one-element array so the lambda can set it.
		int[] landed = {-1};
		GameHarness.waitFor(() -> {
			for (int i = 0; i < size; i++)
				if (!hadProp[i] && "prop_bomb_s".equals(candy(i)))
					landed[0] = i;
			return landed[0] >= 0;
		});
		// The ignored swap spent no move, and using the prop took one from both the button and the
		// bag.
		assertEquals("22", moves());
		assertEquals(2, button.getCount());
		assertEquals(2, GameContext.getInstance().user.bag.get("prop_bomb_s", 0));

		int score = score();
		drag(widget(landed[0]), widget(neighbour(landed[0])));
		waitStill();
		assertEquals("21", moves());
		// Firing the landed prop spends a move and scores at least 60.
		assertTrue(score() >= score + 60);

		// Actor count before the click, so the wait below ends when the flying prop is removed.
		int actors = GameHarness.stage(game).getActors().size;
		GameHarness.click(button);
		// The flying prop starts over its button: the next click waits for it to land.
		GameHarness.waitFor(() -> GameHarness.stage(game).getActors().size == actors);
		GameHarness.click(button);
		// The third use is refused: both counts stay at 1, and a label with the prop_use_limit
		// message is added to the stage.
		assertEquals(1, button.getCount());
		assertEquals(1, GameContext.getInstance().user.bag.get("prop_bomb_s", 0));
		Actor notice = GameHarness.run(() -> {
			for (Actor actor : GameHarness.stage(game).getActors())
				if (actor instanceof Label && Messages.get("prop_use_limit").equals(((Label) actor).getText().toString()))
					return actor;
			return null;
		});
		assertNotNull(notice);
	}
}
