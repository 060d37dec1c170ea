/*
 * Immutable value that ties an activity component to a long time and a float weight, with equality
 * and hashing based on all three fields. Both constructors set every field once, and the fields
 * are final, so an instance never changes after it is built.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {
    public final ComponentName activity;
    public final long time;
    public final float weight;

    public ActivityTimeWeight(ComponentName componentname, long l, float f) {
        activity = componentname;
        time = l;
        weight = f;
    }

    public ActivityTimeWeight(String s, long l, float f) {
        // ComponentName.unflattenFromString returns null for a string it cannot parse, so activity
        // may be null; equals, hashCode and toString all accept that.
        this(ComponentName.unflattenFromString(s), l, f);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            ActivityTimeWeight activitytimeweight = (ActivityTimeWeight)obj;
            if (activity == null) {
                if (activitytimeweight.activity != null) {
                    return false;
                }
            } else if (!activity.equals(activitytimeweight.activity)) {
                return false;
            }
            if (time != activitytimeweight.time) {
                return false;
            }
            // Comparing raw float bits makes NaN equal to itself and tells 0.0f apart from -0.0f,
            // which keeps equals consistent with hashCode.
            if (Float.floatToIntBits(weight) != Float.floatToIntBits(activitytimeweight.weight)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The usual 31-multiplier combine: 31 plus the activity hash (0 when null), times 31 plus
        // the long time folded into an int by XOR of its high and low halves, times 31 plus the
        // weight's float bits.
        return (31 * (31 * (((activity != null) ? activity.hashCode() : 0) + 31) + (int)(time ^ time >>> 32)) + Float.floatToIntBits(weight));
    }

    @Override
    public final String toString() {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("[");
        stringbuilder.append("; activity:").append(activity);
        stringbuilder.append("; time:").append(time);
        // new BigDecimal(float) widens to double and prints the exact binary value, so a weight of
        // 0.1f appears as a long decimal rather than 0.1.
        stringbuilder.append("; weight:").append(new BigDecimal(weight));
        stringbuilder.append("]");
        return stringbuilder.toString();
    }
}
