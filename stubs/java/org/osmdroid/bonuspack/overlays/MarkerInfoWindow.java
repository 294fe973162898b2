// Stand-in for osmdroid bonuspack's overlays (no registry serves it): only what MapActivity calls.
package org.osmdroid.bonuspack.overlays;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * A bubble view shown as a child of the MapView, anchored to a GeoPoint. mView carries this
 * window as its tag, which is how closeAllInfoWindowsOn finds the open windows of a map.
 */
public class MarkerInfoWindow {

    protected View mView;
    protected MapView mMapView;

    public MarkerInfoWindow(int layoutResId, MapView mapView) {
        mMapView = mapView;
        mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, null);
        mView.setTag(this);
    }

    /** Called before the window is added to the map; item is the Marker. */
    public void onOpen(Object item) {
    }

    /**
     * Calls onOpen(item), then fills the TextView bubble_title (if the layout has one) with the
     * marker's title, then shows mView with its bottom centre at position + offset.
     */
    public void open(Object item, GeoPoint position, int offsetX, int offsetY) {
        onOpen(item);
        if (item instanceof Marker) {
            int titleId = mView.getResources().getIdentifier("bubble_title", "id", mView.getContext().getPackageName());
            View title = titleId != 0 ? mView.findViewById(titleId) : null;
            if (title instanceof TextView) {
                ((TextView) title).setText(((Marker) item).getTitle());
            }
        }
        close();
        MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, position, MapView.LayoutParams.BOTTOM_CENTER,
                offsetX, offsetY);
        mMapView.addView(mView, params);
    }

    public boolean isOpen() {
        return mView.getParent() != null;
    }

    public void close() {
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    /** Closes every info window currently shown on the map. */
    public static void closeAllInfoWindowsOn(MapView mapView) {
        ArrayList<MarkerInfoWindow> open = new ArrayList<MarkerInfoWindow>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            Object tag = mapView.getChildAt(i).getTag();
            if (tag instanceof MarkerInfoWindow) {
                open.add((MarkerInfoWindow) tag);
            }
        }
        for (MarkerInfoWindow window : open) {
            window.close();
        }
    }
}
