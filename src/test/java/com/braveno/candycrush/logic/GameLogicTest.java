/*
 * Drives GameLogic through numbered ShortList messages with no real screen. The nested Screen
 * records every list the logic sends and queues the reply a finished animation would give, and
 * drain feeds those replies back until none remain. Each test first calls start, which seeds the
 * random source, lets the random board settle, checks that the type-20 query answers 1, and then
 * lays known images with type-19 messages. Tests press or drag cells with types 4 and 5 and check
 * the recorded types and items. A crushed cell is packed as its index in the low byte and a prop
 * code in the high byte. The last tests check TaskList and LevelData on their own.
 */
package com.braveno.candycrush.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.braveno.candycrush.api.LevelData;

import org.junit.Before;
import org.junit.Test;

public class GameLogicTest {

	/** Answers the logic as GameScreen does once its animations end, and records what it sent. */
	static class Screen implements ShortListScorer {
		/**
		 * Replies waiting to be fed back to the logic, oldest first, because drain always removes
		 * index 0.
		 */
		final Array<ShortList> queue = new Array<ShortList>();
		/**
		 * Parallel records: sent.get(i) holds the items of the i-th list and types.get(i) holds
		 * its type, so first can look a type up.
		 */
		final Array<short[]> sent = new Array<short[]>();
		final Array<Integer> types = new Array<Integer>();
		/**
		 * The data objects of type-21 lists, in order; the combo test compares them with the
		 * expected names.
		 */
		final Array<Object> flashes = new Array<Object>();
		/**
		 * Board width, needed to turn a cell index into a column for the type-9 reply.
		 */
		int cols;

		@Override
		public int handle(ShortList list) {
			types.add((int) list.type);
			// Copies exactly size items and keeps the copy, because the list itself is handed to
			// free at the end.
			short[] items = new short[list.size];
			System.arraycopy(list.items, 0, items, 0, list.size);
			sent.add(items);
			if (list.type == 21)
				flashes.add(list.data);
			// A type-6 list is answered with type 7 and a type-10 list with type 11, each carrying
			// the same first two items.
			if (list.type == 6 || list.type == 10) {
				queue.add(ShortList.obtain((byte) (list.type == 6 ? 7 : 11)).add(items[0]).add(items[1]));
			} else if (list.type == 8) {
				// A type-8 list is answered with the distinct columns it touched: cells 0, 1 and 2
				// on a 4-wide board give columns 0, 1 and 2, while cells 1 and 5 both give column
				// 1, which is added once.
				ShortList cols = ShortList.obtain((byte) 9);
				for (short item : items)
					cols.addIfAbsent((short) ((item & 0xFF) % this.cols));
				queue.add(cols);
			} else if (list.type == 12) {
				queue.add(ShortList.obtain((byte) 13));
			}
			list.free();
			return 0;
		}

		void drain(GameLogic logic) {
			// Handling a reply can make the logic send more lists and so queue more replies, so
			// the loop runs until a whole cascade has been answered.
			while (queue.size > 0)
				logic.handle(queue.removeIndex(0));
		}

		/**
		 * Clears the records but not the queue, so pending replies are still fed by a later drain.
		 */
		void clear() {
			sent.clear();
			types.clear();
			flashes.clear();
		}

		short[] first(int type) {
			return sent.get(types.indexOf(type, false));
		}
	}

	Screen screen;
	GameLogic logic;
	LevelData level;

	@Before
	public void settleBoard() {
		// A board with no run: swapping (0,1) with (1,1) lines up three 1s in row 0.
		start(3, 4, null, 10, 1, 2, 1, 3, 3, 1, 3, 2, 2, 3, 2, 1);
	}

