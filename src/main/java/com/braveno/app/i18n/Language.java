/*
 * Contract that pairs a locale with the message bundle that serves its strings.
 */
package com.braveno.app.i18n;

import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

/**
 * Game internationalization module.
 */
public interface Language {

    Locale getLocale();

	I18NBundle getBundle();
}
