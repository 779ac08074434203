package com.ralvenex.WeiQiLet.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up the texts shown to the user in the resource bundle for the chosen locale. English, the
 * base file of the bundle, is used until setLocale picks another language.
 */
public class Translation {

	private static String bundleName;

	private static Locale locale = Locale.ENGLISH;

	/**
	 * Without fallback to the machine's default locale, Locale.ENGLISH finds the base file.
	 */
	private static final ResourceBundle.Control control = ResourceBundle.Control
			.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	public static void setBundleName(String name) {
		bundleName = name;
	}

	public static void setLocale(Locale newLocale) {
		locale = newLocale;
	}

	public static String getTranslationString(String key) {
		return ResourceBundle.getBundle(bundleName, locale, control).getString(key);
	}
}
