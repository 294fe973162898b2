// Stand-in for osmdroid bonuspack's KML classes (no registry serves it): only what the app calls.
package org.osmdroid.bonuspack.kml;

public class KmlPlacemark {
    /** Text of the <name> element, "" when absent. */
    public String mName = "";
    /** styleUrl without its leading '#', "" when absent (never null). */
    public String mStyle = "";
    /** The Point or LineString of the placemark. */
    public KmlGeometry mGeometry = new KmlGeometry();
}
