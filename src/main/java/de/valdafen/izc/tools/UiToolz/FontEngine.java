/*
 * Cuts single letter images out of one bitmap font page that sits next to UIFile. Each font
 * constant gives a row and a cell size in 20-pixel units, and each letter constant gives a 1-based
 * column. getLetter turns the pair into a sub-image. The page is read again on every call, and a
 * failed read answers null.
 */
package de.valdafen.izc.tools.UiToolz;

import de.valdafen.izc.tools.UIToolz.rsrc.UIFile;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

public class FontEngine {

    /**
     * Each font is {row, width in cells, height in cells}, and a cell is 20 pixels, so this font
     * starts at y 0 with 20 by 20 letters.
     */
    public static final int[] FONT_LAUNCHPAD = {0, 1, 1};

    public static final int[] FONT_SEVENSINS = {1, 1, 1};

    public static final int[] FONT_TIE_WING = {2, 1, 1};

    public static final int[] FONT_TF = {3, 1, 1};

    public static final int[] FONT_TRON = {4, 2, 2};

    public static final int[] FONT_TYPEWRITER = {6, 1, 1};

    public static final int[] FONT_28_DAYS_LATER = {7, 1, 1};

    public static final int[] FONT_ALIEN_ENCOUNTER = {8, 1, 1};

    public static final int[] FONT_AR_DESTINE = {9, 1, 1};

    public static final int[] FONT_SW_GLYPHS = {10, 2, 1};

    public static final int[] FONT_BATMAN_FOREVER = {12, 1, 1};

    public static final int[] FONT_BATTLESTAR = {13, 1, 1};

    public static final int[] FONT_BLADERUNNER = {14, 1, 1};

    public static final int[] FONT_DECEPTICON_GRAFFITTI = {15, 1, 1};

    public static final int[] FONT_DIGITAL_7SEG = {16, 1, 1};

    public static final int[] FONT_ENGLI_BESH = {17, 1, 1};

    public static final int[] FONT_GALACTIC_MINI = {18, 2, 1};

    public static final int[] FONT_INVDUCTION = {19, 2, 1};

    public static final int[] FONT_INVISIBLE_KILLER = {20, 1, 1};
    
    /**
     * Letters are numbered from 1, and each column on the page is 40 pixels wide whatever the
     * font's width.
     */
    public static int LETTER_A = 1;

    public static int LETTER_B = 2;

    public static int LETTER_C = 3;

    public static int LETTER_D = 4;

    public static int LETTER_E = 5;

    public static int LETTER_F = 6;

    public static int LETTER_G = 7;

    public static int LETTER_H = 8;

    public static int LETTER_I = 9;

    public static int LETTER_J = 10;

    public static int LETTER_K = 11;

    public static int LETTER_L = 12;

    public static int LETTER_M = 13;

    public static int LETTER_N = 14;

    public static int LETTER_O = 15;

    public static int LETTER_P = 16;

    public static int LETTER_Q = 17;

    public static int LETTER_R = 18;

    public static int LETTER_S = 19;

    public static int LETTER_T = 20;

    public static int LETTER_U = 21;

    public static int LETTER_V = 22;

    public static int LETTER_W = 23;

    public static int LETTER_X = 24;

    public static int LETTER_Y = 25;

    public static int LETTER_Z = 26;
    
    
    /**
     * Protected, so the class is used through its static members or by subclasses.
     */
    protected FontEngine() {

    }

    public static Image getLetter(int[] Font, int Letter) {
        boolean load = false;
        BufferedImage Font1 = null;
        try {
            Font1 = ImageIO.read(UIFile.class.getResource("rsrc/FontPage1.png"));
            load = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (load == true) {
            // For FONT_TRON {4, 2, 2} and LETTER_C, x is 3*40-40 = 80, y is 4*20 = 80 and the cut
            // is 40 by 40 pixels; a region past the page edge makes getSubimage throw.
            int letterBaseX = (Letter * 40) - 40;
            int letterBaseY = Font[0] * 20;
            int sizeX = Font[1] * 20;
            int sizeY = Font[2] * 20;
            return Font1.getSubimage(letterBaseX, letterBaseY, sizeX, sizeY);
        } else {
            return null;
        }
    }
}
