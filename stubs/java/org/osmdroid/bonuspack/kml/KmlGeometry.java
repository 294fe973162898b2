// Stand-in for osmdroid bonuspack's KML classes (no registry serves it): only what the app calls.
package org.osmdroid.bonuspack.kml;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

/** A Point (one coordinate) or LineString (several), coordinates in file order. */
public class KmlGeometry {
    public ArrayList<GeoPoint> mCoordinates = new ArrayList<GeoPoint>();
}
