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
     * Loaded once, when the class initialises, from a fixed path, and shared by every instance
     * built with the one-argument constructor. Where the file is missing, the standard thumb is
     * painted instead.
     */
    public static Image sl = new ImageIcon("C:/users/user/Desktop/jp/GUI-File-CMD-IP-SLDR.png").getImage();
    /**
     * When set, the thumb is drawn with SRC_ATOP compositing.
     */
    public boolean po = false;
    private Image customImage;
    private boolean nostatic = false;

    /**
     * @deprecated
     */
    @Deprecated
    public HoloSliderUi(JSlider b) {
        super(b);
    }

    public HoloSliderUi(JSlider b, Image thumbImage) {
        super(b);
        customImage = thumbImage;
        nostatic = true;
    }

    /**
     * Paints nothing, so no track is shown.
     */
    @Override
    public void paintTrack(Graphics g) {
    }

    @Override
    public void paintThumb(Graphics g) {
        if (po) {
            ((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP));
        }
        // Either image is scaled to 20x15 at the thumb origin.
        if (nostatic) {
            ((Graphics2D) g).drawImage(customImage, thumbRect.x, thumbRect.y, 20, 15, null);
        } else if (sl.getWidth(null) > 0) {
            ((Graphics2D) g).drawImage(sl, thumbRect.x, thumbRect.y, 20, 15, null);
        } else {
            super.paintThumb(g);
        }

    }

    /**
     * Left empty so no focus outline is painted.
     */
    @Override
    public void paintFocus(Graphics g) {
        //do nothing
    }
}
