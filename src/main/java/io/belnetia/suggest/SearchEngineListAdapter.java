/*
 * Feeds a list view from a fixed list of SearchEngine objects, one Android single-choice row per
 * engine. The checked mark is kept by the list view's choice mode, not by this adapter. The list
 * is read at each call, so changes to it show after the data set is reported as changed.
 */
package io.belnetia.suggest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.belnetia.suggest.engine.SearchEngine;

import java.util.List;

/**
 * The rows of the search-engine chooser: each engine's icon and name, with the single-choice mark.
 */
public class SearchEngineListAdapter extends BaseAdapter {

    private final List<SearchEngine> engines;

    public SearchEngineListAdapter(List<SearchEngine> engines) {
        this.engines = engines;
    }

    @Override
    public int getCount() {
        return engines.size();
    }

    @Override
    public Object getItem(int position) {
        return engines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the engine.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The cast holds because the single-choice layout's
        // root is a CheckedTextView, which is a TextView.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        SearchEngine engine = engines.get(position);
        view.setText(engine.getName());
        // The engine icon goes on the left at its own size; the 0s clear the other three sides.
        view.setCompoundDrawablesWithIntrinsicBounds(engine.getIconRes(), 0, 0, 0);
        return view;
    }
}
