package de.valdafen.izc.tools.UiToolz;

import de.valdafen.izc.tools.baseTools.Lock;

import javax.swing.JFrame;

/**
 * Shows the first window of a start. bootLock is held until that window is up, so install threads
 * that lock and unlock it begin only then.
 */
public class BootStrap {

    public static Lock bootLock = new Lock();
    private static boolean booted = false;

    static {
        try {
            bootLock.lock();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public BootStrap(JFrame f) {
        f.setVisible(true);
        synchronized (BootStrap.class) {
            if (!booted) {
                booted = true;
                bootLock.unlock();
            }
        }
    }
}
