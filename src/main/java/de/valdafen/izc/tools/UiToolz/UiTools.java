/*
 * AWT/Swing helpers: the screen size, drawing an image file scaled into an area over a black
 * background, and byte counts as readable size strings. The ScaleImageIntoFrame overloads all end
 * in the five-argument version; the JPanel one supplies the panel's size and Graphics.
 */
package de.valdafen.izc.tools.UiToolz;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class UiTools {
    public static int[] getScreenRes() {
        int[] ret = new int[2];
        // Returns {width, height} in pixels of the default screen.
        ret[0] = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        ret[1] = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        return ret;
    }

    public static void ScaleImageIntoFrame(String imagePath, JPanel target) {
        int ph = target.getHeight();
        int pw = target.getWidth();
        // JComponent.getGraphics returns null while the panel is not displayable. The drawing is
        // not kept and is lost on the next repaint.
        Graphics2D g = (Graphics2D) target.getGraphics();
        ScaleImageIntoFrame(imagePath, g, ph, pw);

    }

    public static void ScaleImageIntoFrame(String imagePath, Graphics2D da, int ph, int pw) {
        ScaleImageIntoFrame(imagePath, da, ph, pw, false);
    }


    /**
     * Fills a pw x ph rectangle at the origin with black, then draws the image at its top-left.
     * Without keepAspect, the image is stretched to exactly pw x ph.
     */
    public static void ScaleImageIntoFrame(String imagePath, Graphics2D da, int ph, int pw, boolean keepAspect) {
        try {
            // ImageIO.read returns null for an unsupported format, which fails with
            // NullPointerException. An IOException is only printed, and nothing is drawn.
            BufferedImage tmp = ImageIO.read(new File(imagePath));
            int hgh = ph;
            int wdh = pw;

            if (keepAspect) {
                hgh = tmp.getHeight();
                wdh = tmp.getWidth();
                // Fits by height first, then by width if that is too wide. For example, with a
                // 400x200 image and pw = ph = 300: sf = 1.5 gives width 600 > 300, so sf = 0.75
                // and the image is drawn at 300x150.
                double sf = ((double) ph) / ((double) hgh);
                if (((double) wdh) * sf > ((double) pw)) sf = ((double) pw) / ((double) wdh);
                hgh = (int) ((double) hgh * sf);
                wdh = (int) ((double) wdh * sf);
            }
            while (tmp.getHeight() == -1) ;
            // ImageIcon waits until the scaled image is fully made, so all of it is drawn below
            Image tmp2 = new ImageIcon(tmp.getScaledInstance(wdh, hgh, Image.SCALE_FAST)).getImage();
            da.setColor(Color.black);
            da.drawRect(0, 0, pw, ph);
            da.fillRect(0, 0, pw, ph);
            da.drawImage(tmp2, 0, 0, null);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each step divides by 1024 with truncation, so 1536 gives "1 KB" and 5000000 gives "4 MB".
     * Values of 1024 GB and above are still shown in GB.
     */
    public static String convertToSizeString(long bytesCount) {
        if (bytesCount < 1024) return bytesCount + " Bytes";
        bytesCount = bytesCount / 1024;
        if (bytesCount < 1024) return bytesCount + " KB";
        bytesCount = bytesCount / 1024;
        if (bytesCount < 1024) return bytesCount + " MB";
        bytesCount = bytesCount / 1024;
        return bytesCount + " GB";
    }


}
