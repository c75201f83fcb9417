/*
 * Sums the per-level stars or scores in level order and submits the total to the leaderboard whose
 * key is read from the app config.
 */
package com.braveno.candycrush.util;

import com.braveno.app.App;
import com.braveno.candycrush.api.LevelDatas;
import com.braveno.candycrush.logic.GameContext;

public class Leaderboard {
	public static void saveStarsLeaderboard() {
		LevelDatas levelDatas = GameContext.getInstance().levelDatas;
		int stars = 0;
		for (int i = 0; i < levelDatas.levels.size; i++) {
			int star = levelDatas.levels.get(i).star;
			// Summing stops at the first level with no stars, so later levels are not counted.
			// Stars 3, 2, 0, 3 give 5.
			if (star <= 0) {
				break;
			}
			stars += star;
		}

		String leaderboardKey = App.config.getString("leaderboard.stars");
		App.sdk.submitScore(leaderboardKey, stars);
	}

	public static void saveScoresLeaderboard() {
		LevelDatas levelDatas = GameContext.getInstance().levelDatas;
		int score = 0;
		for (int i = 0; i < levelDatas.levels.size; i++) {
			int levelScore = levelDatas.levels.get(i).score;
			// Same rule as for stars: scores 1000, 500, 0, 800 give 1500.
			if (levelScore <= 0) {
				break;
			}
			score += levelScore;
		}

		String leaderboardKey = App.config.getString("leaderboard.scores");
		App.sdk.submitScore(leaderboardKey, score);
	}
}
