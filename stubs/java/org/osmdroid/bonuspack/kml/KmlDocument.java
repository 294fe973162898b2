// Stand-in for osmdroid bonuspack's KML classes (no registry serves it): only what the app calls.
package org.osmdroid.bonuspack.kml;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Reads the placemarks of a KML file with the JDK's DOM parser. */
public class KmlDocument {

    /** Never null: empty until a file has been parsed successfully. */
    public KmlFolder mKmlRoot = new KmlFolder();

    /** Returns false (and leaves mKmlRoot empty) when the file cannot be read or parsed. */
    public boolean parseKMLFile(File file) {
        mKmlRoot = new KmlFolder();
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(file).getDocumentElement();
        } catch (Exception e) {
            return false;
        }
        // <kml><Document>...</Document></kml>, or a Document/Folder as the root element.
        Element container = root;
        if (!isContainer(root)) {
            container = null;
            for (Element e = firstChild(root); e != null; e = nextSibling(e)) {
                if (isContainer(e)) {
                    container = e;
                    break;
                }
            }
            if (container == null) {
                return false;
            }
        }
        Element name = child(container, "name");
        if (name != null) {
            mKmlRoot.mName = name.getTextContent().trim();
        }
        for (Element e = firstChild(container); e != null; e = nextSibling(e)) {
            if (localName(e).equals("Placemark")) {
                mKmlRoot.mItems.add(parsePlacemark(e));
            }
        }
        return true;
    }

    private static KmlPlacemark parsePlacemark(Element element) {
        KmlPlacemark placemark = new KmlPlacemark();
        Element name = child(element, "name");
        if (name != null) {
            placemark.mName = name.getTextContent().trim();
        }
        Element styleUrl = child(element, "styleUrl");
        if (styleUrl != null) {
            String style = styleUrl.getTextContent().trim();
            placemark.mStyle = style.startsWith("#") ? style.substring(1) : style;
        }
        Element geometry = findGeometry(element);
        if (geometry != null) {
            placemark.mGeometry = new KmlGeometry();
            Element coordinates = child(geometry, "coordinates");
            if (coordinates != null) {
                for (String tuple : coordinates.getTextContent().trim().split("\\s+")) {
                    String[] parts = tuple.split(",");
                    if (parts.length < 2) {
                        continue;
                    }
                    try {
                        double lon = Double.parseDouble(parts[0]);
                        double lat = Double.parseDouble(parts[1]);
                        if (parts.length > 2) {
                            placemark.mGeometry.mCoordinates.add(new GeoPoint(lat, lon, Double.parseDouble(parts[2])));
                        } else {
                            placemark.mGeometry.mCoordinates.add(new GeoPoint(lat, lon));
                        }
                    } catch (NumberFormatException e) {
                        // skip a malformed tuple
                    }
                }
            }
        }
        return placemark;
    }

    /** First Point or LineString below the element (also inside a MultiGeometry), depth first. */
    private static Element findGeometry(Element element) {
        for (Element e = firstChild(element); e != null; e = nextSibling(e)) {
            String name = localName(e);
            if (name.equals("Point") || name.equals("LineString")) {
                return e;
            }
            Element found = findGeometry(e);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean isContainer(Element e) {
        String name = localName(e);
        return name.equals("Document") || name.equals("Folder");
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static Element child(Element parent, String name) {
        for (Element e = firstChild(parent); e != null; e = nextSibling(e)) {
            if (localName(e).equals(name)) {
                return e;
            }
        }
        return null;
    }

    private static Element firstChild(Node parent) {
        Node n = parent.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static Element nextSibling(Node node) {
        Node n = node.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }
}
