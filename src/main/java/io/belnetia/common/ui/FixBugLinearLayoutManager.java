/*
 * A vertical LinearLayoutManager that swallows IndexOutOfBoundsException during layout and turns
 * off predictive item animations.
 */
package io.belnetia.common.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that skips a layout pass instead of crashing when the adapter's data
 * changed before RecyclerView was told ("Inconsistency detected").
 */
public class FixBugLinearLayoutManager extends LinearLayoutManager {

    public FixBugLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // False also skips RecyclerView's pre-layout pass for animations, one more place that
        // reads adapter positions.
        return false;
    }
}
