package fensano.application.nursing.translation;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.common.AppLogger;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Finds out how far the app's texts are translated into a language and stores it in Settings2 as
 * "LanguageState" + language = "<percent translated>;<epoch ms>", the form LanguageManager reads.
 * The percentage is the share of the app's label_* strings whose text in that language differs
 * from the default text. It runs on a background thread; LanguageManager sees the result on its
 * next check.
 */
public class LanguageStatusLoader {
	private final Settings2 options;
	private final Set<String> loading = new HashSet<String>();

	public LanguageStatusLoader(Settings2 options) {
		this.options = options;
	}

	public void fetchLanguageStatus(final String language) {
		synchronized (loading) {
			if (!loading.add(language)) {
				return;
			}
		}
		new Thread("LanguageStatusLoader") {
			@Override
			public void run() {
				try {
					float percent = translatedPercent(language);
					options.setString("LanguageState" + language, percent + ";" + new Date().getTime(), false);
				} catch (Exception e) {
					AppLogger.logThrowable("LanguageStatusLoader: " + language, e);
				} finally {
					synchronized (loading) {
						loading.remove(language);
					}
				}
			}
		}.start();
	}

	private static float translatedPercent(String language) throws IllegalAccessException {
		Context context = MyApplication.getAppContext();
		Configuration defaultConf = new Configuration(context.getResources().getConfiguration());
		defaultConf.setLocale(Locale.ROOT);
		Configuration languageConf = new Configuration(context.getResources().getConfiguration());
		languageConf.setLocale(new Locale(language));
		Resources defaultRes = context.createConfigurationContext(defaultConf).getResources();
		Resources languageRes = context.createConfigurationContext(languageConf).getResources();

		int total = 0;
		int translated = 0;
		for (Field field : R.string.class.getFields()) {
			if (!field.getName().startsWith("label_")) {
				continue;
			}
			int id = field.getInt(null);
			total++;
			if (!defaultRes.getString(id).equals(languageRes.getString(id))) {
				translated++;
			}
		}
		return total == 0 ? 100f : translated * 100f / total;
	}
}
