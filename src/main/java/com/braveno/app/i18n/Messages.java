/*
 * Static lookup of localized strings by key, defaulting to the app-wide App.language.
 */
package com.braveno.app.i18n;

import com.braveno.app.App;

/**
 * Game internationalization module.
 */
public class Messages {

    public static String get(String text) {
		return get(text, App.language);
    }

    public static String get(String text, Language language) {
		return language.getBundle().get(text);
    }
}
