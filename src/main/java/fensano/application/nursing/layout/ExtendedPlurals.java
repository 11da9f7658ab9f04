package fensano.application.nursing.layout;

/**
 * The utility class for plurals of words.
 */
public class ExtendedPlurals {
    private final String oneForm;
    private final String fewForm;
    private final String manyForm;

    /**
     * Constructs a new {@link ExtendedPlurals}
     *
     * @param oneForm
     *            One plural,for example "day".
     * @param fewForm
     *            Few plurals,for example "days".
     * @param manyForm
     *            Many plurals, for example "Dei".
     */
    public ExtendedPlurals(String oneForm, String fewForm, String manyForm) {
        this.oneForm = oneForm;
        this.fewForm = fewForm;
        this.manyForm = manyForm;
    }

    /**
     * Choose correct plural form of word.
     *
     * @return the word plural.
     */
    public String pluralize(int value) {
        return selectForm(value);
    }

    /**
     * 0 gives many; 1 gives one; 2-4 give few; 5-15 give many. Above 15 last two digits 11-14 give
     * many, else the last digit decides: 21 gives one, 111 gives many, 23 gives few, 30 gives many.
     * Negative values pass the <= 4 test and give
     * few.
     */
    private String selectForm(int amount) {
        if (amount == 0) {
            return manyForm;
        } else if (amount == 1) {
            return oneForm;
        } else if (amount <= 4) {
            return fewForm;
        } else if (amount <= 15) {
            return manyForm;
        } else {
            final int lastDigit = amount % 10;
            final int lastTwoDigits = amount % 100;

            if (lastTwoDigits >= 11 && lastTwoDigits <= 14) {
                return manyForm;
            } else if (lastDigit == 1) {
                return oneForm;
            } else if (lastDigit > 0 && lastDigit <= 4) {
                return fewForm;
            } else {
                return manyForm;
            }
        }
    }
}
