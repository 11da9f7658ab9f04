package fensano.application.nursing.model;

import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

/**
 * Codes are persisted and read back by fromCode, so they must stay stable. Each kind belongs to
 * exactly one fixed group.
 */
public enum EntryKind {
    Nursing_Left(0, EntryGroup.Food),
    Nursing_Right(1, EntryGroup.Food),
    Feeding_Food(2, EntryGroup.Food),
    Sleeping(3, EntryGroup.Sleeping),
    Crying(4, EntryGroup.Sleeping),
    CompositeFood(5, EntryGroup.Food),
    CompositeSleeping(6, EntryGroup.Sleeping),
    Undefined(7, EntryGroup.Undefined),
    CompositeRunning(8, EntryGroup.Undefined),
    Pumping_Left(9, EntryGroup.Pumping),
    Pumping_Right(10, EntryGroup.Pumping),
    Pumping_Both(11, EntryGroup.Pumping),
    CompositePumping(12, EntryGroup.Pumping),
    Event(13, EntryGroup.Event),
    CompositeEvent(14, EntryGroup.Event),
    Measurement(15, EntryGroup.Measurement),
    CompositeMeasurement(16, EntryGroup.Measurement),
    Feeding_Mothermilk(17, EntryGroup.Food),
    Feeding_Water(18, EntryGroup.Food),
    Feeding_Formula(19, EntryGroup.Food);


    private int code = -1;
    private EntryGroup group;

    /**
     * Unlike EntryType.fromCode, an unknown code returns null here, so callers must check the
     * result.
     */
    public static EntryKind fromCode(int code) {

        for (EntryKind kind : EntryKind.values()) {
            if (kind.getCode() == code)
                return kind;
        }
        return null;
    }

    private EntryKind(int code, EntryGroup group) {
        this.code = code;
        this.group = group;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Only the Food, Sleeping and Pumping composites count. CompositeEvent, CompositeMeasurement
     * and CompositeRunning return false.
     */
    public boolean isComposite() {
        if (code == CompositeFood.getCode() || code == CompositeSleeping.getCode() || code == CompositePumping.getCode()) {
            return true;
        }
        return false;
    }

    public boolean isNursing() {
        return code == Nursing_Left.getCode() || code == Nursing_Right.getCode();
    }

    public EntryGroup getGroup() {
        return this.group;
    }

    /**
     * Sleeping counts as the left side and Crying as the right. Pumping_Both counts as both sides.
     */
    public boolean isLeftSide() {
        return (this == Nursing_Left || this == Sleeping || this == Pumping_Left || this == Pumping_Both);
    }

    public boolean isRightSide() {
        return (this == Nursing_Right || this == Crying || this == Pumping_Right || this == Pumping_Both);
    }

    /**
     * Only single-side nursing and pumping kinds get a label. Pumping_Both and all other kinds
     * return an empty string.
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
     * Every feeding kind except Feeding_Food.
     */
    public boolean isLiquidFeed() {
        return (this == Feeding_Water || this == Feeding_Formula || this == Feeding_Mothermilk);
    }
}
