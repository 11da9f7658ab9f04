/*
 * Models a point-in-time event tied to a Baby value that carries a numeric value, and handles its
 * CSV export and import. Start and end time are the same stored instant, so elapsed time is the
 * same whichever end the settings choose. serialize writes a record tagged 9. importEvent reads
 * six fields back, remaps the ids through the given maps, saves the event and attaches its
 * comments to the new row.
 */
package fensano.application.nursing.model;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.exchange.CsvCodec;
import fensano.application.nursing.database.EventCompositeDatabase;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.database.EventRecord;
import fensano.library.utilities.common.DateHelper;

import java.util.Date;
import java.util.Map;

public class EventEntry extends Entry {

    private Date time = null;
    private Baby type = null;
    private double value = -1.0;

    public EventEntry(long rowId, Baby type, long profileId, Date time, double value) {
        super(rowId, profileId, EntryKind.Event);

        this.time = time;
        this.type = type;
        this.value = value;
    }

    public EventEntry(EventEntry additionalEntry) {
        super(additionalEntry);
        this.time = additionalEntry.time;
        this.type = additionalEntry.type;
        this.value = additionalEntry.value;
    }

    public Date getStartTime() {
        return this.time;
    }

    public Date getEndTime() {
        return this.time;
    }

    public String getTypeName() {
        return type.getName();
    }

    @Override
    public String serialize() {
        // After the tag come the start time, the type's id, the joined record names for this key,
        // the profile id and the value, each quoted and separated by semicolons, ending with a
        // newline.
        long baby = getType().getId();
        return CsvCodec.quoteInt(9) + ";" +
                CsvCodec.quoteString(DateHelper.getInstance().formatDateTimeSeconds(getStartTime())) + ";" +
                CsvCodec.quoteLong(baby) + ";" +
                CsvCodec.quoteString(CsvCodec.joinRecordNames(getKey(), Category.Event)) + ";" +
                CsvCodec.quoteLong(getProfileId()) + ";" +
                CsvCodec.quoteDouble(value) +
                "\n";

    }

    @Override
    public String getDescription() {
        return MyApplication.getAppContext().getResources().getString(R.string.label_addon_event) + " " + DateHelper.getInstance().formatDateTime(getStartTime());
    }

    @Override
    public long getKey() {
        return rowId;
    }


    @Override
    public Entry copy() {
        return new EventEntry(this);
    }

    public void setTime(Date d) {
        this.time = d;
    }

    public Baby getType() {
        return type;
    }

    public void setType(Baby type) {
        this.type = type;
    }

    public double getMultiplier() {
        return  1.0;
    }

    public String getEventName() {
        return getTypeName();
    }

    public int getTypeCode() {
        // The code reported here is the type's color.
        return getType().getColor();
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }


    public static void importEvent(Map<Long, Long> parentIds, Map<Long, Long> ids, String[] fields) {
        // Rows with any other field count are skipped without notice.
        if (fields.length == 6) {
            int i = 1;

            Date d = DateHelper.getInstance().parseImportDate(CsvCodec.unmaskFields(fields[i]));
            i += 1;
            // Field 2 is an exported id translated through ids, and field 4 is translated through
            // parentIds; a key absent from either map makes the unboxing throw
            // NullPointerException.
            long r = ids.get(Long.parseLong(CsvCodec.unmaskFields(fields[i])));
            // field 3 holds the comments, read after the entry is saved
            i += 2;
            long baby = parentIds.get(Long.parseLong(CsvCodec.unmaskFields(fields[i])));
            i += 1;
            double value = Double.parseDouble(CsvCodec.unmaskFields(fields[i]));

            // The returned id keys every comment added below; each split piece of field 3 becomes
            // one comment.
            long id = EventDatabase.getInstance().saveEntry(
                    new EventRecord(-1L, baby, d, r, value),
                    false);

            String cs = CsvCodec.unmaskFields(fields[3]);

            String[] comms = CsvCodec.splitFields(cs);
            for (String comment : comms) {
                EventCompositeDatabase.getInstance().addComment(id, comment, true, false);
            }

        }

    }
}
