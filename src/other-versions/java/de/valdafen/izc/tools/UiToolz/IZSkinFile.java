/*
 * Holds a skin description: the name of the program using it, integer arrays keyed by element
 * name, and string data keyed by element name. The getters return the maps held here, so a
 * caller's edits change this object, while the setters swap in whole maps. The no-argument
 * constructor leaves the program name null.
 */
package de.valdafen.izc.tools.UiToolz;

import java.util.HashMap;

public class IZSkinFile {
    private String usingProgram;
    
    private HashMap<String, int[]> elementPositions;
    private HashMap<String, String> elementData;

    public IZSkinFile(String uprogram) {
        this.usingProgram = uprogram;
        this.elementPositions = new HashMap<String, int[]>();
        this.elementData = new HashMap<String, String>();
    }

    public IZSkinFile() {
        this.elementPositions = new HashMap<String, int[]>();
        this.elementData = new HashMap<String, String>();
    }

    public String getUsingProgram() {
        return usingProgram;
    }

    public void setUsingProgram(String usingProgram) {
        this.usingProgram = usingProgram;
    }

    public HashMap<String, int[]> getElementPositions() {
        return elementPositions;
    }

    public void setElementPositions(HashMap<String, int[]> elementPositions) {
        this.elementPositions = elementPositions;
    }

    public HashMap<String, String> getElementData() {
        return elementData;
    }

    public void setElementData(HashMap<String, String> elementData) {
        this.elementData = elementData;
    }
    
    
}
