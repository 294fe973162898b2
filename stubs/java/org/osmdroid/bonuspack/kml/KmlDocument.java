// Stand-in for osmdroid bonuspack's KML classes (no registry serves it): only what the app calls.
package org.osmdroid.bonuspack.kml;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Reads the placemarks of a KML file with the JDK's DOM parser. */
public class KmlDocument {

    public KmlFolder mKmlRoot = new KmlFolder();

    /**
     * Fills mKmlRoot with the placemarks directly inside the file's first Document or Folder.
     * Returns false when the file cannot be read.
     */
    public boolean parseKMLFile(File file) {
        mKmlRoot = new KmlFolder();
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        NodeList containers = document.getElementsByTagNameNS("*", "Document");
        if (containers.getLength() == 0) {
            containers = document.getElementsByTagNameNS("*", "Folder");
        }
        if (containers.getLength() == 0) {
            return false;
        }
        for (Node node = containers.item(0).getFirstChild(); node != null; node = node.getNextSibling()) {
            if ("Placemark".equals(node.getLocalName())) {
                mKmlRoot.mItems.add(parsePlacemark((Element) node));
            }
        }
        return true;
    }

    private static KmlPlacemark parsePlacemark(Element element) {
        KmlPlacemark placemark = new KmlPlacemark();
        placemark.mName = text(element, "name");
        placemark.mStyle = text(element, "styleUrl").replaceFirst("^#", "");
        // "lon,lat[,alt]" tuples separated by white space
        String coordinates = text(element, "coordinates");
        if (!coordinates.isEmpty()) {
            for (String tuple : coordinates.split("\\s+")) {
                String[] parts = tuple.split(",");
                placemark.mGeometry.mCoordinates.add(new GeoPoint(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
            }
        }
        return placemark;
    }

    /** Trimmed text of the first element of that name below parent, "" when there is none. */
    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagNameNS("*", name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}
