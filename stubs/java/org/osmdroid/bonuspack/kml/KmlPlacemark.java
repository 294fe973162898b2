// Stand-in for osmdroid bonuspack's KML classes (no registry serves it): only what the app calls.
package org.osmdroid.bonuspack.kml;

public class KmlPlacemark extends KmlFeature {
    /** styleUrl without its leading '#', "" when absent (never null). */
    public String mStyle = "";
    /** The first Point or LineString of the placemark, null when it has none. */
    public KmlGeometry mGeometry;
}
