/*
 * Fixed registry of four languages, built in a static initializer, that maps a Locale to its
 * Language. Any locale without an entry falls back to English. current() resolves the JVM default
 * locale through the same lookup.
 */
package com.braveno.app.i18n;

import com.badlogic.gdx.utils.Array;

import java.util.Locale;

/**
 * Game internationalization module.
 */
public class Languages {

	private static Array<Language> languages = new Array<Language>(4);
	private static final Language english = new LanguageBundle(1, "EN", Locale.ENGLISH);

    static {
        languages.add(english);
        languages.add(new LanguageBundle(2, "中文", Locale.SIMPLIFIED_CHINESE));
        languages.add(new LanguageBundle(3, "中文繁体", Locale.TRADITIONAL_CHINESE));
        languages.add(new LanguageBundle(4, "日本語", Locale.JAPANESE));
    }

    public static Language find(Locale locale) {
		for (int i = 0, d = languages.size; i < d; i++) {
            Language language = languages.get(i);
            // Locale.equals requires language, country and variant to all match. A plain
            // Locale("zh") therefore equals none of the Chinese entries and returns English.
            if (locale.equals(language.getLocale()))
                return language;
        }
        return english;
    }

    public static Language current() {
        return find(Locale.getDefault());
    }
}
