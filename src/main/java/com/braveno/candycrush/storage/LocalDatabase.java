/*
 * Stores objects as JSON strings in the inherited preferences store and keeps decoded objects in
 * an in-memory map under the same keys. Reads check the map first, then decode the stored string
 * and cache the result. Writes always update the map but only write JSON when asked.
 */
package com.braveno.candycrush.storage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.braveno.app.storage.PreferencesStore;

public class LocalDatabase extends PreferencesStore {

    private static final Json json = new Json(JsonWriter.OutputType.json);
    /**
     * Entries are never removed here, so a cached object wins over any later change to the stored
     * string.
     */
    private ObjectMap<String, Object> cache = new ObjectMap<>(4);

    public LocalDatabase(boolean autoFlush) {
        super(autoFlush);
    }

    @Override
    protected FileHandle createFile() {
        return Gdx.files.external("com.braveno.candycrush/data.db");
    }

    @Override
    protected Preferences createPrefs() {
        return Gdx.app.getPreferences("com.braveno.candycrush.data");
    }

    public <T> T getObject(String key, Class<T> clazz) {
        Object obj = this.cache.get(key);
        if (obj != null) {
            // The cached instance itself is returned through an unchecked cast, so reading a key
            // with a different class fails only where the caller uses the result.
            return (T) obj;
        }
        String json = getString(key);
        if (json != null) {
            try {
                T parsed = this.json.fromJson(clazz, json);
                // Passing false caches the decoded object without writing the same JSON back.
                setObject(key, parsed, false);
                return parsed;
            } catch (Exception e) {
                // A string that fails to parse is logged, and the method falls through to return
                // null.
                Gdx.app.error("LocalDatabase", "getObject error:" + key, e);
            }
        }
        return null;
    }

    // Always caches the object; its JSON form is stored only when flush is set.
    public void setObject(String key, Object object, boolean flush) {
        this.cache.put(key, object);
        if (flush) {
            putString(key, this.json.toJson(object));
        }
    }
}
