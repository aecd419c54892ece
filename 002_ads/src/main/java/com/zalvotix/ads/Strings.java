/*
 * Provides three user-facing labels whose text is chosen on first use. A string resource with the
 * given name in the host app's package is used if it exists. Otherwise the built-in Russian text
 * is used when the default locale's language is "ru", and the English text in every other case.
 */
package com.zalvotix.ads;

import android.content.res.Resources;

import java.util.Locale;

enum Strings {
	CAN_SKIP_AFTER(
			"рекламу можно пропустить через",
			"can skip after",
			"zalvotix_skip"),
	CLOSE(
			"закрыть",
			"close",
			"zalvotix_close"),
	SOUND(
			"звук",
			"sound",
			"zalvotix_sound");

	private String text;

	private String russian;
	private String english;
	private String resourceName;

	private Strings(String russian, String english, String resourceName) {
		this.russian = russian;
		this.english = english;
		this.resourceName = resourceName;
	}

	@Override
	public String toString() {
		AdManager.getInstance().mustBeInitialized();
		// The result is cached per constant, so later changes to the locale or resources are not
		// picked up.
		if (text == null) {
			Resources res = AdManager.getInstance().getContext().getResources();
			int id = res.getIdentifier(resourceName, "string", AdManager.getInstance().getContext().getPackageName());
			if (id != 0) {
				text = res.getString(id);
			} else {
				String language = Locale.getDefault().getLanguage();
				if (language.equals("ru")) {
					text = this.russian;
				} else {
					text = this.english;
				}
			}
		}
		return text;
	}
}
