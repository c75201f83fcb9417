/*
 * Checks the two leaderboard sums against five LevelData records placed straight into GameContext,
 * with App.config and App.sdk replaced by Mockito mocks; the context is disposed after the test.
 */
package com.braveno.candycrush.util;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.utils.Array;
import com.braveno.app.App;
import com.braveno.app.config.Config;
import com.braveno.app.service.SocialService;
import com.braveno.candycrush.api.LevelData;
import com.braveno.candycrush.api.LevelDatas;
import com.braveno.candycrush.logic.GameContext;

import org.junit.After;
import org.junit.Test;

public class LeaderboardTest {

	@After
	public void clear() {
		GameContext.getInstance().dispose();
	}

	@Test
	public void bothSumsStopAtTheFirstLevelWithoutStarsOrScore() {
		LevelDatas datas = new LevelDatas();
		datas.levels = new Array<LevelData>();
		// Stars stop at the level with 0 stars: 3+2+1 = 6. Scores stop at the level with score 0:
		// 900+700 = 1600, so the later 500 and 800 are never counted.
		int[][] records = {{3, 900}, {2, 700}, {1, 0}, {0, 500}, {3, 800}};
		for (int[] record : records) {
			LevelData level = new LevelData();
			level.star = record[0];
			level.score = record[1];
			datas.levels.add(level);
		}
		GameContext.getInstance().levelDatas = datas;
		App.config = mock(Config.class);
		// The board ids come from the config keys, so submissions go to "stars" and "scores".
		when(App.config.getString("leaderboard.stars")).thenReturn("stars");
		when(App.config.getString("leaderboard.scores")).thenReturn("scores");
		App.sdk = mock(SocialService.class);

		Leaderboard.saveStarsLeaderboard();
		Leaderboard.saveScoresLeaderboard();
		verify(App.sdk).submitScore("stars", 6);
		verify(App.sdk).submitScore("scores", 1600);
	}
}
