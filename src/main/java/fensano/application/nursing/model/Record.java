package fensano.application.nursing.model;

import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.alarms.TodoAlarmManager;
import fensano.application.nursing.exchange.CsvCodec;
import fensano.library.utilities.common.DateHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class Record {

    public Record(long rowId, Date time, EntryType type, int position, long sourceId, long parentId, EntryType.Category category) {
        this.rowId = rowId;
        this.time = time;
        this.type = type;
        this.position = position;
        this.sourceId = sourceId;
        this.parentId = parentId;
        this.category = category;
    }

    public EntryType getType() {
        return type;
    }

    public Date getDate() {
        return time;
    }

    public int getPosition() {
        return position;
    }

    public long getParentId() {
        return parentId;
    }

    public String getTypeLabel() {
        Resources res = MyApplication.getAppContext().getResources();
        String typeStr = "";

        if (this.type.isDaily()) {
            typeStr = res.getString(R.string.label_todo_daily);
        } else if (this.type.isWeekly()) {
            typeStr = res.getString(R.string.label_todo_weekly);

        } else if (this.type.isMonthly()) {

            typeStr = res.getString(R.string.label_todo_monthly);

        } else if (this.type.isInterval()) {
            typeStr = res.getString(R.string.label_options_interval);
        }
        return typeStr;
    }

    /**
     * For weekly types, position 0 to 6 is Monday to Sunday and any other value gives an empty
     * string. For monthly types it is a zero-based day, so 0 shows as "1.". For interval types it
     * counts minutes, e.g. 90 becomes 5400 seconds before formatting. Daily types give an empty
     * string, and Unknown falls back to the monthly style.
     */
    public String getDetailLabel() {
        Resources res = MyApplication.getAppContext().getResources();
        String posStr = "";

        if (this.type.isDaily()) {
            // daily entries carry no detail
        } else if (this.type.isWeekly()) {
            switch (position) {
                case 0:
                    posStr = res.getString(R.string.label_monday);
                    break;
                case 1:
                    posStr = res.getString(R.string.label_tuesday);
                    break;
                case 2:
                    posStr = res.getString(R.string.label_wednesday);
                    break;
                case 3:
                    posStr = res.getString(R.string.label_thursday);
                    break;
                case 4:
                    posStr = res.getString(R.string.label_friday);
                    break;
                case 5:
                    posStr = res.getString(R.string.label_saturday);
                    break;
                case 6:
                    posStr = res.getString(R.string.label_sunday);
                    break;

            }

        } else if (this.type.isMonthly()) {

            posStr = (position + 1) + ".";

        } else if (this.type.isInterval()) {
            posStr = DateHelper.formatDurationSecondsOpt(position * 60, true, false);
        } else {
            posStr = (position + 1) + ".";
        }
        return posStr;
    }

    public long getRowId() {
        return rowId;
    }

    public long getSourceId() {
        return sourceId;
    }


    public EntryType.Category getCategory() {
        return category;
    }

    private long rowId = -1;
    private Date time = null;
    private EntryType type = EntryType.Event_Daily;
    private int position = 0;
    private long sourceId = -1;
    private long parentId = -1;
    private EntryType.Category category = null;


    public void setType(EntryType t) {
        this.type = t;
    }

    public void setTime(Date t) {
        this.time = t;
    }

    public void setCategory(EntryType.Category category) { this.category = category; }

    @Override
    public String toString() {
        return rowId + "-" + getTypeLabel() + "-" + getDetailLabel() + "-" + DateHelper.getInstance().formatTime(getDate());
    }

    /**
     * Converts the same Monday-first position 0 to 6 used by getDetailLabel into a
     * java.util.Calendar day constant; any other value falls back to Calendar.MONDAY.
     */
    public static int toCalendarDay(int pos) {
        int rMonday = Calendar.MONDAY;

        switch (pos) {
            case 0:
                rMonday = Calendar.MONDAY;
                break;
            case 1:
                rMonday = Calendar.TUESDAY;
                break;
            case 2:
                rMonday = Calendar.WEDNESDAY;
                break;
            case 3:
                rMonday = Calendar.THURSDAY;
                break;
            case 4:
                rMonday = Calendar.FRIDAY;
                break;
            case 5:
                rMonday = Calendar.SATURDAY;
                break;
            case 6:
                rMonday = Calendar.SUNDAY;
                break;

        }

        return rMonday;

    }

    /**
     * After the tag come the date, type code, position, sourceId, parentId and category code; a
     * null category is written as the text null so importRecord can restore it.
     */
    public String serialize() {
        String catStr = "null";
        if (category != null) catStr = Integer.toString(category.getCode());
        return
                CsvCodec.quoteInt(16) + ";" +
                        CsvCodec.quoteString(DateHelper.getInstance().formatDateTimeSeconds(getDate())) + ";" +
                        CsvCodec.quoteInt(getType().getCode()) + ";" +
                        CsvCodec.quoteInt(getPosition()) + ";" +
                        CsvCodec.quoteLong(sourceId) + ";" +
                        CsvCodec.quoteLong(parentId) + ";" +
                        CsvCodec.quoteString(catStr) +
                        "\n";

    }


    /**
     * Reads the five-field form, which has no parent or category: the date, the type code, the
     * position and a source id mapped through ids. The alarm is saved with -1 for the row id and
     * the parent and a null category. Rows of other lengths are ignored.
     */
    public static void importShortRecord(Map<Long, Long> parentIds, Map<Long, Long> ids, String[] fields) {
        if (fields.length == 5) {
            int i = 1;
            Date d = DateHelper.getInstance().parseImportDate(CsvCodec.unmaskFields(fields[i]));
            i += 1;
            int t = Integer.parseInt(CsvCodec.unmaskFields(fields[i]));
            i += 1;
            int p = Integer.parseInt(CsvCodec.unmaskFields(fields[i]));
            i += 1;
            // A source id missing from ids makes the unboxing throw NullPointerException.
            long r = ids.get(Long.parseLong(CsvCodec.unmaskFields(fields[i])));

            TodoAlarmManager.getInstance().saveAlarm(-1L, EntryType.fromCode(t), d, p, r, -1L, null);
        }


    }

    /**
     * Reads the seven-field form that serialize writes, in the same column order.
     */
    public static void importRecord(Map<Long, Long> parentIds, Map<Long, Long> ids, String[] fields) {
        if (fields.length == 7) {
            int i = 1;
            Date d = DateHelper.getInstance().parseImportDate(CsvCodec.unmaskFields(fields[i]));
            i += 1;
            int t = Integer.parseInt(CsvCodec.unmaskFields(fields[i]));
            i += 1;
            int p = Integer.parseInt(CsvCodec.unmaskFields(fields[i]));
            i += 1;
            long id = Long.parseLong(CsvCodec.unmaskFields(fields[i]));
            long r = -1;
            // An exported -1 means no source and stays -1 without a map lookup; the parent id
            // below is handled the same way through parentIds.
            if (id != -1) r = ids.get(id);
            i += 1;

            long pId = Long.parseLong(CsvCodec.unmaskFields(fields[i]));
            long pR = -1;
            if (pId != -1) pR = parentIds.get(pId);

            i += 1;

            String cat = CsvCodec.unmaskFields(fields[i]);
            EntryType.Category category = null;
            // The null marker is matched without regard to case; any other text must parse as an
            // integer code, and an unknown code becomes EntryType.Category.Unknown.
            if (!cat.toLowerCase().equals("null")) {
                category = EntryType.Category.fromCode(Integer.parseInt(cat));

            }

            TodoAlarmManager.getInstance().saveAlarm(-1L, EntryType.fromCode(t), d, p, r, pR, category);
        }


    }


}
