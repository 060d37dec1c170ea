/*
 * Pairs a ResolveInfo with a float weight for an activity chooser model. Ordering and equality
 * both depend on the weight alone.
 */
package com.mivorio.dev49095.app192789;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveInfoWeight implements Comparable {
    final ActivityChooserModel model;
    public final ResolveInfo resolveInfo;
    public float weight;

    public ResolveInfoWeight(ActivityChooserModel model, ResolveInfo resolveInfo) {
        this.model = model;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(Object another) {
        // Sorts by descending weight, because the bit patterns of non-negative floats grow with
        // their value. Example: with weights 2.0 and 1.0, the result is positive for the 1.0
        // entry, so 2.0 comes first.
        return Float.floatToIntBits(((ResolveInfoWeight) another).weight) - Float.floatToIntBits(this.weight);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // resolveInfo and model are not compared, so two entries with equal weights are equal;
        // hashCode matches this by using only the weight.
        if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(((ResolveInfoWeight) obj).weight)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(this.weight) + 31;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo").append(":").append(this.resolveInfo.toString());
        // BigDecimal prints the float's exact binary value; for example, 0.1f appears as
        // 0.100000001490116119384765625.
        builder.append("; weight").append(":").append(new BigDecimal(this.weight));
        builder.append("]");
        return builder.toString();
    }
}
