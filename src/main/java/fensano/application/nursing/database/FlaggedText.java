/*
 * An immutable pair of a boolean flag and a text, with the flag returned boxed as a Boolean.
 */
package fensano.application.nursing.database;

public class FlaggedText {

    private final boolean flag;
    private final String text;

    public FlaggedText(boolean flag, String text) {
        super();
        this.flag = flag;
        this.text = text;
    }

    public Boolean getFlag() {
        return flag;
    }

    public String getText() {
        return text;
    }
}
