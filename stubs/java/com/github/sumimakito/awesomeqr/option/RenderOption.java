// Stand-in for AwesomeQRCode's RenderOption (com.github.sumimakito.awesomeqr), which no registry serves.
package com.github.sumimakito.awesomeqr.option;

import com.github.sumimakito.awesomeqr.option.background.StillBackground;
import com.github.sumimakito.awesomeqr.option.color.Color;
import com.github.sumimakito.awesomeqr.option.logo.Logo;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public class RenderOption {
    public String content = "";
    public int size = 600;
    public int borderWidth = 30;
    public boolean clearBorder = true;
    public float patternScale = 0.4f;
    public boolean roundedPatterns;
    public ErrorCorrectionLevel ecl = ErrorCorrectionLevel.M;
    public Color color = new Color();
    public Logo logo;
    public StillBackground background;

    public void setContent(String content) { this.content = content; }
    public void setSize(int size) { this.size = size; }
    public void setBorderWidth(int borderWidth) { this.borderWidth = borderWidth; }
    public void setEcl(ErrorCorrectionLevel ecl) { this.ecl = ecl; }
    public void setPatternScale(float patternScale) { this.patternScale = patternScale; }
    public void setRoundedPatterns(boolean roundedPatterns) { this.roundedPatterns = roundedPatterns; }
    public void setClearBorder(boolean clearBorder) { this.clearBorder = clearBorder; }
    public void setLogo(Logo logo) { this.logo = logo; }
    public void setBackground(StillBackground background) { this.background = background; }
    public void setColor(Color color) { this.color = color; }
}
