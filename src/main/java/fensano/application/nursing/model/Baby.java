package fensano.application.nursing.model;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.exchange.CsvCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds a name, a color, a list position, an amount type, a visible flag and attached alarms;
 * identity rests on the id alone.
 */
public class Baby {

    private long id;

    private String name = "";
    private int color = -1;
    private int position = -1;
    private long profileId = -1;
    private int type = 0;
    private boolean visible = false;

    private List<Record> alarms = new ArrayList<>();

    public Baby(long id, String name, int color, int position, long profileId, int type, boolean visible) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.position = position;
        this.profileId = profileId;
        this.type = type;
        this.visible = visible;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Starts with id -1 and the first wheel color. The active profile id is stored in the
     * profileId field, which serialize writes out and parseBaby reads back as the owning profile
     * id.
     */
    public static Baby createDefault() {
        return new Baby(
                -1,
                "",
                MyApplication.getAppContext().getResources().getColor(R.color.Color_Wheel_Color_0),
                -1,
                Navigator.getInstance().getActiveProfileId(),
                0,
                false
        );
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public int getPosition() {
        return position;
    }

    /**
     * A non-Baby falls back to identity and is never equal. Babies with the same id are equal,
     * including two unsaved ones with id -1.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Baby)) {
            return super.equals(o);
        }
        return this.id == ((Baby) o).getId();
    }

    /**
     * Truncates the long id to int; equal ids still give equal hashes, as equals requires.
     */
    @Override
    public int hashCode() {
        return (int) id;
    }

    public void addAlarm(Record entry ) {
        alarms.add( entry );
    }

    /**
     * Returns the live list, so changes made by callers show up here.
     */
    public List<Record> getAlarms() {
        return alarms;
    }

    /**
     * Set the id of this Baby.
     *
     * @param id The new id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Seven fields: type code 10, id, name, color, position, profile id and type. The
     * visible flag is not written.
     */
    public String serialize() {
        return CsvCodec.quoteInt(10) + ";"
                + CsvCodec.quoteLong(getId()) + ";"
                + CsvCodec.quoteString(getName()) + ";"
                + CsvCodec.quoteInt(getColor()) + ";"
                + CsvCodec.quoteInt(getPosition()) + ";"
                + CsvCodec.quoteLong(profileId) + ";"
                + CsvCodec.quoteInt(getType()) + "\n";
    }

    /**
     * Reads an entry from an input line, stores it and records the mapping from its old id to the new one.
     *
     * @param oldIdToIdMap Maps the profile IDs as stored in the input file to the current ones
     * @param idMap Receives the mapping from the old id of this entry to the new one
     * @param entry The line from input file
     */
    public static void parseBaby(Map<Long, Long> oldIdToIdMap, Map<Long, Long> idMap, String[] entry ) {
        // Rows of any other width are skipped without notice.
        if (entry.length != 7)
            return;

        long oldId = Long.parseLong(CsvCodec.unmaskFields(entry[1]));
        String name = CsvCodec.unmaskFields(entry[2]);
        int color = Integer.parseInt(CsvCodec.unmaskFields(entry[3]));
        int position = Integer.parseInt(CsvCodec.unmaskFields(entry[4]));
        long oldProfileId = Long.parseLong(CsvCodec.unmaskFields(entry[5]));
        // The profile must already be mapped; a missing key unboxes null and throws
        // NullPointerException.
        long profileId = oldIdToIdMap.get(oldProfileId);
        int  type = Integer.parseInt(CsvCodec.unmaskFields(entry[6]));

        long tocId = EventDatabase.getInstance().saveEventType(
                -1,
                name,
                color,
                position,
                false,
                profileId,
                type,
                false
        );
        // Records the new id under the old one so references to this row can be translated.
        idMap.put( oldId, tocId );
    }

    public long getProfileId() {
        return profileId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
