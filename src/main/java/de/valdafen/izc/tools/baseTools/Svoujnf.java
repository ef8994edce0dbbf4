package de.valdafen.izc.tools.baseTools;

/**
 * Called by Tools.dork().
 */
public class Svoujnf {

    public void nope() {
    }
}
