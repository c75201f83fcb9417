/*
 * Runs the full game under GameHarness against a local server started as a class rule, and tests
 * each home or level select feature by clicking its button. press and clickAndWaitGone set the
 * pattern: click, then poll the screen stack until the wanted screen is on top with no loading
 * dialog, or until the closed screen has left. Widgets are found by name or by walking every
 * actor, and private fields are read by reflection. start(false) restarts on the data the previous
 * run left, which the settings test uses to check what lasts past a restart.
 */
package com.braveno.candycrush.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.braveno.app.App;
import com.braveno.app.ads.LocalAdService;
import com.braveno.app.i18n.Messages;
import com.braveno.app.screen.ManagedScreen;
import com.braveno.app.screen.StageScreen;
import com.braveno.app.service.SocialService;
import com.braveno.candycrush.GameHarness;
import com.braveno.candycrush.api.LevelData;
import com.braveno.candycrush.api.User;
import com.braveno.candycrush.logic.GameContext;
import com.braveno.candycrush.logic.PropRegistry;
import com.braveno.candycrush.logic.PropRegistry.PropDef;
import com.braveno.candycrush.widget.Slider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/** The home and level select screens' jobs, each from its button as a player presses it. */
public class HomeJobsTest {

	@ClassRule
	public static final ExternalResource server = GameHarness.server();
	User user;

	@After
	public void stop() throws Exception {
		GameHarness.stop();
	}

