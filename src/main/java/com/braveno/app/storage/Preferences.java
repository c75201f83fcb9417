/*
 * Key/value store for persisted game data, with string and boolean accessors and an explicit
 * flush.
 */
package com.braveno.app.storage;

/**
 * Game local database interface.
 */
public interface Preferences {

    String getString(String key);

    boolean getBoolean(String key, boolean defaultValue);

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void flush();
}
