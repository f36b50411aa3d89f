// Stand-in for AwesomeQRCode's Color option (com.github.sumimakito.awesomeqr), which no registry serves.
package com.github.sumimakito.awesomeqr.option.color;

public class Color {
    public int light = 0xFFFFFFFF;
    public int dark = 0xFF000000;
    public int background = 0xFFFFFFFF;
    /** Take the dark colour from the background picture. */
    public boolean auto;

    public void setLight(int light) { this.light = light; }
    public void setDark(int dark) { this.dark = dark; }
    public void setBackground(int background) { this.background = background; }
    public void setAuto(boolean auto) { this.auto = auto; }
}