	/** Starts the game afresh, or again on the data an earlier run left, and waits for its player. */
	void start(boolean afresh) throws Exception {
		if (afresh)
			GameHarness.start(GameHarness.url);
		else
			GameHarness.restart(GameHarness.url);
		// A player gets an objectId only when the server answered (HomeServerTest shows it null
		// with the server down), so this waits for that round trip.
		GameHarness.waitFor(() -> (user = GameContext.getInstance().user) != null && user.objectId != null);
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, not at inherited fields.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static <T extends Actor> T find(StageScreen screen, String name) throws Exception {
		return GameHarness.stage(screen).getRoot().findActor(name);
	}

	static List<Actor> actors(StageScreen screen) throws Exception {
		List<Actor> all = new ArrayList<>();
		// Collects every descendant, depth first, so labels nested inside tables are found.
		collect(GameHarness.stage(screen).getRoot(), all);
		return all;
	}

	static void collect(Group group, List<Actor> all) {
		for (Actor a : group.getChildren()) {
			all.add(a);
			if (a instanceof Group)
				collect((Group) a, all);
		}
	}

	static boolean shows(StageScreen screen, String text) throws Exception {
		return GameHarness.run(() -> actors(screen).stream().anyMatch(a -> a instanceof Label && ((Label) a).getText().toString().equals(text)));
	}

	/** Clicks the named actor of the topmost screen of type and waits until the screen it opens is on top. */
	static <T extends StageScreen> T press(Class<? extends StageScreen> on, String name, Class<T> opens) throws Exception {
		GameHarness.click(find(GameHarness.top(on), name));
		// Also waits until no LoadingDialog is on the stack, so the opened screen has finished
		// loading.
		GameHarness.waitFor(() -> opens.isInstance(GameHarness.screens().peek()) && GameHarness.top(LoadingDialog.class) == null);
		return opens.cast(GameHarness.screens().peek());
	}

	static void clickAndWaitGone(ManagedScreen screen, Actor actor) throws Exception {
		GameHarness.click(actor);
		// Done once the screen is no longer anywhere in the screen stack.
		GameHarness.waitFor(() -> !GameHarness.screens().contains(screen, true));
	}

	@Test
	public void theShopListsEachPropSellsForCoinsAndGivesTheFreeOneOnceADay() throws Exception {
		start(true);
		ShopDialog shop = press(HomeScreen.class, "btn_gift", ShopDialog.class);
		// Indexed by each prop's position in the registry's key order, found through the PropDef
		// on the button's user object.
		Label[] buttons = new Label[PropRegistry.PROPS.size];
		String[] names = {"prop1", "prop2", "prop3", "prop4", "prop6"};
		for (Actor a : GameHarness.run(() -> actors(shop)))
			if (a.getUserObject() instanceof PropDef) {
				PropDef pd = (PropDef) a.getUserObject();
				int i = PropRegistry.PROPS.orderedKeys().indexOf(pd.region, false);
				buttons[i] = (Label) a;
				Group row = a.getParent();
				// Row child 1 is the prop's icon from the skin and child 2 is its name label.
				assertSame(App.skin.getRegion(pd.region), ((TextureRegionDrawable) ((Image) row.getChild(1)).getDrawable()).getRegion());
				assertEquals(Messages.get(names[i]), ((Label) row.getChild(2)).getText().toString());
			}
		Label gift = buttons[0], bomb = buttons[1];
		assertEquals(Messages.get("free"), gift.getText().toString());

		GameHarness.click(gift);
		assertTrue(shows(shop, Messages.get("free_gift_receive_succ")));
		assertEquals(Messages.get("received"), gift.getText().toString());
		assertSame(App.skin.get("btn_disable", Label.LabelStyle.class), gift.getStyle());
		GameHarness.click(gift);
		assertTrue(shows(shop, Messages.get("free_gift_received_already")));
		// The gift is one prop_bomb_s, given only once.
		assertEquals(1, user.bag.get("prop_bomb_s", 0));

		GameHarness.click(bomb);
		assertTrue(shows(shop, Messages.get("coin_not_enough")));
		assertEquals(0, user.bag.get("prop_bomb", 0));
		// 150 coins buy the bomb prop and leave 50, so it costs 100.
		user.coin = 150;
		GameHarness.click(bomb);
		assertTrue(shows(shop, Messages.get("buy_succ")));
		assertEquals(50, user.coin);
		assertEquals(1, user.bag.get("prop_bomb", 0));

		clickAndWaitGone(shop, (Actor) field(shop, "closeButton"));
		ShopDialog again = press(HomeScreen.class, "btn_gift", ShopDialog.class);
		// A newly opened shop still shows the gift as received.
		assertTrue(shows(again, Messages.get("received")));
		assertFalse(shows(again, Messages.get("free")));
	}

	@Test
	public void helpTurnsItsFivePagesInACircleAndCloses() throws Exception {
		start(true);
		HelpDialog help = press(HomeScreen.class, "btn_help", HelpDialog.class);
		WidgetGroup[] pages = (WidgetGroup[]) field(help, "pages");
		assertEquals(5, pages.length);
		// Five clicks from page 0 show pages 1, 2, 3, 4 and then 0 again; each check first waits
		// for the page animations to stop.
		for (int shown = 1; shown <= 5; shown++) {
			GameHarness.click((Actor) field(help, "nextButton"));
			GameHarness.waitFor(() -> {
				for (WidgetGroup page : pages)
					if (page.hasActions())
						return false;
				return true;
			});
			for (int i = 0; i < 5; i++)
				assertEquals(i == shown % 5, pages[i].isVisible());
		}
		clickAndWaitGone(help, (Actor) field(help, "closeButton"));
	}

	@Test
	public void settingsShowTheStoredSwitchesSaveOrDropThemAndLastPastARestart() throws Exception {
		start(true);
		boolean[] playing = {true};
		// The mock's play and stop flip a flag. It is registered under the background track's name
		// through AssetManager's private addAsset, so what a switch does to playback can be read.
		Music music = mock(Music.class);
		when(music.isPlaying()).thenAnswer(i -> playing[0]);
		doAnswer(i -> playing[0] = true).when(music).play();
		doAnswer(i -> playing[0] = false).when(music).stop();
		GameHarness.run(() -> {
			App.assets.unload("audio/game_bg.mp3");
			Method add = AssetManager.class.getDeclaredMethod("addAsset", String.class, Class.class, Object.class);
			add.setAccessible(true);
			add.invoke(App.assets, "audio/game_bg.mp3", Music.class, music);
			return null;
		});
		SettingsScreen settings = press(HomeScreen.class, "btn_settings", SettingsScreen.class);
		// Settings open over home, which stays in the stack.
		assertTrue(GameHarness.screens().contains(GameHarness.top(HomeScreen.class), true));
		Slider musicSwitch = find(settings, "slider_music");
		Slider soundSwitch = find(settings, "slider_sound");
		assertTrue(musicSwitch.isOn() && soundSwitch.isOn());
		GameHarness.click(musicSwitch);
		assertFalse(musicSwitch.isOn() || playing[0]);
		GameHarness.click(musicSwitch);
		assertTrue(musicSwitch.isOn() && playing[0]);
		GameHarness.click(musicSwitch);
		GameHarness.click(soundSwitch);
		assertFalse(musicSwitch.isOn() || soundSwitch.isOn());
		clickAndWaitGone(settings, find(settings, "btn_close"));
		// Closing without saving turns both switches back on and stores no music value.
		assertTrue(musicSwitch.isOn() && soundSwitch.isOn());
		assertNull(App.store.getString("music"));

		settings = press(HomeScreen.class, "btn_settings", SettingsScreen.class);
		GameHarness.click(musicSwitch);
		GameHarness.click(soundSwitch);
		clickAndWaitGone(settings, find(settings, "btn_save"));
		// Saving stores false for both and leaves the music stopped.
		assertFalse(App.store.getBoolean("music", true) || App.store.getBoolean("sound", true) || playing[0]);

		GameHarness.stop();
		start(false);
		settings = press(HomeScreen.class, "btn_settings", SettingsScreen.class);
		// After a restart on the same data both switches are still off, and a new PauseDialog
		// disables its music and sound buttons.
		assertFalse(((Slider) find(settings, "slider_music")).isOn() || ((Slider) find(settings, "slider_sound")).isOn());
		PauseDialog pause = GameHarness.run(() -> {
			PauseDialog p = new PauseDialog(null, null);
			p.register();
			return p;
		});
		assertTrue(((Button) field(pause, "musicButton")).isDisabled() && ((Button) field(pause, "soundButton")).isDisabled());
	}

	/** Presses the level select button and returns the confirm dialog's inner Dialog after checking its message. */
	static Object ask(String button, String message) throws Exception {
		ConfirmDialog confirm = press(LevelSelectScreen.class, button, ConfirmDialog.class);
		assertTrue(shows(confirm, Messages.get(message)));
		// The confirm screen wraps a Dialog whose buttons are its fields.
		return field(confirm, "dialog");
	}

	static void answer(Object dialog, String button) throws Exception {
		clickAndWaitGone(GameHarness.top(ConfirmDialog.class), (Actor) field(dialog, button));
	}

	@Test
	public void videosGiveTwoHeartsOrAHundredCoinsUnlessHeartsAreFullOrNoVideoIsReady() throws Exception {
		start(true);
		LevelSelectScreen levels = press(HomeScreen.class, "btn_play", LevelSelectScreen.class);
		Label hearts = find(levels, "lbl_heart");
		Label coins = find(levels, "lbl_coin");
		// A new player has a full 10 hearts, so only a close button is offered and the count
		// stays.
		answer(ask("btn_add_heart", "heart_full_when_adding"), "closeButton");
		assertEquals(10, user.heart);

		user.heart = 5;
		// One video adds 2 hearts, from 5 to 7, and the label shows 7/10; another video sets coins
		// to 100.
		answer(ask("btn_add_heart", "ask_add_heart_by_watch_video"), "okButton");
		assertEquals(7, user.heart);
		assertEquals("7/10", hearts.getText().toString());
		answer(ask("btn_add_coin", "ask_add_coin_by_watch_video"), "okButton");
		assertEquals(100, user.coin);
		assertEquals("100", coins.getText().toString());

		((LocalAdService) App.ads).videoReady = false;
		answer(ask("btn_add_heart", "reward_ad_not_load_when_add_heart"), "closeButton");
		answer(ask("btn_add_coin", "reward_ad_not_load_when_add_coin"), "closeButton");
		assertEquals(7, user.heart);
		assertEquals(100, user.coin);
	}

	@Test
	public void shareRateAndLeaderboardReachTheSocialService() throws Exception {
		start(true);
		// Replaced after start so the clicks reach the mock.
		App.sdk = mock(SocialService.class);
		for (String button : new String[] {"btn_share", "btn_rate", "btn_leaderboard"})
			GameHarness.click(find(GameHarness.top(HomeScreen.class), button));
		verify(App.sdk).share(Messages.get("name"), Messages.get("share_desc"));
		verify(App.sdk).rateApp();
		verify(App.sdk).showLeaderboard("leaderboard_stars");
	}

	@Test
	public void theBackKeyQuitsFromHomeAndTheQueuedRecordReachesTheServer() throws Exception {
		start(true);
		press(HomeScreen.class, "btn_play", LevelSelectScreen.class);
		LevelData one = GameContext.getInstance().levelDatas.getByLevel(1);
		GameHarness.run(() -> {
			// The first result creates the level's record on the server, which sets
			// recordObjectId.
			one.fireGameEnd(900, 1);
			return null;
		});
		GameHarness.waitFor(() -> one.recordObjectId != null);
		GameHarness.run(() -> {
			// A second, higher result for the same level must end up in that same record.
			one.fireGameEnd(2500, 3);
			return null;
		});
		press(LevelSelectScreen.class, "btn_back", HomeScreen.class);
		// Taken before quitting so the test can wait for the main loop thread to end.
		Thread loop = (Thread) field(Gdx.app, "mainLoopThread");
		assertTrue(GameHarness.run(() -> App.sceneStack.keyUp(Keys.BACK)));
		loop.join(10000);
		assertFalse(loop.isAlive());
		String records = "";
		// Polls the server's records up to 50 times, 100 ms apart, so an update that lands after
		// the loop has stopped is still seen.
		for (int i = 0; i < 50 && !records.contains("\"score\":2500"); i++, Thread.sleep(100))
			records = new String(new URL(GameHarness.url + "/Records").openStream().readAllBytes());
		assertTrue(records, records.contains("\"objectId\":\"" + one.recordObjectId + "\"") && records.contains("\"score\":2500"));
	}
}
