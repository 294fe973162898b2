/*
 * Holds the settings for one map option button as public fields with defaults: its label, colours,
 * on and off pictures, and a MapSettingType.
 */
package ch.belletro.tdr.viewsetting;

import android.graphics.Color;

import ch.belletro.tdr.R;

public class MapSettingButton {
    public String dataType = "";
    public String labelText = "";
    public int backgroundImage = R.drawable.placeholder;
    public int argbTextColor = Color.argb(255, 255, 255, 255); //  white
    public int mapPictureON = R.drawable.placeholder;
    public int mapPictureOFF = R.drawable.placeholder;
    /**
     * Declared as a boxed Boolean, so unlike a primitive boolean it can hold null.
     */
    public Boolean hasAccessory = false;
    public MapSettingType mapSettingType = MapSettingType.mapSettingNone;

    public enum MapSettingType {
        mapSettingInterestPoint,
        mapSettingMobility,
        mapSettingPartner,
        mapSettingNone,
    }
}
