/*
 * Language backed by the i18n/message bundle files, which are loaded lazily for the locale given
 * at construction.
 */
package com.braveno.app.i18n;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

/**
 * An implementation of {@link Language} that loading localized strings from the bundle.
 */
public class LanguageBundle implements Language {

    private I18NBundle bundle;

    private int id;
    private String code;
	private Locale locale;

    public LanguageBundle(int id, String code, Locale locale) {
        this.id = id;
        this.code = code;
        this.locale = locale;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

	@Override
	public I18NBundle getBundle() {
        // The bundle is created on the first call and reused afterwards. I18NBundle.createBundle
        // falls back to more general locale files when no exact match exists.
        if (bundle == null)
			bundle = I18NBundle.createBundle(Gdx.files.internal("i18n/message"), locale, "utf-8");
        return bundle;
    }
}
