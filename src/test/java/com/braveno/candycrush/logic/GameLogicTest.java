package com.braveno.candycrush.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.braveno.candycrush.api.LevelData;

import org.junit.Before;
import org.junit.Test;

public class GameLogicTest {

	/** Answers the logic as GameScreen does once its animations end, and records what it sent. */
	static class Screen implements ShortListScorer {
		final Array<ShortList> queue = new Array<ShortList>();
		final Array<short[]> sent = new Array<short[]>();
		final Array<Integer> types = new Array<Integer>();

		@Override
		public int handle(ShortList list) {
			types.add((int) list.type);
			short[] items = new short[list.size];
			System.arraycopy(list.items, 0, items, 0, list.size);
			sent.add(items);
			if (list.type == 6 || list.type == 10) {
				queue.add(ShortList.obtain((byte) (list.type == 6 ? 7 : 11)).add(items[0]).add(items[1]));
			} else if (list.type == 8) {
				ShortList cols = ShortList.obtain((byte) 9);
				for (short item : items)
					cols.addIfAbsent((short) ((item & 0xFF) % 4));
				queue.add(cols);
			} else if (list.type == 12) {
				queue.add(ShortList.obtain((byte) 13));
			}
			list.free();
			return 0;
		}

		void drain(GameLogic logic) {
			while (queue.size > 0)
				logic.handle(queue.removeIndex(0));
		}

		void clear() {
			sent.clear();
			types.clear();
		}
	}

	Screen screen;
	GameLogic logic;

	@Before
	public void settleBoard() {
		Gdx.app = mock(Application.class);
		MathUtils.random.setSeed(7);
		LevelData level = new LevelData();
		level.rows = 3;
		level.cols = 4;
		level.movesLimit = 10;
		level.tasks = new TaskList();
		level.tasks.add(new Task(0, 1000));
		screen = new Screen();
		logic = new GameLogic(screen, level);
		logic.handle(ShortList.obtain((byte) 1));
		screen.drain(logic);
		assertEquals(1, logic.handle(ShortList.obtain((byte) 20)));
		// A board with no run: swapping (0,1) with (1,1) lines up three 1s in row 0.
		int[] images = {1, 2, 1, 3, 3, 1, 3, 2, 2, 3, 2, 1};
		for (int i = 0; i < images.length; i++)
			logic.handle(ShortList.obtain((byte) 19).add(i / 4).add(i % 4).add(images[i]));
		screen.clear();
	}

	private void drag(int from, int to) {
		logic.handle(ShortList.obtain((byte) 4).add(from));
		logic.handle(ShortList.obtain((byte) 5).add(to));
		screen.drain(logic);
	}

	@Test
	public void swapThatLinesUpThreeClearsThemAndSpendsAMove() {
		drag(1, 5);
		int crush = screen.types.indexOf(8, false);
		assertTrue(crush >= 0);
		assertArrayEquals(new short[] {0, 1, 2}, sortedCells(screen.sent.get(crush)));
		assertEquals(15, (int) screen.types.get(crush + 1));
		assertEquals(9, screen.sent.get(crush + 1)[0]);
	}

	@Test
	public void swapThatLinesUpNothingGoesBackAndSpendsNone() {
		drag(8, 9);
		assertEquals(Array.with(6, 10), screen.types);
		assertArrayEquals(new short[] {8, 9}, screen.sent.get(1));
		assertEquals(1, logic.handle(ShortList.obtain((byte) 20)));
	}

	private static short[] sortedCells(short[] items) {
		short[] cells = new short[items.length];
		for (int i = 0; i < items.length; i++)
			cells[i] = (short) (items[i] & 0xFF);
		java.util.Arrays.sort(cells);
		return cells;
	}
}
