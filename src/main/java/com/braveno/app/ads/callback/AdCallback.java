/*
 * Receives the outcome of an ad shown through AdService.show(type, callback).
 */
package com.braveno.app.ads.callback;

public interface AdCallback {

	void onResult(String type, int status);
}
