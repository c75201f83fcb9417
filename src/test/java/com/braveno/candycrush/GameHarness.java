package com.braveno.candycrush;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.braveno.app.App;
import com.braveno.app.ads.LocalAdService;
import com.braveno.app.platform.desktop.DesktopDeviceInfo;
import com.braveno.app.platform.desktop.LogSocialService;
import com.braveno.app.screen.ManagedScreen;
import com.braveno.app.screen.SceneStack;
import com.braveno.app.screen.StageScreen;
import com.braveno.stubs.BmobServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs the whole game on the headless backend with a mocked GL, as the desktop launcher starts it. */
public class GameHarness {

	static HeadlessApplication app;
	/** The address of the server stand-in that server() runs. */
	public static String url;
	static volatile Throwable failure;

	/** Starts CandyGame with no cached data, the server at url (or none), and waits for the home screen. */
	public static void start(String url) throws Exception {
		deleteDir(new File(System.getProperty("user.home"), "com.braveno.candycrush"));
		deleteDir(new File(System.getProperty("user.home"), ".prefs"));
		restart(url);
	}

	/** Starts CandyGame again on the data that an earlier run left. */
	public static void restart(String url) throws Exception {
		System.setProperty("bmob.url", url == null ? "http://127.0.0.1:9/1/classes" : url);
		Gdx.gl = Gdx.gl20 = mockGl();
		App.platform = new DesktopDeviceInfo();
		App.sdk = new LogSocialService();
		App.ads = new LocalAdService();
		failure = null;
		app = new HeadlessApplication(new CandyGame() {
			@Override
			public void create() {
				try {
					super.create();
				} catch (Throwable t) {
					failure = t;
				}
			}

			@Override
			public void render() {
				try {
					super.render();
				} catch (Throwable t) {
					failure = t;
				}
			}
		});
		waitFor(() -> App.assets != null && App.assets.isLoaded("_ui_home.tmx"));
		run(() -> {
			App.sceneStack.resize(1080, 1920);
			return null;
		});
	}

	/** Runs the server stand-in with the shipped levels around a test class. */
	public static ExternalResource server() {
		return new ExternalResource() {
			@Override
			protected void before() throws Exception {
				url = "http://127.0.0.1:" + BmobServer.start(0, "stubs/levels.json") + "/1/classes";
			}

			@Override
			protected void after() {
				try {
					BmobServer.stop();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}

	public static void stop() throws Exception {
		Thread loop = (Thread) field(HeadlessApplication.class, "mainLoopThread").get(app);
		app.exit();
		loop.join(10000);
	}

	static GL20 mockGl() {
		GL20 gl = mock(GL20.class, withSettings().stubOnly());
		AtomicInteger ids = new AtomicInteger();
		when(gl.glCreateShader(anyInt())).thenAnswer(i -> ids.incrementAndGet());
		when(gl.glCreateProgram()).thenAnswer(i -> ids.incrementAndGet());
		when(gl.glGenTexture()).thenAnswer(i -> ids.incrementAndGet());
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		return gl;
	}

	/** Runs task on the game's loop thread and hands back its result or its exception. */
	public static <T> T run(Callable<T> task) throws Exception {
		Object[] result = new Object[2];
		CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(() -> {
			try {
				result[0] = task.call();
			} catch (Throwable t) {
				result[1] = t;
			}
			done.countDown();
		});
		if (!done.await(20, TimeUnit.SECONDS))
			throw new AssertionError("the game loop did not run the task");
		if (result[1] != null)
			throw new AssertionError(result[1]);
		check();
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** Waits up to 20 seconds of frames for condition, checked on the loop thread. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			check();
			if (app != null && Boolean.TRUE.equals(run(condition)))
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in time");
	}

	static void check() {
		if (failure != null)
			throw new AssertionError("the game failed", failure);
	}

	@SuppressWarnings("unchecked")
	public static Array<ManagedScreen> screens() throws Exception {
		return (Array<ManagedScreen>) field(SceneStack.class, "screens").get(App.sceneStack);
	}

	/** The topmost screen of the given class on the scene stack, or null. */
	public static <T> T top(Class<T> type) throws Exception {
		Array<ManagedScreen> screens = screens();
		for (int i = screens.size - 1; i >= 0; i--)
			if (type.isInstance(screens.get(i)))
				return type.cast(screens.get(i));
		return null;
	}

	public static Stage stage(StageScreen screen) throws Exception {
		return (Stage) field(StageScreen.class, "stage").get(screen);
	}

	/** Presses and releases the screen at the centre of actor, through the scene stack's input. */
	public static void click(Actor actor) throws Exception {
		run(() -> {
			// A new Stage sizes the shared viewport to the headless 0x0 screen: size it again first.
			App.sceneStack.resize(1080, 1920);
			Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			actor.getStage().stageToScreenCoordinates(p);
			App.sceneStack.touchDown((int) p.x, (int) p.y, 0, 0);
			App.sceneStack.touchUp((int) p.x, (int) p.y, 0, 0);
			return null;
		});
	}

	static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				deleteDir(f);
		dir.delete();
	}
}
