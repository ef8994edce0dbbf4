/*
 * Opens a borderless, see-through 500 by 500 window whose closing ends the program, with absolute
 * positioning for any components added.
 */
package de.valdafen.izc.tools.UiToolz;

import com.sun.awt.AWTUtilities;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class GUISwitch extends JFrame {

    public GUISwitch() {
        buildGUI();
        // Decoration and opacity are changed before setVisible, while the window is not yet
        // displayable.
        this.setUndecorated(true);
        AWTUtilities.setWindowOpaque(this, false);
        this.setVisible(true);
    }

    private void buildGUI() {
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        this.setMinimumSize(new Dimension(500, 500));
        this.setPreferredSize(new Dimension(500, 500));
        Container cp = this.getContentPane();

        cp.setLayout(null);

    }

}
