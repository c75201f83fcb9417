package com.braveno.app.platform.desktop;

import com.braveno.app.service.DeviceInfo;

/**
 * Stand-in for the device on the desktop: it has no device id and plays at full volume.
 */
public class DesktopDeviceInfo implements DeviceInfo {

	@Override
	public String getDeviceId() {
		return null;
	}

	@Override
	public float getVolume() {
		return 1;
	}

	@Override
	public float getMaxVolume() {
		return 1;
	}
}
