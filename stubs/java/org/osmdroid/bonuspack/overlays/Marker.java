// Stand-in for osmdroid bonuspack's overlays (no registry serves it): only what MapActivity calls.
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * An icon at a position. A confirmed single tap on the icon opens the info window above it.
 * With a null icon nothing is drawn and taps are not caught.
 */
public class Marker extends Overlay {

    private GeoPoint mPosition = new GeoPoint(0.0, 0.0);
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1.0f;
    private Drawable mIcon;
    private String mTitle;
    private Object mRelatedObject;
    private MarkerInfoWindow mInfoWindow;
    private final Point mPoint = new Point();

    public Marker(MapView mapView) {
        super(mapView.getContext());
    }

    public void setPosition(GeoPoint position) {
        mPosition = position;
    }

    public GeoPoint getPosition() {
        return mPosition;
    }

    /** Fractions of the icon's width and height that sit on the position. */
    public void setAnchor(float anchorU, float anchorV) {
        mAnchorU = anchorU;
        mAnchorV = anchorV;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setRelatedObject(Object relatedObject) {
        mRelatedObject = relatedObject;
    }

    public Object getRelatedObject() {
        return mRelatedObject;
    }

    public void setInfoWindow(MarkerInfoWindow infoWindow) {
        mInfoWindow = infoWindow;
    }

    /** Opens the info window (if any) with its bottom centre on the top centre of the icon. */
    public void showInfoWindow() {
        if (mInfoWindow == null) {
            return;
        }
        int offsetX = (int) ((0.5f - mAnchorU) * iconWidth());
        int offsetY = -(int) (mAnchorV * iconHeight());
        mInfoWindow.open(this, mPosition, offsetX, offsetY);
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || mIcon == null) {
            return;
        }
        mIcon.setBounds(iconBounds(mapView));
        mIcon.draw(canvas);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        if (mIcon == null) {
            return false;
        }
        // Event coordinates are view-relative; toPixels gives coordinates on the map's canvas.
        Rect screen = mapView.getProjection().getIntrinsicScreenRect();
        int x = (int) event.getX() + (screen != null ? screen.left : 0);
        int y = (int) event.getY() + (screen != null ? screen.top : 0);
        if (!iconBounds(mapView).contains(x, y)) {
            return false;
        }
        showInfoWindow();
        return true;
    }

    private Rect iconBounds(MapView mapView) {
        mapView.getProjection().toPixels(mPosition, mPoint);
        int left = mPoint.x - (int) (mAnchorU * iconWidth());
        int top = mPoint.y - (int) (mAnchorV * iconHeight());
        return new Rect(left, top, left + iconWidth(), top + iconHeight());
    }

    private int iconWidth() {
        return mIcon == null ? 0 : Math.max(0, mIcon.getIntrinsicWidth());
    }

    private int iconHeight() {
        return mIcon == null ? 0 : Math.max(0, mIcon.getIntrinsicHeight());
    }
}
