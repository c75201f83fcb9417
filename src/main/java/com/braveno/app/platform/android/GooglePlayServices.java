/*
 * Connects the game's SocialService to Google Play sign-in, leaderboards and the Play Store.
 * Construction registers for activity results and starts sign-in. Once an account is set, a
 * LeaderboardsClient is created; until then, leaderboard calls only retry sign-in. An interactive
 * sign-in result comes back through onActivityResult under request code 8002, the same code signIn
 * launches with.
 */
package com.braveno.app.platform.android;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidEventListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.braveno.app.service.SocialService;

public class GooglePlayServices implements AndroidEventListener, SocialService {

	private AndroidApplication activity;
	private GoogleSignInClient signInClient;
	/**
	 * Null until setAccount runs. submitScore and showLeaderboard treat a null value as not signed
	 * in.
	 */
	private LeaderboardsClient gamesClient;
	private GoogleSignInAccount account;

	public GooglePlayServices(AndroidApplication activity) {
		this.activity = activity;
		signInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		// Registers before signIn so that the 8002 result from an interactive sign-in reaches
		// onActivityResult.
		activity.addAndroidEventListener(this);
		signIn();
	}

	@Override
	public void submitScore(String leaderboardId, long score) {
		// Without a client the score is dropped, not queued. The call only starts sign-in, so the
		// score must be submitted again afterwards.
		if (gamesClient != null)
			gamesClient.submitScore(leaderboardId, score);
		else
			signIn();
	}

	@Override
	public void showLeaderboard(String leaderboardId) {
		if (gamesClient != null)
			gamesClient.getLeaderboardIntent(leaderboardId).addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					// onActivityResult handles only 8002, so the result of this leaderboard
					// activity is ignored.
					activity.startActivityForResult(intent, 8003);
				}
			});
		else
			signIn();
	}

	@Override
	public void rateApp() {
		// Any exception here is swallowed, for example when no app can open the store link, and
		// the call simply has no effect.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
			activity.startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void share(String title, String text) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The store link is appended on its own line after the caller's text, so the shared
			// message always carries it.
			intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
			intent.setType("text/plain");
			activity.startActivity(Intent.createChooser(intent, title));
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the sign-in request code is processed. A failed or cancelled sign-in leaves the
		// account unchanged until a later leaderboard call retries.
		if (requestCode == 8002) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.isSuccess())
				setAccount(result.getSignInAccount());
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	private void signIn() {
		// Sign-in is skipped when Play Services is not available on the device. Leaderboard calls
		// then keep returning here with no effect.
		if (signInClient == null || com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS)
			return;
		// A cached account is used first; otherwise silent sign-in runs, and when task.isSuccessful() is
		// false the sign-in intent is launched with code 8002.
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
		if (account != null)
			setAccount(account);
		else
			signInClient.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
				@Override
				public void onComplete(Task<GoogleSignInAccount> task) {
					if (task.isSuccessful())
						setAccount(task.getResult());
					else
						activity.startActivityForResult(signInClient.getSignInIntent(), 8002);
				}
			});
	}

	private void setAccount(GoogleSignInAccount account) {
		// Compares by reference, so setting the same account object again does not rebuild the
		// client, while a different object for the same user does.
		if (account != this.account) {
			this.account = account;
			gamesClient = Games.getLeaderboardsClient(activity, account);
		}
	}
}
