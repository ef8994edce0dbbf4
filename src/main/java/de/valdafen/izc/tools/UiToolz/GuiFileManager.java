package de.valdafen.izc.tools.UiToolz;

import de.valdafen.izc.tools.IOtools.FileTK;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class GuiFileManager {

 public static final GuiFileManager GFM = new GuiFileManager();

 private String basePath;
 private String[] guifiles={""};

 protected GuiFileManager() {

  try {
   // the folder that holds the jar, or the classes folder
   basePath = new File(cmdGUI.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
  } catch (URISyntaxException ex) {
   ex.printStackTrace();
   throw new UnsupportedOperationException("Base-Path defect");
  }
 }

 public String[] getGUIFiles() {
  return guifiles;
 }

 public void initManager() {
  String[] temp = FileTK.walkDirectoryRecursively(basePath + "\\UIFiles");

  // now the tedious picking approach
  ArrayList<String> matchingFiles = new ArrayList<>();
  for (String file : temp) {
   // a name without extension, such as a folder's, is no GUI-File
   if ("GUIFile".equalsIgnoreCase(FileTK.getFileExt(file))) {
    matchingFiles.add(file);
   }
  }

  // a fresh array holds exactly the files of this scan
  guifiles = matchingFiles.toArray(new String[0]);
 }

 public boolean installGUIFile(String SrcPath) {
  // now figure out the file name
  String fname = SrcPath.split("\\\\")[SrcPath.split("\\\\").length - 1];

  // copy the UIFile to the local UI-Files-Dir
  File targetDir = new File(basePath + "\\UIFiles");
  // Nothing is written unless the UIFiles directory already exists.
  if (targetDir.exists() && targetDir.isDirectory()) {
   // a GUI-File is a zip: it is copied byte for byte, and a failed copy answers false
   return FileTK.kopierpaste(new File(SrcPath), new File(targetDir.toString() + "\\" + fname));
  }

  return false;
 }
}
