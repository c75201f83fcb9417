package com.braveno.app.ads;

import com.badlogic.gdx.Gdx;
import com.braveno.app.ads.callback.AdCallback;
import com.braveno.app.ads.callback.RewardCallback;

/**
 * Stand-in for the ad service, which is not rebuilt here: no ad network is reached. It has no
 * video ready, so the screens take their no-video paths; show() only logs.
 */
public class NoAdService implements AdService {

	@Override
	public void show(int type) {
		Gdx.app.log("Ads", "show " + type);
	}

	@Override
	public void show(int type, AdCallback callback) {
		Gdx.app.log("Ads", "show " + type);
	}

	@Override
	public boolean isReady(int type) {
		return false;
	}

	@Override
	public boolean isRewardReady(int type) {
		return false;
	}

	@Override
	public void showReward(int type, RewardCallback callback) {
		Gdx.app.log("Ads", "no reward video " + type);
	}
}
