package fensano.application.nursing.summary.types;

import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.common.MeasurementUnits;

/**
 * Base for summary entry types. Identity is the name alone, so subclasses sharing a name are equal
 * and hash alike.
 */
public abstract class EntryType {

    private final String typeName;
    /**
     * These caches are null until first computed and never reset, so a later theme change doesn't
     * reach an existing instance.
     */
    protected Integer cachedTypeId = null;
    protected Integer cachedValueId = null;
    /**
     * Fetched at construction, so the application context must exist before any type is created.
     */
    protected Resources resources = MyApplication.getAppContext().getResources();
    protected MeasurementUnits unitConverter = MeasurementUnits.getInstance();

    public EntryType(String name) {
        this.typeName = name;
    }

    /**
     * Returns this type's name (used as grouping key)
     */
    public String getName() {
        return typeName;
    }

    /**
     * Returns a display-friendly label for this type
     */
    public abstract String getLabel();

    /**
     * Formats a sum value as display string
     */
    public abstract String formatValue(double sum);

    /**
     * Returns the color used for this type
     */
    public abstract int getTypeId();

    /**
     * Returns the color derived from getTypeId(), cached after the first call
     */
    public int getValueId() {
        if (cachedValueId == null) {
            cachedValueId = ThemeColors.getInstance().withFullAlpha(getTypeId());
        }
        return cachedValueId;
    }

    /**
     * Resolves the color for a given entry kind with lazy caching
     */
    protected int resolveTypeId(EntryKind kind) {
        // Only the first kind passed is ever used. Later calls return the cached color whatever
        // kind they pass.
        if (cachedTypeId == null) {
            cachedTypeId = ThemeColors.getInstance().getDimmedColor(kind);
        }
        return cachedTypeId;
    }

    /**
     * Compares two types by name
     */
    @Override
    public boolean equals(Object other) {
        boolean equal = true;
        if (!(other instanceof EntryType)) {
            equal = false;
        } else {
            EntryType otherType = (EntryType) other;
            // The subclass is ignored; only typeName is compared, matching hashCode.
            equal = this.typeName.equals(((EntryType) other).typeName);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        return typeName.hashCode();
    }

    /**
     * Formats a zero-amount placeholder value
     */
    public String formatZero() {
        // Subclasses may override this to show something other than a formatted zero.
        return formatValue(0);
    }
}