	/** Plays a rows x cols level (cells as in a level's data, null for all candies) until its random
	 * board is still, then lays the given images row by row. */
	private void start(int rows, int cols, String data, int moves, int... images) {
		// Gdx.app is set to a mock so calls on it need no running application; seed 7 makes the
		// settled random board the same on every run.
		Gdx.app = mock(Application.class);
		MathUtils.random.setSeed(7);
		level = new LevelData();
		level.rows = rows;
		level.cols = cols;
		level.data = data;
		level.movesLimit = moves;
		// One task with id 0 and goal 1000.
		level.tasks = new TaskList();
		level.tasks.add(new Task(0, 1000));
		screen = new Screen();
		screen.cols = cols;
		logic = new GameLogic(screen, level);
		// Type 1 starts the game, and drain answers every animation it sets off until nothing is
		// queued.
		logic.handle(ShortList.obtain((byte) 1));
		screen.drain(logic);
		assertEquals(1, logic.handle(ShortList.obtain((byte) 20)));
		for (int i = 0; i < images.length; i++)
			logic.handle(ShortList.obtain((byte) 19).add(i / cols).add(i % cols).add(images[i]));
		// The records from settling are dropped, so each test sees only what its own moves send.
		screen.clear();
	}

	/** A 5x5 board of 3s and 4s in a checker, with 1s on the given cells. */
	private void checker(int... ones) {
		int[] images = new int[25];
		for (int i = 0; i < 25; i++)
			images[i] = (i / 5 + i % 5) % 2 == 0 ? 3 : 4;
		for (int i : ones)
			images[i] = 1;
		start(5, 5, null, 10, images);
	}

	private void press(int from, int to) {
		// Type 4 names the pressed cell and type 5 the cell released on; replies stay queued so a
		// caller can feed them one at a time.
		logic.handle(ShortList.obtain((byte) 4).add(from));
		logic.handle(ShortList.obtain((byte) 5).add(to));
	}

	private void drag(int from, int to) {
		press(from, to);
		screen.drain(logic);
	}

	@Test
	public void swapThatLinesUpThreeClearsThemAndSpendsAMove() {
		drag(1, 5);
		int crush = screen.types.indexOf(8, false);
		assertTrue(crush >= 0);
		assertArrayEquals(new short[] {0, 1, 2}, sortedCells(screen.sent.get(crush)));
		// The message right after the crush is type 15, whose first item falls from the start's 10
		// to 9.
		assertEquals(15, (int) screen.types.get(crush + 1));
		assertEquals(9, screen.sent.get(crush + 1)[0]);
	}

	@Test
	public void swapThatLinesUpNothingGoesBackAndSpendsNone() {
		// Cells 8 and 9 hold 2 and 3 in row 2, and swapping them gives 3 2 2 1 with no run. So
		// type 6 is followed, after the type-7 reply, by type 10 naming the same cells, and the
		// board is still again.
		drag(8, 9);
		assertEquals(Array.with(6, 10), screen.types);
		assertArrayEquals(new short[] {8, 9}, screen.sent.get(1));
		assertEquals(1, logic.handle(ShortList.obtain((byte) 20)));

		// A release off the board swaps nothing.
		screen.clear();
		// -1 is off the board and 12 is past the last cell of a 3x4 board, so neither release
		// sends anything.
		drag(8, -1);
		drag(8, 12);
		assertEquals(0, screen.types.size);
	}

