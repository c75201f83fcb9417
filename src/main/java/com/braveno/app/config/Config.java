/*
 * Reads key/value settings once, at construction, from the internal lw.properties file into a
 * string map, and serves them through typed getters. Every getter goes through getString(key,
 * default), so an absent key yields the caller's default. The typed getters parse the raw string
 * on each call and do not cache the result.
 */
package com.braveno.app.config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.PropertiesUtils;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.Reader;

/**
 * Game settings from file "lw.properties"
 */
public class Config {

	/**
	 * Only the constructor fills this map, and nothing in this class writes to it later, so
	 * settings stay fixed for the object's lifetime.
	 */
	private ObjectMap<String, String> properties = new ObjectMap<String, String>();

    public Config() {
        // A missing lw.properties leaves the map empty, so every getter returns its default; a
        // file that fails to load is rethrown as GdxRuntimeException.
        FileHandle file = Gdx.files.internal("lw.properties");
        if (file.exists()) {
            Reader reader = file.reader("utf-8");
            try {
                PropertiesUtils.load(properties, reader);
            } catch (Exception e) {
                throw new GdxRuntimeException(e);
            } finally {
                // Runs whether loading succeeds or throws, so the reader is closed before any
                // rethrown exception leaves the constructor.
                StreamUtils.closeQuietly(reader);
            }
        }
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        // Boolean.parseBoolean matches "true" without regard to case, so a present value such as
        // "yes" or "1" gives false rather than the default.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        String value = getString(key);
        // A present value that is not a number, such as "ten", makes Integer.parseInt throw
        // NumberFormatException instead of returning the default.
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
		String value = properties.get(key);
        return value == null ? defaultValue : value;
    }

    public String[] getStringArray(String key) {
		return getStringArray(key, null);
    }

    public String[] getStringArray(String key, String[] defaultValue) {
		String value = getString(key);
        if (value == null)
            return defaultValue;
        // Pieces are not trimmed, so "a, b" gives "a" and " b". String.split drops trailing empty
        // pieces, so "a,b," gives two elements.
        return value.split(",");
    }
}
