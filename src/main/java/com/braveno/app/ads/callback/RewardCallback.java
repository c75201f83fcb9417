/*
 * Receives a reward ad's outcome from AdService.showReward.
 */
package com.braveno.app.ads.callback;

public interface RewardCallback {

	void onReward(String data, int type);
}
