// Stand-in for the TwoWayGridView library (no registry serves it): only what HomeActivity calls.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A plain vertical android.widget.GridView (numColumns etc. come from the layout XML).
 * setAdapter, getChildAt and getFirstVisiblePosition are the platform's.
 */
public class TwoWayGridView extends GridView implements TwoWayAdapterView<ListAdapter> {

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Forwards GridView's own item clicks to the listener, with this grid as parent. */
    public void setOnItemClickListener(final TwoWayAdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(TwoWayGridView.this, view, position, id);
            }
        });
    }
}
