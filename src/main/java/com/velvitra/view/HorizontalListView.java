/*
 * A HorizontalScrollView whose single LinearLayout row holds one child per adapter item, and fill
 * rebuilds that row whenever the adapter reports a change. Taps on children and calls to
 * performItemClick both reach the OnItemClickListener with the position and the adapter's item id.
 */
package com.velvitra.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** All the adapter's views in one scrolling row; for short lists. */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout row;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener listener;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // A HorizontalScrollView takes only one direct child, so items go into row rather than
        // into this view.
        addView(row = new LinearLayout(context));
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                fill();
            }
        });
        fill();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The listener gets a null parent. */
    public void performItemClick(int position) {
        // A listener must be set first, and position must be within the row's children.
        listener.onItemClick(null, row.getChildAt(position), position, adapter.getItemId(position));
    }

    // The present views go back to the adapter for reuse.
    private void fill() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = row.getChildAt(i);
            // Passing the present child as convertView lets the adapter rebind it; when the
            // adapter returns that same view, nothing is moved.
            View view = adapter.getView(i, old, row);
            if (view != old) {
                row.removeView(old);
                // The new view takes the old one's index, so child i stays item i.
                row.addView(view, i);
            }
            final int position = i;
            // The click listener is reset on every pass because a reused view may have been bound
            // to another position.
            view.setOnClickListener(v -> performItemClick(position));
        }
        // Drops the children past the new count: with 5 children and a count of 3, two views are
        // removed starting at index 3, and an equal count removes none.
        row.removeViews(count, row.getChildCount() - count);
    }
}
