/*
 * Classifies the schedule types used by Record by activity group and frequency, each with a stored
 * numeric code. fromGroupAndFrequency builds a type from a package-level Category and a Frequency,
 * and getGroup maps it back, so the supported pairs round-trip. The predicates split the constants
 * by activity and by frequency. The nested Category is a separate enum of feeding subcategories
 * with its own codes and labels.
 */
package fensano.application.nursing.model;

import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.util.ArrayList;
import java.util.List;

public enum EntryType {
    Event_Daily(0),
    Event_Weekly(1),
    Event_Monthly(2),
    Unknown(3),
    Nursing_Daily(4),
    Nursing_Interval(5),
    Sleeping_Daily(6),
    Sleeping_Interval(7),
    Pumping_Daily(8),
    Pumping_Interval(9),
    Event_Interval(10);

    private int code = -1;

    private EntryType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Unlike EntryKind.fromCode, an unknown code yields Unknown rather than null, so callers need
     * no null check.
     */
    public static EntryType fromCode(int code) {
        for (EntryType type : EntryType.values()) {
            if (type.getCode() == code)
                return type;
        }
        return Unknown;
    }

    /**
     * Every constant except Unknown passes exactly one of the four activity predicates and exactly
     * one of isDaily, isWeekly, isMonthly and isInterval; Unknown passes none.
     */
    public boolean isEvent() {
        return this == Event_Daily || this == Event_Weekly || this == Event_Monthly || this == Event_Interval;
    }

    public boolean isNursing() {
        return this == Nursing_Daily || this == Nursing_Interval;
    }

    public boolean isSleeping() {
        return this == Sleeping_Daily || this == Sleeping_Interval;
    }

    public boolean isPumping() {
        return this == Pumping_Daily || this == Pumping_Interval;
    }

    public boolean isDaily() {
        return this == Event_Daily || this == Nursing_Daily || this == Sleeping_Daily || this == Pumping_Daily;
    }

    public boolean isWeekly() {
        return this == Event_Weekly;
    }

    public boolean isMonthly() {
        return this == Event_Monthly;
    }

    public boolean isInterval() {
        return this == Event_Interval || this == Nursing_Interval || this == Sleeping_Interval || this == Pumping_Interval;
    }

    /**
     * Event types and Unknown get an empty label.
     */
    public String getLabel() {
        Resources res = MyApplication.getAppContext().getResources();
        String lbl = "";
        if (this.isNursing()) {
            lbl = res.getString(R.string.label_addon_nursing_feeding);
        } else if (this.isSleeping()) {
            lbl = res.getString(R.string.label_sleeping);
        } else if (this.isPumping()) {
            lbl = res.getString(R.string.label_pumping);
        }
        return lbl;
    }

    public enum Frequency {
        Daily,
        Monthly,
        Weekly,
        frequency,
        Interval;
    }

    /**
     * The package-level Category is written out in full because the nested Category below shadows
     * it inside this enum. Only Event accepts Weekly and Monthly, and Food maps to the nursing
     * types. Any other pair, such as Food with Weekly or an Undefined group, gives Unknown.
     * Example: Pumping with Interval gives Pumping_Interval, whose getGroup returns Pumping again.
     */
    public static EntryType fromGroupAndFrequency(fensano.application.nursing.model.Category group, Frequency frequency) {
        EntryType type = Unknown;

        if (group == fensano.application.nursing.model.Category.Food && frequency == Frequency.Interval) type = Nursing_Interval;
        else if (group == fensano.application.nursing.model.Category.Food && frequency == Frequency.Daily) type = Nursing_Daily;
        else if (group == fensano.application.nursing.model.Category.Sleeping && frequency == Frequency.Interval)
            type = Sleeping_Interval;
        else if (group == fensano.application.nursing.model.Category.Sleeping && frequency == Frequency.Daily)
            type = Sleeping_Daily;
        else if (group == fensano.application.nursing.model.Category.Pumping && frequency == Frequency.Interval)
            type = Pumping_Interval;
        else if (group == fensano.application.nursing.model.Category.Pumping && frequency == Frequency.Daily) type = Pumping_Daily;
        else if (group == fensano.application.nursing.model.Category.Event && frequency == Frequency.Interval)
            type = Event_Interval;
        else if (group == fensano.application.nursing.model.Category.Event && frequency == Frequency.Daily) type = Event_Daily;
        else if (group == fensano.application.nursing.model.Category.Event && frequency == Frequency.Monthly) type = Event_Monthly;
        else if (group == fensano.application.nursing.model.Category.Event && frequency == Frequency.Weekly) type = Event_Weekly;


        return type;
    }

    /**
     * Inverse of fromGroupAndFrequency for the group; Unknown maps to Undefined.
     */
    public fensano.application.nursing.model.Category getGroup() {
        if (this.isNursing()) return fensano.application.nursing.model.Category.Food;
        if (this.isPumping()) return fensano.application.nursing.model.Category.Pumping;
        if (this.isSleeping()) return fensano.application.nursing.model.Category.Sleeping;
        if (this.isEvent()) return fensano.application.nursing.model.Category.Event;
        return fensano.application.nursing.model.Category.Undefined;

    }

    /**
     * Feeding subcategories with their own codes, distinct from the package-level Category used by
     * EntryKind.
     */
    public enum Category {
        FoodNursing(0),
        Nursing(1),
        Food(2),
        Unknown(3),
        Sleeping(4),
        Pumping(5),
        Event(6);

        private int code;

        private Category(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Returns Unknown for an unmatched code.
         */
        public static Category fromCode(int code) {
            for (Category type : Category.values()) {
                if (type.getCode() == code)
                    return type;
            }
            return Unknown;
        }

        /**
         * Unknown and Event get an empty label.
         */
        public static String getLabel(Category cat) {
            Resources res = MyApplication.getAppContext().getResources();
            String name = "";
            if (cat == Food)
                name = res.getString(R.string.label_food);
            else if (cat == Category.Nursing)
                name = res.getString(R.string.label_breastfeeding);
            else if (cat == FoodNursing)
                name = res.getString(R.string.label_nursing_feeding);
            else if (cat == Sleeping)
                name = res.getString(R.string.label_sleeping);
            else if (cat == Pumping)
                name = res.getString(R.string.label_pumping);

            return name;
        }

        /**
         * Only the package-level Food group has subcategories; any other group, or null, gives an
         * empty list.
         */
        public static List<Category> getCategoriesFor(fensano.application.nursing.model.Category cat) {
            List<Category> c = new ArrayList<Category>();
            if (cat == fensano.application.nursing.model.Category.Food) {
                c.add(FoodNursing);
                c.add(Nursing);
                c.add(Food);

            }
            return c;
        }

    }
}
