/*
 * Tests PreferencesStore over libGDX headless preferences kept in a file under target/.
 */
package com.braveno.app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;

import org.junit.Test;

/** A store with no file of its own keeps everything in the preferences backend. */
public class PreferencesStoreTest {

	static PreferencesStore store(FileHandle backend) {
		// Each call makes a new store over the same backend file, so reading from a fresh one
		// shows only what was saved; with createFile returning null, the store has no file of its
		// own.
		return new PreferencesStore(true) {
			@Override
			protected FileHandle createFile() {
				return null;
			}

			@Override
			protected com.badlogic.gdx.Preferences createPrefs() {
				return new HeadlessPreferences(backend);
			}
		};
	}

	@Test
	public void aRemovedKeyStaysRemovedAfterAReload() {
		FileHandle backend = new FileHandle("target/prefs-test/backend.xml");
		// Deleting the file first keeps an earlier run's keys out.
		backend.delete();
		PreferencesStore store = store(backend);
		store.putString("a", "1");
		store.putString("b", "2");
		// Writing null for a key must leave it absent after a reload, while the other key
		// survives.
		store.putString("a", null);
		assertNull(store(backend).getString("a"));
		assertEquals("2", store(backend).getString("b"));
	}
}
