package de.valdafen.izc.tools.UIToolz.rsrc;

/**
 * Anchors the terminal window's UI file (UIFile.yml) and its graphics, which lie beside it in the
 * resources.
 */
public class UIFile {
}
