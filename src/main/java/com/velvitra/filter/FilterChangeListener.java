/*
 * Callback for a filter pick, given its position in the list.
 */
package com.velvitra.filter;

public interface FilterChangeListener {
    void onFilterSelected(int position);
}
