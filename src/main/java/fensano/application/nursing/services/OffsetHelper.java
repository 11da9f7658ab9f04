/*
 * Maps a record to an int: its row id, narrowed to int, plus a fixed base of 100, so row 5 gives
 * 105.
 */
package fensano.application.nursing.services;

import fensano.application.nursing.model.Record;

public class OffsetHelper {

    private static int baseOffset = 100;

    public static int offsetOf(Record record) {
        return (int) record.getRowId() + baseOffset;
    }

}
