/*
 * Swing slider look that paints only the thumb, as an image scaled to 20×15 pixels at the thumb's
 * position, and draws nothing for the track or the focus. The image is either one shared image
 * loaded from a fixed file when the class loads, or one passed per instance to the two-argument
 * constructor. Setting po switches the graphics to SRC_ATOP compositing before the thumb is drawn.
 */
package de.valdafen.izc.tools.UiToolz;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class HoloSliderUi extends BasicSliderUI {

    /**
     * Loaded once and shared by every instance built with the one-argument constructor.
     */
    public static Image sl = new ImageIcon("C:/users/someuser/Desktop/jp/GUI-File-CMD-IP-SLDR.png").getImage();
    public boolean po = false;
    private Image slns;
    /**
     * Set only by the two-argument constructor, and selects slns over the shared image.
     */
    private boolean nostatic = false;

    public HoloSliderUi(JSlider slider) {
        super(slider);
    }

    public HoloSliderUi(JSlider slider, Image image) {
        super(slider);
        slns = image;
        nostatic = true;
    }

    @Override
    public void paintTrack(Graphics grphcs) {
        final Graphics2D g2d = (Graphics2D) grphcs;
    }

    @Override
    public void paintThumb(Graphics grphcs) {
        if (po) {
            ((Graphics2D) grphcs).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP));
        }
        // A width of zero or below means the shared image holds no pixels.
        if (!nostatic && sl.getWidth(null) > 0) {
            ((Graphics2D) grphcs).drawImage(sl, thumbRect.x, thumbRect.y, 20, 15, null);
        } else if (!nostatic) {
            // the fixed image is missing on this machine: the standard thumb is painted
            super.paintThumb(grphcs);
        } else {
            ((Graphics2D) grphcs).drawImage(slns, thumbRect.x, thumbRect.y, 20, 15, null);
        }
    }

    @Override
    public void paintFocus(Graphics grphcs) {
    }
}
