/*
 * Android entry activity: it hands the game listener to the base launcher and, right after the
 * base onCreate, asks at runtime for whichever of the phone-state, write-storage and read-storage
 * permissions are not yet granted, batching them into one request.
 */
package com.braveno.candycrush;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.utils.Array;
import com.braveno.app.launcher.BaseLauncher;

public class AndroidLauncher extends BaseLauncher {
	@Override
	protected ApplicationListener createListener() {
		return new CandyGame();
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestStoragePermissions();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
	
	/**
	 * Collects only the missing permissions, so a device that has granted all three gets no
	 * request. The array is created by whichever check fails first, hence the falling capacities
	 * 3, 2 and 1, each the most entries that can still follow.
	 */
	protected void requestStoragePermissions() {
		if(Build.VERSION.SDK_INT >= 23) {
		   // from Android 6.0 (API 23) on, permissions must be granted at runtime
			Array<String> needPermissions = null;
			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				needPermissions = new Array<>(true, 3, String.class);
				needPermissions.add(Manifest.permission.READ_PHONE_STATE);
			}
		    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
		       // you didn't get the permission , request it
		    	if(needPermissions == null)
		    		needPermissions = new Array<>(true, 2, String.class);
		    	needPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		    }
		    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
		       // you didn't get the permission , request it
		    	if(needPermissions == null)
		    		needPermissions = new Array<>(true, 1, String.class);
		    	needPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		    }
		    if(needPermissions != null) {
		    	// The ordered list becomes a typed String array and goes out in a single request
		    	// with request code 8004.
		    	requestPermissions(needPermissions.toArray(), 8004);
		    	needPermissions.clear();
		    }
		}
	}
}
