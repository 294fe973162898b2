// Stand-in for osmdroid bonuspack's KML classes (no registry serves it): only what the app calls.
package org.osmdroid.bonuspack.kml;

import java.util.ArrayList;

/** The root Document or Folder of a KML file. */
public class KmlFolder {
    /** The top-level placemarks, in file order. */
    public ArrayList<KmlPlacemark> mItems = new ArrayList<KmlPlacemark>();
}
