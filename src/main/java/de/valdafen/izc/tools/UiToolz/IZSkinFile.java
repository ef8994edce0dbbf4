package de.valdafen.izc.tools.UiToolz;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class manages a IZC UI Skin/Theme
 * It will modify the componets of a GUI such that
 * they appear differently.
 * Lets call this CSS for ANSI-BR
 */
public class IZSkinFile {

 private String usingProgram; // class-path of program
 /**
  * Keyed by element name, with a list of integers for position and size.
  */
 private HashMap<String, ArrayList<Integer>> elementPositions; // position and size of elements
 private HashMap<String, String> elementData; // data concering elements

 public IZSkinFile(String uprogram) {
  usingProgram = uprogram;
  elementPositions = new HashMap<>();
  elementData = new HashMap<>();
 }

 /**
  * Leaves usingProgram null until setUsingProgram is called.
  */
 public IZSkinFile() {
  elementPositions = new HashMap<>();
  elementData = new HashMap<>();
 }

 public String getUsingProgram() {
  return usingProgram;
 }

 public void setUsingProgram(String usingProgram) {
  this.usingProgram = usingProgram;
 }

 /**
  * Returns the live map, so changes by callers alter this skin directly.
  */
 public HashMap<String, ArrayList<Integer>> getElementPositions() {
  return elementPositions;
 }

 public void setElementPositions(HashMap<String, ArrayList<Integer>> elementPositions) {
  this.elementPositions = elementPositions;
 }

 public HashMap<String, String> getElementData() {
  return elementData;
 }

 public void setElementData(HashMap<String, String> elementData) {
  this.elementData = elementData;
 }

}
