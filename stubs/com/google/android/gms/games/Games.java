/*
 * Caches one leaderboards client per account email, so the best scores it keeps carry over between
 * calls.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.badlogic.gdx.utils.ObjectMap;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** Stand-in for the games entry point: one leaderboards client per account, kept. */
public class Games {

	private static final ObjectMap<String, LeaderboardsClient> clients = new ObjectMap<String, LeaderboardsClient>();

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		LeaderboardsClient client = clients.get(account.getEmail());
		if (client == null) {
			client = new LeaderboardsClient();
			clients.put(account.getEmail(), client);
		}
		return client;
	}
}
