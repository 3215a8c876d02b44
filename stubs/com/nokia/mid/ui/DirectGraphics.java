/* Small working replacement for the Nokia UI API's DirectGraphics, drawn with the MIDP Graphics it wraps; on MicroEmulator's
   own Graphics the alpha of the colour is kept, elsewhere only the RGB part is set. */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import org.microemu.device.j2se.J2SEDisplayGraphics;

public class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void setARGBColor(int argbColor) {
        graphics.setColor(argbColor & 0xFFFFFF);
        if (graphics instanceof J2SEDisplayGraphics)
            ((J2SEDisplayGraphics) graphics).getGraphics().setColor(new java.awt.Color(argbColor, true));
    }
}
