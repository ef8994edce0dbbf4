package de.valdafen.izc.tools.UiToolz;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * The panels of cmdGUI, each painting its graphic from the UI file: kind 1 the window surface,
 * kind 2 the command button (glowing or not), kind 3 the tab bar with a letter overlay on top.
 */
public class ExtendedJPanel extends JPanel {

    private final int kind;
    private final Image graphic;
    private Image glowGraphic;
    private boolean glow = false;
    private BufferedImage overlay;

    public ExtendedJPanel(int kind, UIFileAccess ui) {
        this.kind = kind;
        setOpaque(false);
        if (kind == 1) {
            graphic = loadImage(ui, "MainWdw");
        } else if (kind == 2) {
            graphic = loadImage(ui, "ButtonNormal");
            glowGraphic = loadImage(ui, "ButtonHovered");
        } else {
            graphic = loadImage(ui, "tabbar");
        }
    }

    private static Image loadImage(UIFileAccess ui, String key) {
        try {
            if (ui.zipBased) {
                return ImageIO.read(ui.loadFileFromZip(ui.ResourceURLs.get(key)));
            }
            return ImageIO.read(new File(ui.ResourceURLs.get(key)));
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void cmdButtonGlow(boolean glow) {
        this.glow = glow;
    }

    /**
     * Clears the overlay to a fully transparent layer of the panel's size.
     */
    public void initOVL() {
        overlay = new BufferedImage(Math.max(getWidth(), 1), Math.max(getHeight(), 1), BufferedImage.TYPE_INT_ARGB);
    }

    public void setLetter(int[] font, int letter, int x, int y) {
        Graphics g = overlay.getGraphics();
        g.drawImage(FontEngine.getLetter(font, letter), x, y, null);
        g.dispose();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(glow && kind == 2 ? glowGraphic : graphic, 0, 0, getWidth(), getHeight(), null);
        if (kind == 3 && overlay != null) {
            g.drawImage(overlay, 0, 0, null);
        }
    }
}
