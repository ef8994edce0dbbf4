/*
 * Represents a tile kept in an IZpackage archive that holds tile.izmeta, tileContent.png and
 * thumb.png. Both constructors first set the ImageMagick search path. One reads an existing
 * archive and the other builds an archive from a base image. Each then extracts the thumbnail into
 * a cache folder for this instance under the temp directory. The getters return the parsed
 * metadata, and extractContent unpacks the full image into that same folder when asked.
 */
package de.valdafen.izc.tools.IOtools.iZformats;

import de.valdafen.izc.tools.IOtools.FileTK;
import de.valdafen.izc.tools.baseTools.Messagers;
import de.valdafen.izc.tools.baseTools.Tools;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.im4java.core.ConvertCmd;
import org.im4java.core.IM4JavaException;
import org.im4java.core.IMOperation;
import org.im4java.process.ProcessStarter;

public class IZTile {
    private IZpackage backendFile;
    private Image Thumbnail;
    private String filetmppath = "";
    private String impath = "...";
    
    
    private int xsize;
    private int ysize;
    private int res;
    boolean isBackground;
    
    /**
     * Reads the ImageMagick location from user preferences. When only the "..." default comes
     * back, it asks for convert.exe and stores that file's folder, so later runs skip the dialog.
     * This must run before any ConvertCmd call.
     */
    private void ensureSysreadyness(){
        
        impath = Preferences.userRoot().get("izTile.impath", "...");
        
        if(impath.equals("...")){
            Messagers.SingleLineMsg("bitte öffnen sie die Imagemagick Convert.exe", "Okay");
            Preferences.userRoot().put("izTile.impath", FileTK.getFilePath(Tools.FileChooseDlg(new JFrame(), true, false, new String[]{"exe"})));
             impath = Preferences.userRoot().get("izTile.impath", "...");
            
        }
        
        ProcessStarter.setGlobalSearchPath(impath);
    }
    
    public IZTile(String TilePath){
        this.ensureSysreadyness();
        // The folder name uses hashCode so each instance gets its own folder. The trailing
        // separator is needed because file names are appended directly to this path.
        filetmppath =Tools.processEnvVarsinLine("%temp%\\iZTiler\\SessionCache")+"\\"+this.hashCode()+"\\";
        new File(filetmppath).mkdirs();
        backendFile = new IZpackage(TilePath);
        String izmeta = backendFile.getFileContent("tile.izmeta");
        String[] lines = izmeta.split("\\n");
        xsize = Integer.valueOf(lines[0]);
        ysize = Integer.valueOf(lines[1]);
        res = Integer.valueOf(lines[3]);
        // Only the exact text "true" marks a background tile.
        isBackground = lines[2].equals("true");
        
        try {
            backendFile.extractFileToDisk("thumb.png", filetmppath);
            Thumbnail = ImageIO.read(new File(filetmppath+"thumb.png"));
            
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public IZTile(String TilePath, String baseImagePath, int baseWidth, int baseHeight, boolean isBackGround, int pxPerCM){
        this.ensureSysreadyness();
        
        
        xsize = baseWidth;
        ysize= baseHeight;
        res = pxPerCM;
        isBackground = isBackGround;
        
        try {
            //prepare metafile
            String iZmeta = baseWidth+"\n"+baseHeight+"\n"+isBackGround+"\n"+pxPerCM;
            // This staging folder is shared by all instances, unlike the cache folder.
            String tmppath = Tools.processEnvVarsinLine("%temp%\\iZTiler\\tileTMP");
            
            //prepare directory
            File f = new File(tmppath);
            f.mkdirs();
            FileTK.writeFile(iZmeta, tmppath+"\\tile.izmeta");
            
            FileTK.kopierpaste(new File(baseImagePath), new File(tmppath+"\\tileContent.png"));
            IMOperation op = new IMOperation();
            // The thumbnail is fitted into a box of 50 pixels per tile, so a 3x2 tile gets
            // 150x100.
            op.resize(baseWidth*50, baseHeight*50);
            op.addImage(tmppath+"\\tileContent.png");
            op.addImage(tmppath+"\\thumb.png");
            
            filetmppath =Tools.processEnvVarsinLine("%temp%\\iZTiler\\SessionCache")+"\\"+this.hashCode()+"\\";
            new File(filetmppath).mkdirs();
                    ConvertCmd c = new ConvertCmd();
        c.run(op);
        
            // The archive is packed from the staging folder and then reopened, so the getters and
            // extraction work on the written file.
            IZpackage.wrapArchive(TilePath, tmppath);
            backendFile = new IZpackage(TilePath);
            (new File(tmppath+"\\tileContent.png")).delete();
            (new File(tmppath+"\\tile.izmeta")).delete();
            (new File(tmppath+"\\thumb.png")).delete();
            // The staging folder is removed only if the three deletes above left it empty.
            f.delete();
            
        try {
            backendFile.extractFileToDisk("thumb.png", filetmppath);
            Thumbnail = ImageIO.read(new File(filetmppath+"thumb.png"));
          
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        } catch (IOException | InterruptedException | IM4JavaException ex) {
            ex.printStackTrace();
            // without the converted image there is no tile to hand back
            throw new IllegalStateException("Tile " + TilePath + " could not be built", ex);
        }
    }
    
    public Image getThumb(){
        return Thumbnail;
    }
    
    /**
     * Each call extracts the full image again and returns its path in the cache folder.
     */
    public String extractContent(){
        backendFile.extractFileToDisk("tileContent.png", filetmppath);
        return filetmppath + "tileContent.png";
    }
    
    public int getPxPerCm(){
        return res;
    }
    
    public int getHeightInTiles(){
        return ysize;
    }
    
    public int getWidthInTiles(){
        return xsize;
    }
    
    public boolean isBackground(){
        return isBackground;
    }
    
    public String getStoragePath(){
        return backendFile.getPath();
    }
    
    /**
     * The file exists only if thumbnail extraction in the constructor succeeded.
     */
    public String getThumbPath(){
        return filetmppath+"thumb.png";
    }
}
