/*
 * Holds the settings for one button as public, mutable fields with default values. The parent
 * field can link buttons into a tree, and launchView chooses the button's action.
 */
package ch.belletro.tdr.viewsetting;

import android.graphics.Color;

import ch.belletro.tdr.R;

public class HomeButton {
    /**
     * Starts as null, so a button has no parent until one is assigned.
     */
    public HomeButton parent = null;
    public String dataType = "";
    public String labelText = "";
    public int backgroundImage = R.drawable.placeholder;
    public int logoImage = 0;
    /**
     * Both colour defaults are opaque white: alpha and every channel are 255.
     */
    public int argbBackgroundColor = Color.argb(255, 255, 255, 255); //  white
    public int argbTextColor = Color.argb(255, 255, 255, 255); //  white
    public LaunchView launchView = LaunchView.launchViewNone;
    public String webUrl = "";
    public String simpleText = "";

    public enum LaunchView{
        launchViewlist,
         launchViewWeb,
         launchMap,
         launchDetail,
         launchSimpleText,
        launchPanorama,
        launchViewNone,
        openSubMenu,
    }


}
