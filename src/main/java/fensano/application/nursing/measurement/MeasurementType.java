/*
 * Measurement kinds, each with a fixed int value that carries the kind through Intent extras and
 * back.
 */
package fensano.application.nursing.measurement;

public enum MeasurementType {
    Weight(0), Length(1), Head(2), None(3), Pumping(4);
    private int value;

    /**
     * Linear search over the constants; an unmatched int such as 7 gives None.
     */
    public static MeasurementType fromValue(int value) {
        for (MeasurementType type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }

        return None;
    }


    private MeasurementType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
