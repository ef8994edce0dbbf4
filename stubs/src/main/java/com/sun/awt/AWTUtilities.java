package com.sun.awt;

import java.awt.Color;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

/**
 * Stand-in for the JDK 8 class of this name, which later JDKs dropped; it hands on to the
 * translucency support of java.awt.
 */
public class AWTUtilities {

    public enum Translucency {
        PERPIXEL_TRANSLUCENT
    }

    public static boolean isTranslucencySupported(Translucency translucencyKind) {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.valueOf(translucencyKind.name()));
    }

    /**
     * A non-opaque window gets a fully transparent background, so only what its components paint
     * shows.
     */
    public static void setWindowOpaque(Window window, boolean isOpaque) {
        if (!isOpaque) {
            window.setBackground(new Color(0, 0, 0, 0));
        }
    }
}
