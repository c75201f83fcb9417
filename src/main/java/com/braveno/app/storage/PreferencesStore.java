/*
 * Holds every entry in memory as a string, merged at construction from two subclass-supplied
 * backends: a key=value text file and libGDX Preferences. Either backend may be null. Preferences
 * entries are read second, so they override file entries with the same key. flush writes the whole
 * map to the file and then clears Preferences, using Preferences only when there is no file or the
 * write fails.
 */
package com.braveno.app.storage;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.BufferedReader;
import java.util.Map;

/**
 * A general implementation of {@link Preferences}.
 */
public abstract class PreferencesStore implements Preferences {

    private FileHandle file;
	private com.badlogic.gdx.Preferences prefs;
	private ObjectMap<String, String> values;
    private boolean autoFlush;

    public PreferencesStore(boolean autoFlush) {
		// These factories are called from the superclass constructor, before subclass field
		// initializers have run, so implementations cannot rely on their own instance fields.
		file = createFile();
		prefs = createPrefs();
		values = new ObjectMap<String, String>(16);
        this.autoFlush = autoFlush;

        load();
    }

    private void load() {
        if (file != null) {
            BufferedReader reader = null;
            // A read error stops parsing and keeps the lines read so far; a file that cannot be
            // opened is handled the same way.
            try {
                reader = file.reader(256, "utf-8");
                String line;
                while ((line = reader.readLine()) != null) {
                    // Splits at the first '=', so "a=b=c" gives key "a" and value "b=c". Lines
                    // without '=' are skipped.
                    int i = line.indexOf('=');
                    if (i >= 0) {
						String key = line.substring(0, i);
						String value = line.substring(i + 1);
						values.put(key, value);
                    }
                }
            } catch (Exception e) {

            } finally {
                StreamUtils.closeQuietly(reader);
            }
        }
        if (prefs != null) {
			Map<String, ?> map = prefs.get();
            if (map == null || map.isEmpty())
                return;
			for (Map.Entry<String, ?> entry : map.entrySet()) {
                // String.valueOf turns a stored boolean true into "true", which getBoolean reads
                // as false because only "1" counts as true.
                if (entry.getValue() != null)
					values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    @Override
    public void flush() {
		// An empty map writes nothing, so removing the last key leaves the old data in the file or
		// Preferences.
		if (values.size == 0)
            return;

        if (file != null) {
            try {
				StringBuilder builder = new StringBuilder(256);
				for (ObjectMap.Entry<String, String> e : values.entries()) {
                    builder.append(e.key);
					builder.append('=');
                    builder.append(e.value);
					builder.append('\n');
                }
				// The map is not empty here, so there is always a final newline to drop.
				builder.setLength(builder.length() - 1);
				// false overwrites the whole file. ObjectMap iteration order is unspecified, so
				// line order may differ between flushes.
				file.writeString(builder.toString(), false, "utf-8");
                if (prefs != null) {
					// After a successful file write, Preferences is emptied, so the next load
					// reads from the file alone.
					prefs.clear();
					prefs.flush();
                }
                return;
            } catch (Exception e) {
            }
        }
        // Reached when there is no file or the file write threw. With no Preferences either, the
        // flush fails with this exception.
        if (prefs == null)
			throw new GdxRuntimeException("local database flush failed: didn't find the file or preferences.");
		// Clearing first also drops keys that were removed from the map.
		prefs.clear();
		for (ObjectMap.Entry<String, String> e : values.entries())
			prefs.putString(e.key, e.value);
        prefs.flush();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        // Only "1" is true, so "0", "true" or any other present value gives false. The default
        // applies only when the key is absent.
        return value != null ? "1".equals(value) : defaultValue;
    }

    @Override
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        String value = values.get(key);
        return (value == null) ? defaultValue : value;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        putString(key, value ? "1" : "0");
    }

    @Override
    public void putString(String key, String value) {
        // A null value deletes the key, so getString then returns the caller's default.
        if (value == null)
			values.remove(key);
        else
			values.put(key, value);
        // With autoFlush on, each put rewrites the whole store.
        if (autoFlush)
            flush();
    }

	/**
	 * May return null to rely on Preferences alone.
	 */
	protected abstract FileHandle createFile();

	/**
	 * May return null to rely on the file alone. If both factories return null, load finds nothing
	 * and any non-empty flush throws.
	 */
	protected abstract com.badlogic.gdx.Preferences createPrefs();
}
