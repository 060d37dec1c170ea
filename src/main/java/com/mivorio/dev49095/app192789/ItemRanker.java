/*
 * Scores candidates by their history records and then sorts them. Weights are reset to zero and
 * indexed by package name. Records are then walked from last to first, and each matching one adds
 * its weight times a factor that starts at 1.0 and shrinks by 0.95 per match. For example, three
 * matching records of weight 1 give 1 + 0.95 + 0.9025 = 2.8525.
 */
package com.mivorio.dev49095.app192789;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ItemRanker implements PairListListener {
    /**
     * Reused across calls and cleared first, so entries from an earlier list do not carry over.
     */
    private final Map scores;
    final ActivityChooserModel owner;

    private ItemRanker(ActivityChooserModel model) {
        owner = model;
        this.scores = new HashMap();
    }

    ItemRanker(ActivityChooserModel model, byte b) {
        this(model);
    }

    @Override
    public final void onListsReceived(List weightList, List recordList) {
        Map<String, ResolveInfoWeight> scoreMap = this.scores;
        scoreMap.clear();
        int weightCount = weightList.size();
        for (int i = 0; i < weightCount; ++i) {
            ResolveInfoWeight entry = (ResolveInfoWeight) weightList.get(i);
            entry.weight = 0.0f;
            // If two candidates share a package name, only the later one in the list receives
            // weight.
            scoreMap.put(entry.resolveInfo.activityInfo.packageName, entry);
        }
        float weightScale = 1.0f;
        for (int i = recordList.size() - 1; i >= 0; --i) {
            ActivityTimeWeight r = (ActivityTimeWeight) recordList.get(i);
            ResolveInfoWeight entry = scoreMap.get(r.activity.getPackageName());
            // Records for packages not among the candidates are skipped and do not shrink the
            // factor.
            if (entry != null) {
                entry.weight += r.weight * weightScale;
                weightScale *= 0.95f;
            }
        }
        // The final order comes from ResolveInfoWeight's own compareTo.
        Collections.sort(weightList);
    }
}
