package com.braveno.app.ads;

import com.badlogic.gdx.Gdx;
import com.braveno.app.ads.callback.AdCallback;
import com.braveno.app.ads.callback.RewardCallback;

/**
 * Stand-in for the ad service, which is not rebuilt here: no ad network is reached. While a video
 * is ready, a shown video ends at once and its callback runs; without one, the screens take their
 * no-video paths.
 */
public class LocalAdService implements AdService {

	public boolean videoReady = true;

	@Override
	public void show(int type) {
		Gdx.app.log("Ads", "show " + type);
	}

	@Override
	public void show(int type, AdCallback callback) {
		show(type);
		if (videoReady)
			callback.onResult("video", type);
	}

	@Override
	public boolean isReady(int type) {
		return videoReady;
	}

	@Override
	public boolean isRewardReady(int type) {
		return videoReady;
	}

	@Override
	public void showReward(int type, RewardCallback callback) {
		show(type);
		if (videoReady)
			callback.onReward("reward", type);
	}
}
