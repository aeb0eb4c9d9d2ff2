// Stand-in for the Siemens device API (com.siemens.mp.game.Light, the display backlight), on the
// compile path only, so that it is found on a Siemens phone alone.
package com.siemens.mp.game;

public class Light {
    /**
     * Does nothing here; on a Siemens phone it switches the backlight on.
     */
    public static void setLightOn() {}
    public static void setLightOff() {}
}
