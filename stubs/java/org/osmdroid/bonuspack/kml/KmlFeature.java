// Stand-in for osmdroid bonuspack's KML classes (no registry serves it): only what the app calls.
package org.osmdroid.bonuspack.kml;

/** Base of the items of a KML folder. */
public abstract class KmlFeature {
    /** Text of the <name> element, "" when absent. */
    public String mName = "";
}
