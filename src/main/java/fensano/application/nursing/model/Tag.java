/*
 * A named tag with a flag, compared by id unless either side carries the NO_ID sentinel, in which
 * case the names decide.
 */
package fensano.application.nursing.model;

public class Tag {
    /**
     * Sentinel for a tag without an id; the default id is -1, not this value, so a default tag
     * still compares by id.
     */
    public static int NO_ID = -9999;
    private long tagId = -1;
    private String name = "";
    private boolean flagged = false;

    public Tag(long tagId, String name, boolean flagged) {
        this.tagId = tagId;
        this.name = name;
        this.flagged = flagged;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public long getId() {
        return tagId;
    }

    public void setId(int i) {
        this.tagId = i;
    }

    @Override
    public boolean equals(Object obj) {
        if ((obj instanceof Tag)) {
            Tag other = (Tag) obj;

            if (other.getId() == NO_ID || getId() == NO_ID) {
                return other.getName().equals(getName());
            }

            return other.getId() == getId();

        } else {

            // A non-Tag argument can never be this object, so this returns false.
            return super.equals(obj);
        }

    }

    @Override
    public int hashCode() {
        // Equality may be decided by name or by id, so neither can be hashed; all tags share one hash.
        return 0;

    }
}
