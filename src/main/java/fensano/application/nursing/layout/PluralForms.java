/*
 * Formats a count followed by a noun in the form that fits the count, choosing the source by the
 * device's default language on every call. Russian and Polish nouns come from the static
 * three-form tables below, passed to pluralize; other languages read string resources through the
 * application context. Meals, days and months use a singular resource only when the count is
 * exactly 1, so 0 and negatives get the plural one; pumping, sleep and crying use one resource for
 * every count.
 */
package fensano.application.nursing.layout;

import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.util.Locale;

/**
 * Holds localized word forms and builds "count + noun" strings.
 */
public class PluralForms {
    /**
     * Russian forms, three per noun, handed to ExtendedPlurals; the Russian branch exists only for
     * the four activity counters, not for the time units.
     */
    private static ExtendedPlurals mealForms = new ExtendedPlurals(
            "Прием пищи", "Приема пищи", "Приемов пищи");
    private static ExtendedPlurals sleepForms = new ExtendedPlurals(
            "Сон", "Сна", "Снов");
    private static ExtendedPlurals pumpingForms = new ExtendedPlurals(
            "Сцеживание", "Сцеживания", "Сцеживаний");
    private static ExtendedPlurals cryForms = new ExtendedPlurals(
            "Плачь", "Плача", "Плачей");

    /**
     * Polish forms for the same activities plus the day, month and year units, three per noun,
     * handed to SimplePlurals.
     */
    private static SimplePlurals polishMealForms = new SimplePlurals(
            "posiłek", "posiłki", "posiłków");
    private static SimplePlurals polishSleepForms = new SimplePlurals(
            "drzemka", "drzemki", "drzemek");
    private static SimplePlurals polishPumpingForms = new SimplePlurals(
            "odciągnięcie pokarmu", "odciągnięcia pokarmu", "odciągnięć pokarmu");
    private static SimplePlurals polishCryForms = new SimplePlurals(
            "płacz", "płacze", "płaczów");
    private static SimplePlurals polishDayForms = new SimplePlurals(
            "dzień", "dni", "dni");
    private static SimplePlurals polishMonthForms = new SimplePlurals(
            "miesiąc", "miesiące", "miesięcy");
    private static SimplePlurals polishYearForms = new SimplePlurals(
            "rok", "lata", "lat");

    /** Count followed by the matching form of "meal". */
    public static String formatMeals(int count) {
        // Read on each call, so a locale change shows up in the next string without rebuilding
        // anything.
        String language = Locale.getDefault().getLanguage();
        Resources resources = MyApplication.getAppContext().getResources();
        String noun;
        if (language.equals("ru"))
            noun = mealForms.pluralize(count);
        else if (language.equals("pl"))
            noun = polishMealForms.pluralize(count);
        else if (count == 1)
            noun = resources.getString(R.string.label_meal);
        else
            noun = resources.getString(R.string.label_meals);
        // The count is printed as a plain integer, so formatMeals(3) under English gives "3 "
        // followed by the label_meals resource.
        return count + " " + noun;
    }

    /** Count followed by the matching form of "pumping". */
    public static String formatPumpings(int count) {
        String language = Locale.getDefault().getLanguage();
        Resources resources = MyApplication.getAppContext().getResources();
        String noun;
        if (language.equals("ru"))
            noun = pumpingForms.pluralize(count);
        else if (language.equals("pl"))
            noun = polishPumpingForms.pluralize(count);
        else
            noun = resources.getString(R.string.label_count_pumping);
        return count + " " + noun;
    }

    /** Count followed by the matching form of "sleep". */
    public static String formatSleeps(int count) {
        String language = Locale.getDefault().getLanguage();
        Resources resources = MyApplication.getAppContext().getResources();
        String noun;
        if (language.equals("ru"))
            noun = sleepForms.pluralize(count);
        else if (language.equals("pl"))
            noun = polishSleepForms.pluralize(count);
        else
            noun = resources.getString(R.string.label_count_sleeping);
        return count + " " + noun;
    }

    /** Count followed by the matching form of "crying". */
    public static String formatCries(int count) {
        String language = Locale.getDefault().getLanguage();
        Resources resources = MyApplication.getAppContext().getResources();
        String noun;
        if (language.equals("ru"))
            noun = cryForms.pluralize(count);
        else if (language.equals("pl"))
            noun = polishCryForms.pluralize(count);
        else
            noun = resources.getString(R.string.label_count_crying);
        return count + " " + noun;
    }

    /** Day unit; the short form keeps only the first letter. */
    public static String formatDays(int count, boolean shortForm) {
        String language = Locale.getDefault().getLanguage();
        Resources resources = MyApplication.getAppContext().getResources();
        String noun;
        // Only Polish has its own day table; Russian falls through to the resources like any other
        // language.
        if (language.equals("pl"))
            noun = polishDayForms.pluralize(count);
        else if (count == 1)
            noun = resources.getString(R.string.label_day);
        else
            noun = resources.getString(R.string.label_days);
        // The short form cuts the noun after its first character, so if label_days resolved to
        // "days", formatDays(5, true) would return "5 d"; the cut happens after the language
        // choice, so Polish forms are trimmed too.
        if (shortForm)
            noun = noun.substring(0, 1);
        return count + " " + noun;
    }

    /** Month unit; the short form keeps only the first letter. */
    public static String formatMonths(int count, boolean shortForm) {
        String language = Locale.getDefault().getLanguage();
        Resources resources = MyApplication.getAppContext().getResources();
        String noun;
        if (language.equals("pl"))
            noun = polishMonthForms.pluralize(count);
        else if (count == 1)
            noun = resources.getString(R.string.label_month);
        else
            noun = resources.getString(R.string.label_months);
        if (shortForm)
            noun = noun.substring(0, 1);
        return count + " " + noun;
    }

    /** Week unit; the short form keeps only the first letter. */
    public static String formatWeeks(int count, boolean shortForm) {
        String language = Locale.getDefault().getLanguage();
        Resources resources = MyApplication.getAppContext().getResources();
        String noun;
        // Weeks have no language-specific table, so every locale gets the label_week or
        // label_weeks resource.
        if (count == 1)
            noun = resources.getString(R.string.label_week);
        else
            noun = resources.getString(R.string.label_weeks);
        if (shortForm)
            noun = noun.substring(0, 1);
        return count + " " + noun;
    }
}
