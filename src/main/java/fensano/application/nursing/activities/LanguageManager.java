/*
 * Holds the translation catalogue: language codes with English names and translation page URLs,
 * plus the set of codes usable as app languages (de, en and those added as complete). Screens get
 * the single instance through getInstance and call checkTranslationState to decide whether to
 * invite the user to help translate. That reads a cached percentage and timestamp from Settings2,
 * and asks LanguageStatusLoader to fetch new ones when the entry is missing or older than five
 * days. The static applyLanguage switches resource locales to the language stored in settings.
 */
package fensano.application.nursing.activities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.translation.LanguageStatusLoader;
import fensano.library.utilities.common.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LanguageManager {

	private static LanguageManager instance;

	private Map<String, String> translationUrls;
	private Map<String, String> languageNames;
	/**
	 * de and en plus every language added as complete. de and en have no URL, so
	 * isSupportedLanguage is false for them.
	 */
	private List<String> languageCodes;
	private Settings2 options;
	private LanguageStatusLoader translationStore;

	private LanguageManager(Settings2 options) {
		this.translationUrls = new HashMap<String, String>();
		this.languageNames = new HashMap<String, String>();
		this.languageCodes = new ArrayList<String>();

		this.options = options;
		languageCodes.add("de");
		languageCodes.add("en");

		addLanguage("fr", "French", "https://poeditor.com/join/project/PROJECT_ID_FR", true);
		addLanguage("pt", "Portugese", "https://poeditor.com/join/project/PROJECT_ID_PT", true);
		addLanguage("es", "Spanish", "https://poeditor.com/join/project/PROJECT_ID_ES", true);
		addLanguage("it", "Italian", "https://poeditor.com/join/project/PROJECT_ID_IT", true);
		addLanguage("da", "Dansk", "https://poeditor.com/join/project/PROJECT_ID_DA", true);
		addLanguage("cs", "Czech", "https://poeditor.com/join/project/PROJECT_ID_CS", true);
		addLanguage("pl", "Polish", "https://poeditor.com/join/project/PROJECT_ID_PL", true);
		addLanguage("ru", "Russian", "https://poeditor.com/join/project/PROJECT_ID_RU", true);
		addLanguage("hi", "Hindi", "https://poeditor.com/join/project/PROJECT_ID_HI", false);
		addLanguage("ms", "Malay", "https://poeditor.com/join/project/PROJECT_ID_MS", false);
		addLanguage("ca", "Catalan", "https://poeditor.com/join/project/PROJECT_ID_CA", true);
		addLanguage("iw", "Hebrew", "https://poeditor.com/join/project/PROJECT_ID_IW", true);
		addLanguage("ko", "Korean", "https://poeditor.com/join/project/PROJECT_ID_KO", false);
		addLanguage("nl", "Dutch", "https://poeditor.com/join/project/PROJECT_ID_NL", true);

		this.setTranslationStore(new LanguageStatusLoader(options));
	}

	/**
	 * Lazy singleton: only the first call uses its options; later calls return the existing
	 * instance and ignore the argument.
	 */
	public static LanguageManager getInstance(Settings2 options) {
		if (instance == null) {
			instance = new LanguageManager(options);
		}
		return instance;
	}

	/**
	 * Every added language gets a URL and a name; only complete ones also become available app
	 * languages.
	 */
	private void addLanguage(String languageCode, String languageName, String translationUrl, boolean complete) {
		translationUrls.put(languageCode, translationUrl);
		languageNames.put(languageCode, languageName);
		if (complete) {
			languageCodes.add(languageCode);
		}
	}

	// return True when translation needed, False otherwise
	public boolean checkTranslationState(String language) {
		// A missing or stale status starts a fetch and still returns false, so the answer can only
		// change on a later call. Unsupported codes, including de and en, give false.
		boolean needsTranslation = false;
		if (isSupportedLanguage(language)) {
			TranslationStatus translationStatus = getTranslationState(language);
			switch (translationStatus) {
				case NOT_IN_DB:
				case DB_STALE:
					translationStore.fetchLanguageStatus(language);
					break;
				case TRANSLATION_NEEDED:
					needsTranslation = true;
					break;
				case ALREADY_TRANSLATED:
				default:
			}
		}
		return needsTranslation;
	}

	public boolean isSupportedLanguage(String language) {
		return translationUrls.keySet().contains(language);
	}

	/**
	 * Reads LanguageState plus the code, stored as percent;millis. An entry older than five days
	 * is stale before its percentage is looked at. Otherwise only values above 99.0 count as
	 * translated, so exactly 99.0 still needs translation.
	 */
	private TranslationStatus getTranslationState(String language) {
		TranslationStatus translationState;
		String stateValue = options.getString("LanguageState" + language);
		if (stateValue == null || stateValue.isEmpty()) {
			translationState = TranslationStatus.NOT_IN_DB;
		}
		else {
			String[] components = stateValue.split(";");
			//5 days
			final long msToExpire = 5 * 24 * 60 * 60 * 1000;
			long lastUpdate = Long.valueOf(components[1]);

			if (new Date().getTime() - lastUpdate - msToExpire > 0) {
				translationState = TranslationStatus.DB_STALE;
			}
			else {
				float translated = Float.valueOf(components[0]);
				if (translated > 99.0) {
					translationState = TranslationStatus.ALREADY_TRANSLATED;
				}
				else {
					translationState = TranslationStatus.TRANSLATION_NEEDED;
				}
			}
		}
		return translationState;
	}

	public String getLanguageName(String language) {
		return languageNames.get(language);
	}

	public String getTranslationUrl(String language) {
		return translationUrls.get(language);
	}

	public void setTranslationStore(LanguageStatusLoader translationStore) {
		this.translationStore = translationStore;
	}

	/**
	 * Codes longer than two letters are cut to two before lookup. A code outside the available
	 * languages falls back to English's display name, shown in the current default locale.
	 */
	public String getCurrentLanguageName() {
		String currentLanguage = Locale.getDefault().getLanguage();
		if (currentLanguage.length() > 2) {
			currentLanguage = currentLanguage.substring(0, 2);
		}

		String languageName;
		if (!isAvailableLanguage(currentLanguage)) {
			currentLanguage = "en";
			Locale locale = new Locale(currentLanguage);
			languageName = locale.getDisplayLanguage();
		}
		else {
			Locale.getDefault();
			languageName = Locale.getDefault().getDisplayLanguage();
		}
		return languageName;
	}

	private boolean isAvailableLanguage(final String language) {
		return languageCodes.contains(language);
	}

	/**
	 * Maps display name to code, the reverse of languageNames. Names come from the default locale,
	 * and a HashMap keeps no ordering.
	 */
	public Map<String, String> getLanguageNameMap() {
		Map<String, String> languageNames = new HashMap<String, String>();
		for (String languageCode : languageCodes) {
			Locale locale = new Locale(languageCode);
			languageNames.put(locale.getDisplayLanguage(), languageCode);
		}
		return languageNames;
	}

	/**
	 * Without a stored active language nothing changes. Otherwise the locale is set on both the
	 * given resources and the application's resources, and DateHelper then reloads its labels.
	 */
	public static void applyLanguage(Resources res) {
		final String activeLanguage = Settings2.getInstance().getString(Settings2.KeyActiveLanguage);
		if (activeLanguage != null && !activeLanguage.isEmpty()) {
			final DisplayMetrics dm = res.getDisplayMetrics();
			final Configuration conf = res.getConfiguration();
			conf.locale = new Locale(activeLanguage.toLowerCase());
			res.updateConfiguration(conf, dm);
			MyApplication.getAppContext().getResources().updateConfiguration(conf, dm);
			DateHelper.getInstance().loadLabels();
		}
	}
}