	@Test
	public void runsCountBothDirectionsThroughTheSwappedCellAndFourOrMoreLeaveAProp() {
		// The 1 at (1,2) is swapped down into (2,2); the other 1s lie in row 2 and column 2.
		int[][] cases = {{10, 11}, {17, 22}, {10, 11, 13}, {10, 11, 13, 14}, {10, 11, 17, 22},
			{10, 11, 13, 17, 22}, {10, 11, 13, 14, 17, 22}};
		// Prop code expected at cell 12: runs of three leave none, a row of four gives 7, a row of
		// five or a row and a column of three give 8, four plus three gives 9, and five plus three
		// gives 10.
		int[] props = {0, 0, 7, 8, 8, 9, 10};
		for (int c = 0; c < cases.length; c++) {
			int[] ones = java.util.Arrays.copyOf(cases[c], cases[c].length + 1);
			ones[cases[c].length] = 7;
			checker(ones);
			// Cell 12 becomes 2 because a 3 moved up to cell 7 would join the 3s at cells 6 and 8
			// and make a second run.
			logic.handle(ShortList.obtain((byte) 19).add(2).add(2).add(2));
			press(7, 12);
			// Only the first reply is fed, so the first type-8 list is the crush made by the swap
			// itself.
			logic.handle(screen.queue.removeIndex(0));
			short[] crush = screen.first(8);
			// The crush holds each listed 1 plus cell 12, and only cell 12's item carries the prop
			// code in its high byte.
			assertEquals(cases[c].length + 1, crush.length);
			for (short item : crush)
				assertEquals((item & 0xFF) == 12 ? props[c] : 0, item >> 8);
			assertEquals(props[c], logic.imageAt(12));
		}
	}

	@Test
	public void aSwappedPropClearsItsAreaAroundWhereItLands() {
		// prop code, cell it sits on, neighbour it is swapped with, cells cleared
		Object[][] cases = {
			{7, 12, 13, new int[] {7, 8, 9, 12, 13, 14, 17, 18, 19}},
			{7, 1, 0, new int[] {0, 1, 5, 6}},
			{8, 12, 13, new int[] {1, 2, 3, 4, 6, 7, 8, 9, 11, 12, 13, 14, 16, 17, 18, 19, 21, 22, 23, 24}},
			{9, 12, 13, new int[] {3, 8, 13, 18, 23}},
			{9, 12, 17, new int[] {15, 16, 17, 18, 19}},
			{10, 12, 13, new int[] {3, 8, 10, 11, 12, 13, 14, 18, 23}},
			{11, 12, 13, new int[] {13}},
			{12, 12, 13, new int[] {1, 3, 5, 7, 9, 11, 12, 13, 15, 17, 19, 21, 23}}};
		// Each case swaps one prop on the checker board. Code 7 clears the 3x3 around where it
		// lands, clipped at cell 0's corner, and code 8 clears the 5x5. Code 9 clears the column
		// for a sideways swap and the row for a vertical one, code 10 clears both, and code 11
		// clears only its own cell. Code 12 clears every cell holding the partner's image 4 after
		// the swap, plus its own cell.
		for (Object[] c : cases) {
			checker();
			int at = (Integer) c[1];
			logic.handle(ShortList.obtain((byte) 19).add(at / 5).add(at % 5).add((Integer) c[0]));
			drag(at, (Integer) c[2]);
			int[] want = (int[]) c[3];
			short[] cleared = sortedCells(screen.first(8));
			assertEquals(want.length, cleared.length);
			for (int i = 0; i < want.length; i++)
				assertEquals(want[i], cleared[i]);
			// Firing a prop spends a move, so 10 becomes 9.
			assertEquals(9, screen.first(15)[0]);
		}
	}

	@Test
	public void refillDropsEachColumnFromTheBottomPastHolesThenAddsNewCandies() {
		// Cell 3 is a hole (data 0, image 0), and the bottom row 2 2 2 is the board's only run.
		start(5, 3, "111011111111111", 10, 5, 3, 4, 0, 4, 3, 6, 3, 4, 5, 4, 3, 2, 2, 2);
		// Type 13 on this board sends the crush of the bottom row; feeding the type-9 reply then
		// sends the type-12 drop list.
		logic.handle(ShortList.obtain((byte) 13));
		logic.handle(screen.queue.removeIndex(0));
		short[] drop = screen.first(12);
		// Items come as source and target pairs, column by column from the bottom. In column 0, 9
		// falls to 12, 6 falls to 9, and 0 skips the hole at 3 to land on 6, then a new candy
		// fills 0. A new candy's source is checked only for its 0x100 bit, written -1 here.
		int[] want = {9, 12, 6, 9, 0, 6, -1, 0, 10, 13, 7, 10, 4, 7, 1, 4, -1, 1, 11, 14, 8, 11, 5, 8, 2, 5, -1, 2};
		assertEquals(want.length, drop.length);
		for (int i = 0; i < want.length; i++)
			assertEquals(want[i], want[i] < 0 ? (drop[i] & 0x100) == 0 ? 0 : -1 : drop[i]);
		// Cell 6 now holds the 5 from cell 0, the hole stays 0, and cells 9 and 12 hold the 6 and
		// 5 that fell.
		assertArrayEquals(new int[] {5, 0, 6, 5}, new int[] {logic.imageAt(6), logic.imageAt(3), logic.imageAt(9), logic.imageAt(12)});
	}

