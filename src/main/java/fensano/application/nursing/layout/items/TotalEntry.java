/*
 * Accumulator for one total line: label text, summed seconds, unit text and summed amount.
 */
package fensano.application.nursing.layout.items;

public class TotalEntry {
    public String text;
    public long time;
    public String unit;
    public double amount;
}
