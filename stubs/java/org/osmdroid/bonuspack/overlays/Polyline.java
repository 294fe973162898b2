// Stand-in for osmdroid bonuspack's overlays (no registry serves it): only what MapActivity calls.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/** A line through its points, drawn with a stroke Paint of the given colour and width. */
public class Polyline extends Overlay {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<GeoPoint> mPoints = new ArrayList<GeoPoint>();

    public Polyline(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(10.0f);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    public void setPoints(List<GeoPoint> points) {
        mPoints = new ArrayList<GeoPoint>(points);
    }

    public List<GeoPoint> getPoints() {
        return new ArrayList<GeoPoint>(mPoints);
    }

    /**
     * This stub always joins the projected points with straight screen segments, whereas the
     * bonuspack Polyline can also draw geodesic lines when asked and responds to taps, which this
     * stub ignores.
     */
    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || mPoints.size() < 2) {
            return;
        }
        Path path = new Path();
        Point point = new Point();
        for (int i = 0; i < mPoints.size(); i++) {
            mapView.getProjection().toPixels(mPoints.get(i), point);
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        canvas.drawPath(path, mPaint);
    }
}
