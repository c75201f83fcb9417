package com.braveno.app.ads;

import com.braveno.app.ads.callback.AdCallback;
import com.braveno.app.ads.callback.RewardCallback;

/**
 * The ad service the screens call; the launcher hands one to App.
 */
public interface AdService {

	void show(int type);

	void show(int type, AdCallback callback);

	boolean isReady(int type);

	boolean isRewardReady(int type);

	void showReward(int type, RewardCallback callback);
}
