/*
 * Robolectric tests of the games service that starting AndroidLauncher places in App.sdk. Before
 * each test, sign-in state is reset, Play services are marked available and every permission is
 * granted. Each test either leaves a cached account or answers the sign-in intent, then checks
 * what submitScore, showLeaderboard, rateApp and share start or record. Sign-in intents carry
 * request code 8002 and the leaderboard intent carries 8003.
 */
package com.braveno.app.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.braveno.app.App;
import com.braveno.candycrush.AndroidLauncher;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServicesTest {

	/**
	 * Store page that rateApp opens and that share appends after its text.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.braveno.candycrush";

	private ShadowActivity launcher;

	@Before
	public void signedOut() {
		// Sign-in state is static and would carry over between tests, so it is cleared first.
		// Availability is set to SUCCESS so that sign-in is attempted unless a test changes it.
		GoogleSignIn.reset();
		GoogleApiAvailability.getInstance().status = ConnectionResult.SUCCESS;
		// With every permission granted the launcher starts no permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	private IntentForResult start() {
		// Builds a new launcher on each call and returns the first activity it started for a
		// result, or null when none was started, as when a cached account signs in without asking.
		launcher = shadowOf(Robolectric.buildActivity(AndroidLauncher.class).setup().get());
		return launcher.getNextStartedActivityForResult();
	}

	private static long best(String account, String board) {
		// Reads the score the leaderboards client holds for this account and board, so a match
		// shows that submitScore used that account.
		return Games.getLeaderboardsClient(null, new GoogleSignInAccount(account)).getBestScore(board);
	}

	@Test
	public void cachedAccountSignsInAtStart() {
		Intent chosen = new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT, "cached@example.com");
		// Passing a sign-in result through the API before start leaves a cached account, so
		// start() launches no sign-in intent.
		new GoogleSignInApi().getSignInResultFromIntent(chosen);
		assertNull(start());
		App.sdk.submitScore("board", 120);
		assertEquals(120, best("cached@example.com", "board"));
	}

	@Test
	public void signInIntentResultSetsTheAccount() {
		IntentForResult signIn = start();
		assertEquals(8002, signIn.requestCode);
		assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
		// Answering the sign-in intent with RESULT_OK and an account signs the service in as that
		// account.
		launcher.receiveResult(signIn.intent, Activity.RESULT_OK,
				new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT, "chosen@example.com"));
		App.sdk.submitScore("board", 300);
		assertEquals(300, best("chosen@example.com", "board"));
	}

	@Test
	public void submitScoreSignedOutStartsSignIn() {
		// start() already took the sign-in intent started at launch, so the next one must come
		// from submitScore.
		start();
		App.sdk.submitScore("signed-out-board", 50);
		assertEquals(8002, launcher.getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void showLeaderboardStartsItsIntent() {
		new GoogleSignInApi().getSignInResultFromIntent(new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT, "shown@example.com"));
		start();
		// The score submitted first comes back in the leaderboard intent as EXTRA_SCORE, 90 here.
		App.sdk.submitScore("weekly", 90);
		App.sdk.showLeaderboard("weekly");
		IntentForResult shown = launcher.getNextStartedActivityForResult();
		assertEquals(8003, shown.requestCode);
		assertEquals("weekly", shown.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
		assertEquals(90, shown.intent.getLongExtra(LeaderboardsClient.EXTRA_SCORE, 0));
	}

	@Test
	public void showLeaderboardSignedOutStartsSignIn() {
		start();
		App.sdk.showLeaderboard("weekly");
		assertEquals(8002, launcher.getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void noSignInWithoutPlayServices() {
		// With Play services missing, neither start nor submitScore launches sign-in.
		GoogleApiAvailability.getInstance().status = ConnectionResult.SERVICE_MISSING;
		assertNull(start());
		App.sdk.submitScore("board", 10);
		assertNull(launcher.getNextStartedActivityForResult());
	}

	@Test
	public void rateAppOpensTheStorePage() {
		start();
		App.sdk.rateApp();
		Intent rate = launcher.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(STORE, rate.getDataString());
	}

	@Test
	public void shareStartsAChooserWithTextAndLink() {
		start();
		// share wraps a send intent in a chooser titled with its first argument; the text is the
		// second argument, a newline, then the store link.
		App.sdk.share("Share", "Score 10");
		Intent chooser = launcher.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Score 10\n" + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
