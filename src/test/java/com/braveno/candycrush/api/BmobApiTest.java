/*
 * Tests BmobApi's user, level and record calls against BmobServer, started on a free local port
 * with the shipped levels. Gdx is built by hand: a mocked application that only queues posted
 * runnables, headless files redirected under target/, headless net with one thread, and a device
 * info whose id each test sets. Each test begins as a new install, with an empty local database
 * and a cleared GameContext.
 */
package com.braveno.candycrush.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessNet;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.utils.Array;
import com.braveno.app.App;
import com.braveno.app.service.DeviceInfo;
import com.braveno.candycrush.logic.GameContext;
import com.braveno.candycrush.storage.LocalDatabase;
import com.braveno.candycrush.util.CommonUtils;
import com.braveno.stubs.BmobServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BmobApiTest {

	static final String LEVELS = "stubs/levels.json";
	/**
	 * Port the server got in startServer, used by settle() and to restart the server on the same
	 * address.
	 */
	static int port;
	/**
	 * Device id the platform reports. When it is null, BmobApi makes an id of its own, 32
	 * characters long in the first test.
	 */
	static String deviceId;
	/** What the code hands to the render thread with postRunnable, run by the test as its next frame. */
	static final List<Runnable> posted = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server choose a free port, which start returns.
		port = BmobServer.start(0, LEVELS);
		System.setProperty("bmob.url", "http://127.0.0.1:" + port + "/1/classes");
		Gdx.app = mock(Application.class);
		when(Gdx.app.getType()).thenReturn(Application.ApplicationType.HeadlessDesktop);
		// Posted runnables are only queued here; they run when a test runs them itself.
		doAnswer(i -> posted.add(i.getArgument(0))).when(Gdx.app).postRunnable(any());
		// LocalDatabase keeps its file in external storage, which is user.home headless: use target/.
		HeadlessFiles files = spy(new HeadlessFiles());
		doAnswer(i -> files.local("target/bmob-test/" + i.getArgument(0))).when(files).external(anyString());
		Gdx.files = files;
		// One net thread runs the requests in order, so settle() can wait for the earlier ones.
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.maxNetThreads = 1;
		Gdx.net = new HeadlessNet(config);
		// Only the device id varies between tests, so each test chooses which player the server
		// sees.
		App.platform = new DeviceInfo() {
			public String getDeviceId() {
				return deviceId;
			}

			public float getVolume() {
				return 1;
			}

			public float getMaxVolume() {
				return 1;
			}
		};
	}

	@AfterClass
	public static void stopServer() throws Exception {
		BmobServer.stop();
	}

	@Before
	public void newInstall() throws InterruptedException {
		// settle() comes first so that replies to the previous test's requests land before its
		// database file is deleted.
		settle();
		Gdx.files.external("com.braveno.candycrush/data.db").delete();
		// A fresh LocalDatabase over the deleted file, together with a disposed GameContext, makes
		// the next calls behave as on a first start.
		App.store = new LocalDatabase(true);
		GameContext.getInstance().dispose();
	}

	/** Starts call with a callback and waits for what it is handed. */
	static <T> T get(Consumer<Callback<T>> call) throws InterruptedException {
		Object[] result = new Object[1];
		CountDownLatch done = new CountDownLatch(1);
		// The callback may run on the net thread. The latch both waits for it and makes result[0]
		// visible to the test thread, and a missing answer fails after 10 seconds rather than
		// hanging.
		call.accept(data -> {
			result[0] = data;
			done.countDown();
		});
		assertTrue("answered in time", done.await(10, TimeUnit.SECONDS));
		@SuppressWarnings("unchecked")
		T data = (T) result[0];
		return data;
	}

	/** Waits until the net thread has finished every request sent before. */
	static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// Any reply counts, even a failure. With one net thread, this request runs only after
		// every earlier one has finished.
		Gdx.net.sendHttpRequest(new HttpRequestBuilder().newRequest().method("GET").url("http://127.0.0.1:" + port + "/").build(),
			new HttpResponseListener() {
				public void handleHttpResponse(HttpResponse response) {
					done.countDown();
				}

				public void failed(Throwable t) {
					done.countDown();
				}

				public void cancelled() {
				}
			});
		// The wait is bounded and its result ignored, so an unresponsive server only delays the
		// test.
		done.await(10, TimeUnit.SECONDS);
	}

	/** The player's record of level as the server holds it, read through syncRecords. */
	static LevelData record(String uid, int level) throws InterruptedException {
		// A probe with one level asks syncRecords for that level's record; the server's values are
		// written into the probe's LevelData, which is returned.
		LevelDatas probe = new LevelDatas();
		probe.levels = Array.with(new LevelData());
		probe.levels.get(0).level = level;
		get((Callback<Void> cb) -> BmobApi.syncRecords(uid, probe, cb));
		return probe.levels.get(0);
	}

	@Test
	public void firstStartCreatesTheUserAndLaterStartsFindIt() throws Exception {
		// With no platform id, BmobApi makes a 32-character id and creates a user named after it
		// with 10 hearts.
		deviceId = null;
		User made = get(BmobApi::getUser);
		String id = BmobApi.getDeviceId();
		assertEquals(32, id.length());
		assertEquals(id, made.username);
		assertEquals(10, made.heart);
		assertNotNull(made.objectId);

		// A new database over the same file still holds the id and the user. cached[0] is read
		// right after the call, which shows that getUser answered from the cache at once.
		App.store = new LocalDatabase(true);
		assertEquals(id, BmobApi.getDeviceId());
		User[] cached = new User[1];
		BmobApi.getUser(user -> cached[0] = user);
		assertEquals(made.objectId, cached[0].objectId);

		// After local data is wiped, reporting the same id from the platform finds the existing
		// server user instead of creating another.
		newInstall();
		deviceId = id;
		assertEquals(made.objectId, get(BmobApi::getUser).objectId);
	}

	@Test
	public void levelsComeOnceADayKeepingStarsAndTakeThePlayersRecords() throws Exception {
		LevelDatas first = get(BmobApi::fetchLevels);
		settle();
		// The server holds six levels; level 5 is 81 cells, and cell 4 * 9 + 2 = 38 has candy
		// state 2.
		assertEquals(6, first.levels.size);
		LevelData five = first.getByLevel(5);
		assertEquals(81, five.rows * five.cols);
		assertEquals(4, five.tasks.get(1).taskId);
		assertEquals(0, five.getCandyState(0));
		assertEquals(2, five.getCandyState(4 * 9 + 2));
		// Star and score are set locally on level 1 to check that they survive a refetch.
		first.getByLevel(1).star = 2;
		first.getByLevel(1).score = 1700;

		// On the same day the very same object comes back.
		assertSame(first, get(BmobApi::fetchLevels));
		// A cache from an earlier day is fetched again, keeping stars and scores.
		first.lastSyncDay--;
		LevelDatas second = get(BmobApi::fetchLevels);
		settle();
		assertNotSame(first, second);
		assertEquals(2, second.getByLevel(1).star);
		assertEquals(1700, second.getByLevel(1).score);
		// The refetch stamps today as its sync day, so the next call is answered from the cache
		// again.
		assertEquals(CommonUtils.currentDay(), second.lastSyncDay);
		assertSame(second, get(BmobApi::fetchLevels));

		LevelData won = new LevelData();
		won.level = 3;
		won.star = 5;
		won.score = 2500;
		GameContext.getInstance().levelDatas = second;
		// Saves a record for p2 with star 5 and score 2500. After the sync, level 3 has the
		// record's object id, star 3 and score 2500.
		BmobApi.saveRecord("p2", won, false);
		settle();
		get((Callback<Void> cb) -> BmobApi.syncRecords("p2", second, cb));
		assertEquals(won.recordObjectId, second.getByLevel(3).recordObjectId);
		assertEquals(3, second.getByLevel(3).star);
		assertEquals(2500, second.getByLevel(3).score);
	}

	@Test
	public void recordsAndUserGoUpAtMostOnceInFiveMinutesUnlessForced() throws Exception {
		// Each test uses its own id, because the server and its records last for the whole class.
		deviceId = "player-3";
		GameContext game = GameContext.getInstance();
		game.user = get(BmobApi::getUser);
		game.levelDatas = get(BmobApi::fetchLevels);
		settle();
		LevelData one = game.levelDatas.getByLevel(1);
		// Ending level 1 with 900 points and 1 star saves a record right away, which gives it an
		// object id.
		one.fireGameEnd(900, 1);
		settle();
		assertNotNull(one.recordObjectId);
		assertEquals(900, record(game.user.objectId, 1).score);

		// The forced sync opens the five-minute window. The unforced one right after sends
		// nothing, so the server still has 900 points and 10 hearts.
		BmobApi.syncPending(true);
		one.fireGameEnd(2500, 3);
		game.user.decHeart(2);
		BmobApi.syncPending(false);
		settle();
		assertEquals(900, record(game.user.objectId, 1).score);
		assertEquals(10, get((Callback<User> cb) -> BmobApi.fetchUser(cb, false)).heart);

		// Forcing sends both pending changes: score 2500, star 3, and hearts 10 - 2 = 8.
		BmobApi.syncPending(true);
		settle();
		assertEquals(2500, record(game.user.objectId, 1).score);
		assertEquals(3, record(game.user.objectId, 1).star);
		assertEquals(8, get((Callback<User> cb) -> BmobApi.fetchUser(cb, false)).heart);

		// What a sync sends while the network fails goes up with the next one.
		Net net = Gdx.net;
		// While the mock is in place, every request fails at once with an IOException.
		Gdx.net = mock(Net.class);
		doAnswer(i -> {
			HttpResponseListener listener = i.getArgument(1);
			if (listener != null)
				listener.failed(new IOException("offline"));
			return null;
		}).when(Gdx.net).sendHttpRequest(any(), any());
		one.fireGameEnd(3000, 3);
		game.user.decHeart(1);
		BmobApi.syncPending(true);
		// The working net is put back before the queued runnables run, as they would on the next
		// frame.
		Gdx.net = net;
		posted.forEach(Runnable::run);
		posted.clear();
		// The next forced sync sends what failed before: score 3000, and hearts 8 - 1 = 7.
		BmobApi.syncPending(true);
		settle();
		assertEquals(3000, record(game.user.objectId, 1).score);
		assertEquals(7, get((Callback<User> cb) -> BmobApi.fetchUser(cb, false)).heart);
	}

	@Test
	public void anErrorAnswerOrNoServerGivesNoUser() throws Exception {
		// A device id containing a quote gets an error answer from the server, and fetchUser hands
		// over null.
		deviceId = "a\"quote";
		assertNull(get((Callback<User> cb) -> BmobApi.fetchUser(cb, false)));
		// With the server stopped, fetchUser and fetchLevels also hand over null.
		BmobServer.stop();
		try {
			deviceId = "player-4";
			assertNull(get((Callback<User> cb) -> BmobApi.fetchUser(cb, false)));
			assertNull(get(BmobApi::fetchLevels));
			// getUser still hands over the user it cached, which the server never saw.
			User offline = get(BmobApi::getUser);
			assertNull(offline.objectId);
			offline.addCoin(50);
		} finally {
			// The server restarts on the same port, which the bmob.url property still names.
			BmobServer.start(port, LEVELS);
		}
		// The next start creates that user, coins and all.
		User created = get(BmobApi::getUser);
		assertNotNull(created.objectId);
		assertEquals(50, get((Callback<User> cb) -> BmobApi.fetchUser(cb, false)).coin);
	}
}
