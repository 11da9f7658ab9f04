/*
 * Lists the kinds of entry, each with a stored numeric code and the package-level Category it
 * belongs to. Predicates and localized labels tell sides and feeding types apart. Labels read
 * string resources through the application context, so they need a running app.
 */
package fensano.application.nursing.model;

import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

public enum EntryKind {
    Nursing_Left(0, Category.Food),
    Nursing_Right(1, Category.Food),
    Feeding_Food(2, Category.Food),
    Sleeping(3, Category.Sleeping),
    Crying(4, Category.Sleeping),
    CompositeFood(5, Category.Food),
    CompositeSleeping(6, Category.Sleeping),
    Undefined(7, Category.Undefined),
    CompositeRunning(8, Category.Undefined),
    Pumping_Left(9, Category.Pumping),
    Pumping_Right(10, Category.Pumping),
    Pumping_Both(11, Category.Pumping),
    CompositePumping(12, Category.Pumping),
    Event(13, Category.Event),
    CompositeEvent(14, Category.Event),
    Measurement(15, Category.Measurement),
    CompositeMeasurement(16, Category.Measurement),
    Feeding_Mothermilk(17, Category.Food),
    Feeding_Water(18, Category.Food),
    Feeding_Formula(19, Category.Food);


    /**
     * The persisted code that fromCode looks up; it is set explicitly rather than taken from the
     * ordinal, so reordering the constants does not change stored values.
     */
    private int code = -1;
    private Category group;

    /**
     * Scans every constant in turn; an unknown code returns null.
     */
    public static EntryKind fromCode(int code) {

        for (EntryKind kind : EntryKind.values()) {
            if (kind.getCode() == code)
                return kind;
        }
        return null;
    }

    private EntryKind(int code, Category group) {
        this.code = code;
        this.group = group;
    }

    public int getCode() {
        return this.code;
    }

    public boolean isComposite() {
        // Only the food, sleeping and pumping composites are counted here.
        if (code == CompositeFood.getCode() || code == CompositeSleeping.getCode() || code == CompositePumping.getCode()) {
            return true;
        }
        return false;
    }

    public boolean isNursing() {
        return code == Nursing_Left.getCode() || code == Nursing_Right.getCode();
    }

    public Category getGroup() {
        return this.group;
    }

    public boolean isLeftSide() {
        // Pumping_Both counts as both left and right; Sleeping counts as left and Crying as right,
        // matching isRightSide.
        return (this == Nursing_Left || this == Sleeping || this == Pumping_Left || this == Pumping_Both);
    }

    public boolean isRightSide() {
        return (this == Nursing_Right || this == Crying || this == Pumping_Right || this == Pumping_Both);
    }

    /**
     * Returns an empty string for every kind except the four one-sided nursing and pumping kinds,
     * and Pumping_Both also gets an empty string.
     */
    public String getSideLabel() {
        Resources res = MyApplication.getAppContext().getResources();
        String label = "";
        if (this == Nursing_Left || this == Pumping_Left) {
            label = res.getString(R.string.label_left);

        } else if (this == Nursing_Right || this == Pumping_Right) {
            label = res.getString(R.string.label_right);
        }
        return label;
    }

    public boolean isFeeding() {
        return this == Feeding_Food || this == Feeding_Formula || this == Feeding_Mothermilk || this == Feeding_Water;
    }

    /**
     * Empty for kinds that are not feedings.
     */
    public String getFeedingLabel() {
        Resources res = MyApplication.getAppContext().getResources();
        String label = "";
        if (this == Feeding_Food) {
            label = res.getString(R.string.label_food);

        } else if (this == Feeding_Water) {
            label = res.getString(R.string.label_water);
        } else if (this == Feeding_Formula) {
            label = res.getString(R.string.label_formula);
        } else if (this == Feeding_Mothermilk) {
            label = res.getString(R.string.label_mothermilk);
        }
        return label;
    }

    /**
     * Like isFeeding but without Feeding_Food.
     */
    public boolean isLiquidFeed() {
        return (this == Feeding_Water || this == Feeding_Formula || this == Feeding_Mothermilk);
    }
}
