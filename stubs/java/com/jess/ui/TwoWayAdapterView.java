// Stand-in for the TwoWayGridView library (no registry serves it): only what HomeActivity calls.
package com.jess.ui;

import android.view.View;
import android.widget.Adapter;

/** Implemented by TwoWayGridView, so a grid can be passed as TwoWayAdapterView<?>. */
public interface TwoWayAdapterView<T extends Adapter> {

    interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }
}
