package com.braveno.app.service;

/**
 * A interface for device info query.
 */
public interface DeviceInfo {

    /**
     * 获取手机设备号
     */
	String getDeviceId();

    /**
     * 获取设备音量
     */
    float getVolume();

    /**
     * 获取设备最大音量
     */
    float getMaxVolume();
}
