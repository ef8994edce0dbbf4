/*
 * Loads a UI layout from UIFile.yml, either an entry of a zip archive or a resource beside a
 * class, into fixed fields: font, font color, tab and tab bar areas, window, line, scroll bar,
 * input line and button areas, resource names and the button outline. The YAML is read as a map of
 * sections, each a map of key to string. Each value is a '|'-separated string, and ssv and stv
 * take its fields after the first. Both constructors take the same steps. The zip one stores
 * resource names as given and keeps the handler for loadFileFromZip, while the class one turns
 * them into file paths with resourcePath.
 */
package de.valdafen.izc.tools.UiToolz;

import de.valdafen.izc.tools.IOtools.FileTK;
import de.valdafen.izc.tools.IOtools.ZipFileHandler;
import de.valdafen.izc.tools.baseTools.Tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Set;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class UIFileAccess {
    /**
     * Four tabs of equal size placed side by side to the right of TabBasePoint.
     */
    public final Rectangle[] tabs = new Rectangle[4];
    /**
     * Order is x, y, width, height, as in buttonPanel, ipLineArea, ScrollBar and lineCfg.
     */
    public final int[] tabBarPos = new int[4];
    public final Polygon ButtonShape;
    public final Font term;
    public final Color FontColor;
    public final int lineCount;
    /**
     * Width then height, from WindowSizeX and WindowSizeY.
     */
    public final int[] windowSize = new int[2];
    public final int[] buttonPanel = new int[4];
    public final int[] ipLineArea = new int[4];
    /**
     * The height is not read from the file but computed as lineCount times the line height.
     */
    public final int[] ScrollBar = new int[4];
    public final int[] lineCfg = new int[4];

    public final java.awt.Point windowBasePoint;
    /**
     * Keys are tabbar, icon, MainWdw, FullTrans, ButtonHovered and ButtonNormal; values are entry
     * names when zipBased and file paths otherwise.
     */
    public final HashMap<String, String> ResourceURLs =
            new HashMap<String, String>();

    /**
     * True only for the File constructor, which is the only one that sets zfh, so loadFileFromZip
     * works only then.
     */
    public final boolean zipBased;

    /**
     * SnakeYAML's SafeConstructor loads a mapping as a LinkedHashMap, which the HashMap casts
     * below accept.
     */
    private static Yaml parser=new Yaml(new SafeConstructor(new LoaderOptions()));
    private ZipFileHandler zfh=null;

    /**
     * Reads the YAML at a fixed path, joins its lines with newlines, trims and parses it, then
     * passes the re-dumped text to Tools.DebugHelperPrint; the parsed map is neither stored nor
     * returned.
     */
    public static void createFefaultUIFile(String opPath){

        String s="";
        String[] s2= FileTK.fileload("C:\\users\\someuser\\Desktop\\jp\\ExampleUIFile.yml");
        // every line of the file is appended
        for(int i=0;i<s2.length;i++){
            s=s+s2[i]+'\n';
        }
        s=s.trim();
        HashMap<String,HashMap<String,String>>t=new HashMap<>();
        t=(HashMap<String,HashMap<String,String>>) parser.load(s);
        Tools.DebugHelperPrint(parser.dump(t),true,"Toolkit.enableCoreDebug");


    }

    /**
     * The file a resource of base lies in. The escapes of its URL, such as %20 for a space, are
     * undone.
     */
    private static String resourcePath(Class base, String name) {
        // Class.getResource resolves name relative to base's package unless it starts with '/',
        // and gives null if nothing is found, so toString throws NullPointerException; a resource
        // inside a jar has a jar: URI, which new File rejects with IllegalArgumentException.
        return new File(URI.create(base.getResource(name).toString())).getPath();
    }

    // single value: the part after the first '|'
    private static String ssv(String ip){
        // For example "x|12" gives "12"; a value with no '|', or "x|" whose empty tail split
        // drops, throws ArrayIndexOutOfBoundsException.
        String ret=ip.split("\\|")[1];
        Tools.DebugHelperPrint(ret,true,"Toolkit.enableCoreDebug");
        return ret;
    }

    // two values: the parts after the first and second '|'
    private static String[] stv(String ip){
        // For example "p|10|20" gives {"10","20"}; fewer than two '|'-separated fields after the
        // first throws ArrayIndexOutOfBoundsException.
        String[] ret={ip.split("\\|")[1],ip.split("\\|")[2]};
        return ret;
    }

    public UIFileAccess(File base){
        zfh=new ZipFileHandler(base.getAbsolutePath());
        zipBased=true;
        String s="";
        byte[] uif=zfh.getEntry("UIFile.yml");
        // Each byte becomes one char, so only ASCII reads back as written: a byte above 127 is
        // sign-extended, e.g. 0xC3 becomes U+FFC3, and UTF-8 text is not decoded.
        for (byte b : uif) {
            s = s + (char) (b);
        }
        HashMap<String,HashMap<String,String>>t=new HashMap<>();
        // A top level that is not a mapping makes this cast throw ClassCastException.
        t= (HashMap<String,HashMap<String,String>>) parser.load(s);
        // Written to standard error on every load, and once more through the debug printer.
        System.err.println("NOP");
        Tools.DebugHelperPrint("NOP",true,"Toolkit.enableCoreDebug");

        // Every section and key read below is required: a missing one yields null, and the next
        // ssv or stv call throws NullPointerException.
        HashMap<String,String>fontcfg=t.get("Font");
        int bold=0;
        // Only the exact text "Yes" selects bold; 1 is the value of Font.BOLD.
        if("Yes".equals(ssv(fontcfg.get("Bold")))){
            bold=1;
        }

        // Integer.valueOf does not trim, so " 12" throws NumberFormatException like any
        // non-integer text.
        int size=Integer.valueOf(ssv(fontcfg.get("Size")));
        term=new Font(ssv(fontcfg.get("FontName")),bold,size);

        HashMap<String,String>fontclr=t.get("FontColor");
        int r=Integer.valueOf(ssv(fontclr.get("R")));
        int g=Integer.valueOf(ssv(fontclr.get("G")));
        int b=Integer.valueOf(ssv(fontclr.get("B")));
        int a=Integer.valueOf(ssv(fontclr.get("A")));
        // Each channel must be 0 to 255, or the Color constructor throws IllegalArgumentException.
        FontColor=new Color(r,g,b,a);

        HashMap<String,String>tabcfg=t.get("tabBar");
        ResourceURLs.put("tabbar",ssv(tabcfg.get("Gfx")));
        int barBaseX=Integer.valueOf(stv(tabcfg.get("BarBasePoint"))[0]);
        int barBaseY=Integer.valueOf(stv(tabcfg.get("BarBasePoint"))[1]);
        int barWidth=Integer.valueOf(ssv(tabcfg.get("BarWidth")));
        int barHeight=Integer.valueOf(ssv(tabcfg.get("BarHeight")));
        int tabBaseX=Integer.valueOf(stv(tabcfg.get("TabBasePoint"))[0]);
        int tabBaseY=Integer.valueOf(stv(tabcfg.get("TabBasePoint"))[1]);
        int tabWidth=Integer.valueOf(ssv(tabcfg.get("TabWidth")));
        int tabHeight=Integer.valueOf(ssv(tabcfg.get("TabHeight")));
        tabBarPos[0]=barBaseX;
        tabBarPos[1]=barBaseY;
        tabBarPos[2]=barWidth;
        tabBarPos[3]=barHeight;
        // For example, TabBasePoint 10,5 and TabWidth 80 put the four tabs at x 10, 90, 170 and
        // 250, all at y 5.
        tabs[0]=new Rectangle(tabBaseX,tabBaseY,tabWidth,tabHeight);
        tabs[1]=new Rectangle(tabBaseX+tabWidth,tabBaseY,tabWidth,tabHeight);
        tabs[2]=new Rectangle(tabBaseX+tabWidth*2,tabBaseY,tabWidth,tabHeight);
        tabs[3]=new Rectangle(tabBaseX+tabWidth*3,tabBaseY,tabWidth,tabHeight);

        HashMap<String,String>maincfg=t.get("MainCfg");
        int winBaseX=Integer.valueOf(stv(maincfg.get("WindowBasePoint"))[0]);
        int winBaseY=Integer.valueOf(stv(maincfg.get("WindowBasePoint"))[1]);
        windowBasePoint=new java.awt.Point(winBaseX,winBaseY);
        int lineBaseX=Integer.valueOf(stv(maincfg.get("LinesBasePoint"))[0]);
        int lineBaseY=Integer.valueOf(stv(maincfg.get("LinesBasePoint"))[1]);
        int lineWidtht=Integer.valueOf(ssv(maincfg.get("LineWidth")));
        int lineHeight=Integer.valueOf(ssv(maincfg.get("LineHeight")));
        lineCfg[0]=lineBaseX;
        lineCfg[1]=lineBaseY;
        lineCfg[2]=lineWidtht;
        lineCfg[3]=lineHeight;
        lineCount=Integer.valueOf(ssv(maincfg.get("LineCount")));
        int sbBaseX=Integer.valueOf(stv(maincfg.get("ScrollBarBasePoint"))[0]);
        int sbBaseY=Integer.valueOf(stv(maincfg.get("ScrollBarBasePoint"))[1]);
        int sbWidth=Integer.valueOf(ssv(maincfg.get("ScrollBarWidth")));
        // Reads lineCfg[3], so the line settings must be stored first; LineCount 12 with
        // LineHeight 20 gives 240.
        int sbHeight=lineCount*lineCfg[3];
        ScrollBar[0]=sbBaseX;
        ScrollBar[1]=sbBaseY;
        ScrollBar[2]=sbWidth;
        ScrollBar[3]=sbHeight;
        int ipBaseX=Integer.valueOf(stv(maincfg.get("InputLineBasePoint"))[0]);
        int ipBaseY=Integer.valueOf(stv(maincfg.get("InputLineBasePoint"))[1]);
        int ipWidth=Integer.valueOf(ssv(maincfg.get("InputLineWidth")));
        int ipHeight=Integer.valueOf(ssv(maincfg.get("InputLineHeight")));
        ipLineArea[0]=ipBaseX;
        ipLineArea[1]=ipBaseY;
        ipLineArea[2]=ipWidth;
        ipLineArea[3]=ipHeight;
        ResourceURLs.put("icon",ssv(maincfg.get("ICO")));
        ResourceURLs.put("MainWdw",ssv(maincfg.get("GFX")));
        ResourceURLs.put("FullTrans",ssv(maincfg.get("FullTrans")));
        windowSize[0]=Integer.valueOf(ssv(maincfg.get("WindowSizeX")));
        windowSize[1]=Integer.valueOf(ssv(maincfg.get("WindowSizeY")));

        HashMap<String,String>okButt=t.get("okButton");
        ResourceURLs.put("ButtonHovered",ssv(okButt.get("ButtonGlowGFX")));
        ResourceURLs.put("ButtonNormal",ssv(okButt.get("ButtonDfltGFX")));
        int bpBaseX=Integer.valueOf(stv(okButt.get("ButtonAreaBasePoint"))[0]);
        int bpBaseY=Integer.valueOf(stv(okButt.get("ButtonAreaBasePoint"))[1]);
        int bpWidth=Integer.valueOf(ssv(okButt.get("ButtonAreaWidth")));
        int bpHeight=Integer.valueOf(ssv(okButt.get("ButtonAreaHeight")));
        buttonPanel[0]=bpBaseX;
        buttonPanel[1]=bpBaseY;
        buttonPanel[2]=bpWidth;
        buttonPanel[3]=bpHeight;
        // Removing these five keys leaves only outline points in okButt, so the key count below is
        // the point count; any other leftover key would be counted as a point too.
        okButt.remove("ButtonGlowGFX");
        okButt.remove("ButtonDfltGFX");
        okButt.remove("ButtonAreaBasePoint");
        okButt.remove("ButtonAreaWidth");
        okButt.remove("ButtonAreaHeight");

        Set ks = okButt.keySet();
        int[] kx = new int[ks.size()];
        int[] ky = new int[ks.size()];
        int ps = ks.size();
        String cl = "";
        // Point i comes from key "BP"+i, so points must be named BP1 to BPn. A missing BPi reuses
        // the previous point, and a missing BP1 makes stv("") throw. Keys BP1 "p|0|0", BP2
        // "p|40|0" and BP3 "p|20|30" give kx {0,40,20} and ky {0,0,30}, a triangle.
        for (int i = 1; i <= ks.size(); i++) {

            for (int j = 0; j < ks.size(); j++) {
                String ct = "BP" + i;
                // The key set is turned into a new array on each inner step, so n points cost n*n
                // array builds.
                String o11 = (String) ks.toArray()[j];
                if (ct.equals(o11)) {
                    cl = okButt.get(o11);
                }
            }
            kx[i - 1] = Integer.valueOf(stv(cl)[0]);
            ky[i - 1] = Integer.valueOf(stv(cl)[1]);
        }
        // ps equals the array length, so the polygon uses every point.
        ButtonShape = new java.awt.Polygon(kx, ky, ps);


    }
    /**
     * resPath is an entry name as stored in ResourceURLs by the File constructor; for a
     * class-based instance zfh is null.
     */
    public InputStream loadFileFromZip(String resPath){
        return new ByteArrayInputStream(zfh.getEntry(resPath));
    }
    /**
     * UIFile.yml and every image it names must lie beside base as plain files, since resourcePath
     * turns each into a file path.
     */
    public UIFileAccess(Class base){
        zipBased=false;
        String s="";
        String[] s2= FileTK.fileload(resourcePath(base, "UIFile.yml"));
        // As in createFefaultUIFile, every line is appended, but the text is not trimmed here.
        for(int i=0;i<s2.length;i++){
            s=s+s2[i]+'\n';
        }
        HashMap<String,HashMap<String,String>>t=new HashMap<>();
        t= (HashMap<String,HashMap<String,String>>) parser.load(s);
        System.err.println("NOP");
        Tools.DebugHelperPrint("NOP",true,"Toolkit.enableCoreDebug");

        HashMap<String,String>fontcfg=t.get("Font");
        int bold=0;
        if("Yes".equals(ssv(fontcfg.get("Bold")))){
            bold=1;
        }

        int size=Integer.valueOf(ssv(fontcfg.get("Size")));
        term=new Font(ssv(fontcfg.get("FontName")),bold,size);

        HashMap<String,String>fontclr=t.get("FontColor");
        int r=Integer.valueOf(ssv(fontclr.get("R")));
        int g=Integer.valueOf(ssv(fontclr.get("G")));
        int b=Integer.valueOf(ssv(fontclr.get("B")));
        int a=Integer.valueOf(ssv(fontclr.get("A")));
        FontColor=new Color(r,g,b,a);

        HashMap<String,String>tabcfg=t.get("tabBar");
        // Unlike the zip constructor, each resource name is resolved against base and stored as a
        // file path.
        ResourceURLs.put("tabbar",resourcePath(base, ssv(tabcfg.get("Gfx"))));
        int barBaseX=Integer.valueOf(stv(tabcfg.get("BarBasePoint"))[0]);
        int barBaseY=Integer.valueOf(stv(tabcfg.get("BarBasePoint"))[1]);
        int barWidth=Integer.valueOf(ssv(tabcfg.get("BarWidth")));
        int barHeight=Integer.valueOf(ssv(tabcfg.get("BarHeight")));
        int tabBaseX=Integer.valueOf(stv(tabcfg.get("TabBasePoint"))[0]);
        int tabBaseY=Integer.valueOf(stv(tabcfg.get("TabBasePoint"))[1]);
        int tabWidth=Integer.valueOf(ssv(tabcfg.get("TabWidth")));
        int tabHeight=Integer.valueOf(ssv(tabcfg.get("TabHeight")));
        tabBarPos[0]=barBaseX;
        tabBarPos[1]=barBaseY;
        tabBarPos[2]=barWidth;
        tabBarPos[3]=barHeight;
        tabs[0]=new Rectangle(tabBaseX,tabBaseY,tabWidth,tabHeight);
        tabs[1]=new Rectangle(tabBaseX+tabWidth,tabBaseY,tabWidth,tabHeight);
        tabs[2]=new Rectangle(tabBaseX+tabWidth*2,tabBaseY,tabWidth,tabHeight);
        tabs[3]=new Rectangle(tabBaseX+tabWidth*3,tabBaseY,tabWidth,tabHeight);

        HashMap<String,String>maincfg=t.get("MainCfg");
        int winBaseX=Integer.valueOf(stv(maincfg.get("WindowBasePoint"))[0]);
        int winBaseY=Integer.valueOf(stv(maincfg.get("WindowBasePoint"))[1]);
        windowBasePoint=new java.awt.Point(winBaseX,winBaseY);
        int lineBaseX=Integer.valueOf(stv(maincfg.get("LinesBasePoint"))[0]);
        int lineBaseY=Integer.valueOf(stv(maincfg.get("LinesBasePoint"))[1]);
        int lineWidtht=Integer.valueOf(ssv(maincfg.get("LineWidth")));
        int lineHeight=Integer.valueOf(ssv(maincfg.get("LineHeight")));
        lineCfg[0]=lineBaseX;
        lineCfg[1]=lineBaseY;
        lineCfg[2]=lineWidtht;
        lineCfg[3]=lineHeight;
        lineCount=Integer.valueOf(ssv(maincfg.get("LineCount")));
        int sbBaseX=Integer.valueOf(stv(maincfg.get("ScrollBarBasePoint"))[0]);
        int sbBaseY=Integer.valueOf(stv(maincfg.get("ScrollBarBasePoint"))[1]);
        int sbWidth=Integer.valueOf(ssv(maincfg.get("ScrollBarWidth")));
        int sbHeight=lineCount*lineCfg[3];
        ScrollBar[0]=sbBaseX;
        ScrollBar[1]=sbBaseY;
        ScrollBar[2]=sbWidth;
        ScrollBar[3]=sbHeight;
        int ipBaseX=Integer.valueOf(stv(maincfg.get("InputLineBasePoint"))[0]);
        int ipBaseY=Integer.valueOf(stv(maincfg.get("InputLineBasePoint"))[1]);
        int ipWidth=Integer.valueOf(ssv(maincfg.get("InputLineWidth")));
        int ipHeight=Integer.valueOf(ssv(maincfg.get("InputLineHeight")));
        ipLineArea[0]=ipBaseX;
        ipLineArea[1]=ipBaseY;
        ipLineArea[2]=ipWidth;
        ipLineArea[3]=ipHeight;
        ResourceURLs.put("icon",resourcePath(base, ssv(maincfg.get("ICO"))));
        ResourceURLs.put("MainWdw",resourcePath(base, ssv(maincfg.get("GFX"))));
        ResourceURLs.put("FullTrans",resourcePath(base, ssv(maincfg.get("FullTrans"))));
        windowSize[0]=Integer.valueOf(ssv(maincfg.get("WindowSizeX")));
        windowSize[1]=Integer.valueOf(ssv(maincfg.get("WindowSizeY")));

        HashMap<String,String>okButt=t.get("okButton");
        // The button images are resolved the same way, so they too must sit beside base.
        ResourceURLs.put("ButtonHovered",resourcePath(base, ssv(okButt.get("ButtonGlowGFX"))));
        ResourceURLs.put("ButtonNormal",resourcePath(base, ssv(okButt.get("ButtonDfltGFX"))));
        int bpBaseX=Integer.valueOf(stv(okButt.get("ButtonAreaBasePoint"))[0]);
        int bpBaseY=Integer.valueOf(stv(okButt.get("ButtonAreaBasePoint"))[1]);
        int bpWidth=Integer.valueOf(ssv(okButt.get("ButtonAreaWidth")));
        int bpHeight=Integer.valueOf(ssv(okButt.get("ButtonAreaHeight")));
        buttonPanel[0]=bpBaseX;
        buttonPanel[1]=bpBaseY;
        buttonPanel[2]=bpWidth;
        buttonPanel[3]=bpHeight;
        okButt.remove("ButtonGlowGFX");
        okButt.remove("ButtonDfltGFX");
        okButt.remove("ButtonAreaBasePoint");
        okButt.remove("ButtonAreaWidth");
        okButt.remove("ButtonAreaHeight");

        Set<String> ks = okButt.keySet();
        int[] kx = new int[ks.size()];
        int[] ky = new int[ks.size()];
        int ps = ks.size();
        String cl = "";
        // Same BP1 to BPn lookup as in the zip constructor, with the same handling of missing
        // keys.
        for (int i = 1; i <= ks.size(); i++) {

            for (int j = 0; j < ks.size(); j++) {
                String ct = "BP" + i;
                String o11 = (String) ks.toArray()[j];
                if (ct.equals(o11)) {
                    cl = okButt.get(o11);
                }
            }
            // Traces each point index and its raw value to standard error before parsing, which
            // shows the last value read if stv or valueOf throws.
            System.err.println("i|" + i + "|o|" + cl);
            kx[i - 1] = Integer.valueOf(stv(cl)[0]);
            ky[i - 1] = Integer.valueOf(stv(cl)[1]);
        }
        ButtonShape = new java.awt.Polygon(kx, ky, ps);


    }
}