	@Test
	public void theLevelSettlesOnlyWhenMovesAreOutAndTheBoardIsStillAndBonusMovesGoOn() {
		// With 10 moves, one swap does not settle the level.
		drag(1, 5);
		assertFalse(screen.types.contains(18, false));
		start(3, 4, null, 1, 1, 2, 1, 3, 3, 1, 3, 2, 2, 3, 2, 1);
		// With a 1-move limit the count reaches 0 after the first reply, but type 18 waits until
		// the cascade is drained. It is then the last message, with first item 1.
		press(1, 5);
		logic.handle(screen.queue.removeIndex(0));
		assertEquals(0, screen.first(15)[0]);
		assertFalse(screen.types.contains(18, false));
		screen.drain(logic);
		assertEquals(screen.types.size - 1, screen.types.indexOf(18, false));
		assertEquals(1, screen.sent.peek()[0]);
		screen.clear();
		// Type 23 with 5 raises the count from 0 to 5 and leaves the board still, so play goes on.
		logic.handle(ShortList.obtain((byte) 23).add(5));
		assertEquals(5, screen.first(15)[0]);
		assertEquals(1, logic.handle(ShortList.obtain((byte) 20)));

		// The last move leaves no move: the reshuffled board (seed 2) starts clearing, and the level
		// settles once, after that cascade.
		start(3, 4, "111111111101", 1, 1, 2, 1, 3, 3, 1, 3, 2, 2, 3, 0, 1);
		MathUtils.random.setSeed(2);
		press(1, 5);
		// Replies are fed up to the refill's type-13 reply, and the board is rewritten to a layout
		// with no move before that reply is fed.
		while (screen.queue.first().type != 13)
			logic.handle(screen.queue.removeIndex(0));
		int[] noMove = {1, 2, 3, 4, 3, 4, 1, 2, 1, 2, 0, 4};
		for (int i = 0; i < noMove.length; i++)
			logic.handle(ShortList.obtain((byte) 19).add(i / 4).add(i % 4).add(noMove[i]));
		screen.clear();
		screen.drain(logic);
		// The reshuffle notice, type 22, comes before the wave it causes, and type 18 appears only
		// once, as the last message.
		assertTrue(screen.types.indexOf(8, false) > screen.types.indexOf(22, false));
		assertEquals(screen.types.size - 1, screen.types.indexOf(18, false));
		assertEquals(0, logic.handle(ShortList.obtain((byte) 20)));
	}

