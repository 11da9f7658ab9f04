/*
 * Holds a profile record (id, label, birth date, position and gender) and writes it as one
 * semicolon-separated line with type code 13. importFull and importShort read such lines back.
 * Each of them saves a new profile and puts the exported id and the returned id into the shared
 * map, so entry lines that are imported later can swap their old profile ids for new ones.
 * Equality and hashing both depend on the id alone.
 */
package fensano.application.nursing.model;

import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.exchange.CsvCodec;

import java.util.Date;
import java.util.Map;

public class EntryRecord {

    private long id = -1;
    private String label = null;
    private Date birthDate = null;
    private long position;
    private int gender = 2;

    public EntryRecord(long id, String label, Date birthDate, long position, int gender) {
        this.id = id;
        this.label = label;
        this.birthDate = birthDate;
        this.position = position;
        this.gender = gender;
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public long getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return id + " - " + label + " - " + position + " - " + birthDate;
    }

    /**
     * The field order must match what importFull reads back: 0 type code, 1 id, 2 label, 3 birth
     * date millis, 4 position, 5 gender.
     */
    public String toLine() {

        // getBirthDate().getTime() is called without a check, so the birth date must be non-null
        // or this throws a NullPointerException.
        return CsvCodec.quoteInt(13) + ";" +
                CsvCodec.quoteLong(getId()) + ";" +
                CsvCodec.quoteString(getLabel()) + ";" +
                CsvCodec.quoteLong(getBirthDate().getTime()) + ";" +
                CsvCodec.quoteLong(getPosition()) + ";" +
                CsvCodec.quoteInt(getGender()) + "\n";
    }

    public static void importFull(Map<Long, Long> map, String[] parts) {
        // A line that does not have exactly six fields is ignored without any error, and nothing
        // is added to the map for it.
        if (parts.length == 6) {

            long oldId = Long.parseLong(CsvCodec.unmaskFields(parts[1]));
            String label = CsvCodec.unmaskFields(parts[2]);
            long birthDate = Long.parseLong(CsvCodec.unmaskFields(parts[3]));
            long position = Long.parseLong(CsvCodec.unmaskFields(parts[4]));
            int gender = Integer.parseInt(CsvCodec.unmaskFields(parts[5]));

            // The id that saveProfile returns becomes the map value for the exported id, which is
            // how later lines resolve their profile references.
            long newId = DatabaseRegistry.getInstance().getSqlDatabase().saveProfile(-1, label, birthDate, position, gender, false, false);

            map.put(oldId, newId);
        }
    }

    public static void importShort(Map<Long, Long> map, String[] parts) {
        // This is the five-field form of the line, which has no gender column. Lines of any other
        // length are ignored.
        if (parts.length == 5) {

            long oldId = Long.parseLong(CsvCodec.unmaskFields(parts[1]));
            String label = CsvCodec.unmaskFields(parts[2]);
            long birthDate = Long.parseLong(CsvCodec.unmaskFields(parts[3]));
            long position = Long.parseLong(CsvCodec.unmaskFields(parts[4]));

            // the short form carries no gender, so gender 2 is used
            long newId = DatabaseRegistry.getInstance().getSqlDatabase().saveProfile(-1, label, birthDate, position, 2, false, false);

            map.put(oldId, newId);
        }
    }

    public String getShortLabel() {
        // A label longer than 20 characters is cut to its first 20 characters plus "...", so a
        // 25-character label becomes 23 characters. Null labels and short labels are returned as
        // they are.
        return label != null && label.length() > 20 ? label.substring(0, 20) + "..." : label;
    }

    public int getGender() {
        return gender;
    }

    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (object instanceof EntryRecord) {
            sameSame = getId() == ((EntryRecord) object).getId();
        }
        return sameSame;
    }

    @Override
    public int hashCode() {
        // The long id is truncated to an int, so ids that differ only above bit 31 share a hash.
        // equals still compares the full id.
        return (int) getId();
    }
}
