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
        // By name, not instanceof: in the emulator window the MIDlet class loader holds its own copy of the class.
        if (graphics.getClass().getName().equals(J2SEDisplayGraphics.class.getName())) {
            try {
                ((java.awt.Graphics) graphics.getClass().getMethod("getGraphics").invoke(graphics))
                        .setColor(new java.awt.Color(argbColor, true));
            } catch (Exception e) {
                // colour stays opaque
            }
        }
    }
}
