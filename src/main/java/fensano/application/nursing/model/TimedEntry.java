/*
 * Base class for entries that have a start time, an end time and a composite id. serialize writes
 * a seven-field line that importWithRef reads back, and subclasses supply typeCode and may append
 * extra fields. importWithRef swaps the profile id through the map filled by profile import.
 * importAuto handles a six-field form with no profile column and assigns the entry to the profile
 * from getOrCreateFirstProfile. Both resolve the name id and save an IntervalRecord into the
 * composite table that belongs to the kind's category.
 */
package fensano.application.nursing.model;

import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.IntervalRecord;
import fensano.application.nursing.exchange.CsvCodec;
import fensano.application.nursing.exchange.ExportImportManager;
import fensano.library.utilities.common.DateHelper;

import java.util.Date;
import java.util.Map;

/**
 * An entry with a start and end time. Its composite id is also returned as the key and exported
 * as the record id.
 */
public abstract class TimedEntry extends Entry {

    protected long compositeId;
    protected Date startTime;
    protected Date endTime;

    public TimedEntry(long id, long parentId, Date startTime, Date endTime, EntryKind kind, long compositeId) {
        super(id, parentId, kind);
        this.startTime = startTime;
        this.endTime = endTime;
        this.compositeId = compositeId;
    }

    public TimedEntry(TimedEntry entry) {
        super(entry);
        startTime = entry.getStartTime();
        endTime = entry.getEndTime();
        // The copy takes the composite id through getKey rather than reading the field directly.
        compositeId = entry.getKey();
    }

    public static void importWithRef(Map<Long, Long> map, String[] items) {
        // Lines that do not have exactly seven fields are ignored.
        if (items.length == 7) {

            // 0:Type;1:StartDate;2:EndDate;3:EntryKind;4:RecordId;5:Name;6:ProfileId
            Date startTime = DateHelper.getInstance().parseImportDate(CsvCodec.unmaskFields(items[1]));
            Date endTime = DateHelper.getInstance().parseImportDate(CsvCodec.unmaskFields(items[2]));
            EntryKind kind = EntryKind.fromCode(Integer.parseInt(CsvCodec.unmaskFields(items[3])));
            Long recordId = Long.parseLong(CsvCodec.unmaskFields(items[4]));
            String[] names = CsvCodec.splitFields(CsvCodec.unmaskFields(items[5]));
            Category category = kind.getGroup();

            long nameId = ExportImportManager.getInstance().resolveId(recordId, names, category);

            long oldProfileId = Long.parseLong(CsvCodec.unmaskFields(items[6]));
            // Unboxing the result of map.get throws a NullPointerException when the old profile id
            // is not in the map, so profile lines must be imported first.
            long newProfileId = map.get(oldProfileId);

            // The target table comes from the kind's group, so kinds from different groups are
            // saved into different tables.
            DatabaseRegistry.getInstance().getCompositeTable(category).saveEntry(new IntervalRecord(-1, newProfileId, startTime, endTime, kind, nameId), false);

        }
    }

    public static void importAuto(String[] items) {
        // The six-field form has no profile column. Lines of any other length are ignored.
        if (items.length == 6) {

            // 0:Type;1:StartDate;2:EndDate;3:EntryKind;4:RecordId;5:Name
            Date startTime = DateHelper.getInstance().parseImportDate(CsvCodec.unmaskFields(items[1]));
            Date endTime = DateHelper.getInstance().parseImportDate(CsvCodec.unmaskFields(items[2]));
            EntryKind kind = EntryKind.fromCode(Integer.parseInt(CsvCodec.unmaskFields(items[3])));
            Long recordId = Long.parseLong(CsvCodec.unmaskFields(items[4]));
            String[] names = CsvCodec.splitFields(CsvCodec.unmaskFields(items[5]));
            Category category = kind.getGroup();

            long nameId = ExportImportManager.getInstance().resolveId(recordId, names, category);

            // With no profile id to swap, the entry goes to the profile returned by
            // getOrCreateFirstProfile.
            long newProfileId = DatabaseRegistry.getInstance().getSqlDatabase().getOrCreateFirstProfile(false).getId();

            DatabaseRegistry.getInstance().getCompositeTable(category).saveEntry(new IntervalRecord(-1, newProfileId, startTime, endTime, kind, nameId), false);

        }
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public Date getEndTime() {
        return endTime;
    }

    @Override
    public long getKey() {
        return compositeId;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public long getSpan() {
        // An entry without an end time reports a span of 0. Otherwise the span is the number of
        // seconds from start to end.
        return endTime == null ? 0 : DateHelper.secondsBetween(startTime, endTime);
    }

    public String formatRange(boolean always, boolean withSeconds) {
        return DateHelper.formatDuration(startTime, endTime, always, withSeconds);
    }

    protected abstract int typeCode();

    /**
     * Seven fields, in the order read by importWithRef. Field 6 is the profile id. Subclasses
     * append fields by stripping the trailing newline.
     */
    @Override
    public String serialize() {
        // Both dates are written with seconds. Field 5 joins the record names for this key and
        // group, and the importers split them back with splitFields before resolving the name id.
        return CsvCodec.quoteInt(typeCode()) + ";" +
                CsvCodec.quoteString(DateHelper.getInstance().formatDateTimeSeconds(getStartTime())) + ";" +
                CsvCodec.quoteString(DateHelper.getInstance().formatDateTimeSeconds(getEndTime())) + ";" +
                CsvCodec.quoteInt(getKind().getCode()) + ";" +
                CsvCodec.quoteLong(getKey()) + ";" +
                CsvCodec.quoteString(CsvCodec.joinRecordNames(getKey(), getKind().getGroup())) + ";" +
                CsvCodec.quoteLong(getProfileId()) + "\n";
    }
}
