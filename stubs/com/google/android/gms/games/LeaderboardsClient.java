package com.google.android.gms.games;

import android.content.Intent;

import com.badlogic.gdx.utils.ObjectMap;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the games leaderboards, which are not rebuilt: each leaderboard keeps the best score
 * submitted to it, and the leaderboard intent names the board and that score.
 */
public class LeaderboardsClient {

	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
	public static final String EXTRA_SCORE = "com.google.android.gms.games.SCORE";

	private final ObjectMap<String, Long> best = new ObjectMap<String, Long>();

	public void submitScore(String leaderboardId, long score) {
		Long old = best.get(leaderboardId);
		if (old == null || score > old)
			best.put(leaderboardId, score);
	}

	public long getBestScore(String leaderboardId) {
		Long score = best.get(leaderboardId);
		return score == null ? -1 : score;
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		Intent intent = new Intent(ACTION_SHOW_LEADERBOARD);
		intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		intent.putExtra(EXTRA_SCORE, getBestScore(leaderboardId));
		return Task.success(intent);
	}

}
