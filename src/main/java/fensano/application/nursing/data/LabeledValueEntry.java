/*
 * A StartObject that also carries a text label, a note and a numeric value; the strings start
 * empty rather than null, and the value starts at zero.
 */
package fensano.application.nursing.data;

public class LabeledValueEntry extends StartObject {
    private String label = "";
    private String note = "";
    private double value = 0;

    public String getLabel() {
        return label;
    }

    public String getNote() {
        return note;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
