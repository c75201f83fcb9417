package com.braveno.app.marker;

/**
 * 标识接口
 */
public interface Marker {
}
