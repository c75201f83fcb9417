package com.braveno.app.platform.desktop;

import com.badlogic.gdx.Gdx;
import com.braveno.app.service.SocialService;

/**
 * Stand-in for the social service on the desktop, where no games service is rebuilt: it only logs
 * what it was asked.
 */
public class LogSocialService implements SocialService {

	@Override
	public void submitScore(String leaderboardId, long score) {
		Gdx.app.log("Social", "submitScore " + leaderboardId + " " + score);
	}

	@Override
	public void showLeaderboard(String leaderboardId) {
		Gdx.app.log("Social", "showLeaderboard " + leaderboardId);
	}

	@Override
	public void rateApp() {
		Gdx.app.log("Social", "rateApp");
	}

	@Override
	public void share(String title, String text) {
		Gdx.app.log("Social", "share " + title + ": " + text);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
}
