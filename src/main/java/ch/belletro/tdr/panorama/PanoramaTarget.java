/*
 * Holds one panorama target: its identifiers, its x/y position as strings, and its button and
 * layout views.
 */
package ch.belletro.tdr.panorama;

import android.view.View;
import android.widget.ImageButton;

public class PanoramaTarget {
    public String name;
    public String ID;
    public String partner;
    public String type;
    public String x;
    public String y;
    public ImageButton targetButton;
    public String targetButtonImage;
    public View buttonPanoramaLayout;

    /**
     * name, type and both views stay null until they are set.
     */
    public PanoramaTarget() {
        this.ID = "";
        this.partner = "";
        this.x = "0";
        this.y = "0";
        this.targetButtonImage = "not_selected_table";
    }
}