	@Test
	public void aStillBoardHintsItsFirstMoveOrAPropAndOneWithoutAMoveIsReshuffled() {
		// On the start board the hint is the pair of cells 1 and 5 that makes a run.
		logic.handle(ShortList.obtain((byte) 13));
		assertArrayEquals(new short[] {1, 5}, screen.first(14));
		// With prop code 7 on cell 11, the hint is that cell alone, with -1 as its partner.
		logic.handle(ShortList.obtain((byte) 19).add(2).add(3).add(7));
		screen.clear();
		logic.handle(ShortList.obtain((byte) 13));
		assertArrayEquals(new short[] {11, -1}, screen.first(14));

		start(3, 4, "111111111101", 10, 1, 2, 3, 4, 3, 4, 1, 2, 1, 2, 0, 4);
		logic.handle(ShortList.obtain((byte) 13));
		int notice = screen.types.indexOf(22, false);
		assertTrue(notice >= 0);
		// The notice is followed by one list per cell, and each list's first item has type 0 for
		// the hole at 10 and 1 for every other cell.
		for (int i = 0; i < 12; i++)
			assertEquals(i == 10 ? 0 : 1, GameLogic.typeOf(screen.sent.get(notice + 1 + i)[0]));
		screen.drain(logic);
		assertEquals(1, logic.handle(ShortList.obtain((byte) 20)));
	}

	@Test
	public void threeOrMoreWavesFlashACombo() {
		String[] names = {"combo_good", "combo_cool", "combo_great", "combo_excellent", "combo_perfect"};
		boolean combo = false;
		for (int seed = 0; seed < 30; seed++) {
			settleBoard();
			// New candies are drawn only from images 1 and 2, and each seed gives a different
			// refill.
			level.images = "12";
			MathUtils.random.setSeed(seed);
			drag(1, 5);
			int waves = 0;
			for (int type : screen.types)
				if (type == 8) waves++;
			// Three waves flash combo_good and four flash combo_cool, up to combo_perfect for
			// seven or more; fewer than three flash nothing.
			assertEquals(waves > 2 ? Array.with(names[Math.min(waves, 7) - 3]) : new Array<Object>(), screen.flashes);
			combo |= waves > 2;
		}
		assertTrue(combo);
	}

	@Test
	public void taskProgressIsCappedAtTheGoalAndCountsOnlyItsOwnTask() {
		TaskList tasks = new TaskList();
		tasks.add(new Task(0, 100));
		tasks.add(new Task(3, 2));
		// Task 3 has goal 2, so 5 is capped at 2; id 4 has no task, and isDone(4) stays false.
		tasks.addProgress(3, 5);
		tasks.addProgress(4, 1);
		tasks.addProgress(0, 40);
		assertEquals(2, tasks.find(3).progress);
		assertTrue(tasks.isDone(3));
		assertFalse(tasks.isDone(4) || tasks.allDone());
		// 40 + 80 is capped at task 0's goal of 100, and then every task is done.
		tasks.addProgress(0, 80);
		assertEquals(100, tasks.find(0).progress);
		assertTrue(tasks.allDone());
	}

	@Test
	public void levelDataReadsItsTasksAndCellsFromTheLevelFile() {
		LevelData data = new LevelData(new JsonReader().parse(
			"{\"level\":2,\"rows\":2,\"cols\":2,\"task\":\"0=1000,1=15\",\"images\":\"35\",\"data\":\"0120\",\"movesLimit\":22}"));
		assertEquals(2, data.tasks.size());
		assertEquals(1000, data.tasks.find(0).goal);
		assertEquals(15, data.tasks.find(1).goal);
		assertArrayEquals(new int[] {0, 1, 2, 0}, new int[] {data.getCandyState(0), data.getCandyState(1), data.getCandyState(2), data.getCandyState(3)});
		// star1Score is not in the JSON and comes out as 240.
		assertEquals(240, data.star1Score);
		for (int i = 0; i < 20; i++) {
			int image = data.getCandyImageRandomly();
			assertTrue(image == 3 || image == 5);
		}
		// With no data, every cell reads state 1.
		data.data = null;
		assertEquals(1, data.getCandyState(3));
	}

	private static short[] sortedCells(short[] items) {
		short[] cells = new short[items.length];
		// Keeps only the low byte, the cell index, and drops any prop code, then sorts so the
		// order of the crush does not matter.
		for (int i = 0; i < items.length; i++)
			cells[i] = (short) (items[i] & 0xFF);
		java.util.Arrays.sort(cells);
		return cells;
	}
}
