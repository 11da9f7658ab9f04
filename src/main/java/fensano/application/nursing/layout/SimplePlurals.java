package fensano.application.nursing.layout;

/**
 * The utility class for plurals of words.
 */
public class SimplePlurals {
    private final String oneForm;
    private final String fewForm;
    private final String manyForm;

    /**
     * Constructs a new {@link SimplePlurals}
     *
     * @param oneForm
     *            One plural,for example "day".
     * @param fewForm
     *            Few plurals,for example "days".
     * @param manyForm
     *            Many plurals, for example "Dei".
     */
    public SimplePlurals(String oneForm, String fewForm, String manyForm) {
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
     * 1 gives one; 2-4 give few; 5-21 give many. Above that the last digit decides, unless the last
     * two digits are 12-14: 22 gives few, while 31, 25 and 112 give many. Zero and negative values
     * also land in many, e.g. -2 % 10 is -2.
     */
    private String selectForm(int amount) {
        if (amount == 1) {
            return oneForm;
        } else if (amount >= 2 && amount <= 4) {
            return fewForm;
        } else if (amount >= 5 && amount <= 21) {
            return manyForm;
        } else {
            final int lastDigit = amount % 10;
            final int lastTwoDigits = amount % 100;

            if (lastDigit >= 2 && lastDigit <= 4 && (lastTwoDigits < 12 || lastTwoDigits > 14)) {
                return fewForm;
            } else {
                return manyForm;
            }
        }
    }
}
