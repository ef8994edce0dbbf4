/*
 * Reads a YAML UI description and turns it into public final layout fields: a font, its color,
 * four tab rectangles, the window, line, scroll bar, input line and button areas, a button polygon
 * and a map of graphics names. The YAML comes either from the zip entry "UIFile.yml" (File
 * constructor) or from a resource found next to a class (Class constructor). Both constructors
 * read the same sections (Font, FontColor, tabBar, MainCfg, okButton) in the same order. Every
 * value is a '|'-separated string: ssv takes its second field and stv its second and third fields
 * as an x,y pair. A missing section or key ends in NullPointerException, and a non-numeric field
 * in NumberFormatException.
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

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class UIFileAccess
{
    //util fields
    private static Yaml parser = new Yaml(new SafeConstructor());
    /**
     * Set only by the File constructor and null for Class-based instances, so loadFileFromZip
     * needs a zip-based instance.
     */
    private ZipFileHandler zfh = null;
    
    //element fields
    public final Rectangle[] tabs = new Rectangle[4];
    /**
     * Tab bar area as {x, y, width, height}. The same layout is used by buttonPanel, ipLineArea,
     * ScrollBar and lineCfg.
     */
    public final int[] tabBarPos = new int[4];
    public final Polygon ButtonShape;
    public final Font term;
    public final Color FontColor;
    public final int lineCount;
    public final int[] windowSize = new int[2];
    public final int[] buttonPanel = new int[4];
    public final int[] ipLineArea = new int[4];
    public final int[] ScrollBar = new int[4];
    public final int[] lineCfg = new int[4];
    public final Point windowBasePoint;
    /**
     * Keys: tabbar, icon, MainWdw, FullTrans, ButtonHovered, ButtonNormal. The values are raw zip
     * entry names for zip-based instances and file system paths for class-based ones.
     */
    public final HashMap<String,String> ResourceURLs = new HashMap<String,String>();
    public final boolean zipBased;
    
    /**
     * Loads the example UI-File, parses it and prints the dumped YAML to the debug output.
     *
     * @param opPath currently unused
     */
    public static void createFefaultUIFile(String opPath)
    {
    	String s = "";
    	String[] s2 =  FileTK.fileload("C:\\users\\sampleuser\\Desktop\\jp\\ExampleUIFile.yml");
        // every line of the file is appended
        for(int i =0; i<s2.length; i++)
        {
        	s += s2[i]+"\n";
        }
        // Removes the trailing newline added by the loop above, along with any outer whitespace.
        s = s.trim();
    	// Unchecked cast: the YAML must be a map of sections, each mapping keys to strings, or
    	// later lookups fail with ClassCastException.
    	HashMap<String,HashMap<String, String>> t = (HashMap<String, HashMap<String, String>>) parser.load(s);
    	Tools.DebugHelperPrint(parser.dump(t),true ,"Toolkit.enableCoreDebug");
    }

    /**
     * The file a resource of base lies in. The escapes of its URL, such as %20 for a space, are
     * undone.
     */
    private static String resourcePath(Class base, String name) {
        // Only file: URLs become a File. A resource inside a jar makes the File constructor throw
        // IllegalArgumentException, and a missing resource gives NullPointerException on toString.
        return new File(URI.create(base.getResource(name).toString())).getPath();
    }

    /**
     * Returns the second '|' field, e.g. "Size|12" gives "12". split takes a regex, hence the
     * escaped bar. A value without a second field, such as "Size|", throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String ssv(String ip)
    {
    	String ret= ip.split("\\|")[1];
    	Tools.DebugHelperPrint(ret,true ,"Toolkit.enableCoreDebug");
    	return ret;
    }

    /**
     * Returns the second and third '|' fields as {x, y}, e.g. "P|10|20" gives {"10","20"}.
     */
    private static String[] stv(String ip)
    {
    	String[] ret= {ip.split("\\|")[1],ip.split("\\|")[2]};
    	return ret;
    }

    
	/**
	 * Opens base as a zip archive and parses its "UIFile.yml" entry. Graphics names are stored
	 * unresolved, to be read back through loadFileFromZip.
	 */
	public UIFileAccess(File base) {
		zfh = new ZipFileHandler(base.getAbsolutePath());
		zipBased = true;
		String s = "";	
		byte[] uif = zfh.getEntry("UIFile.yml");

		for(byte b:uif)
		{
			// Each byte becomes one char, so a multi-byte UTF-8 character turns into several wrong
			// characters. Non-ASCII text needs a real decoding.
			s+=(char)b;
		}
    	HashMap<String,HashMap<String, String>> t = (HashMap<String, HashMap<String, String>>) parser.load(s);
    	System.err.println("NOP");
    	Tools.DebugHelperPrint("NOP",true ,"Toolkit.enableCoreDebug");


    	//font
		HashMap<String,String> fontcfg = t.get("Font");
    	int bold = 0;
		// Only the exact text "Yes" makes the font bold; anything else leaves style 0, which is
		// Font.PLAIN.
		if("Yes".equals(ssv(fontcfg.get("Bold")))) bold = Font.BOLD;
		int size = Integer.valueOf(ssv(fontcfg.get("Size")));
		term = new Font(ssv(fontcfg.get("FontName")), bold ,size);
		//font color
		HashMap<String,String> fontclr = t.get("FontColor");
		int r = Integer.valueOf(ssv(fontclr.get("R")));
		int g = Integer.valueOf(ssv(fontclr.get("G")));
		int b = Integer.valueOf(ssv(fontclr.get("B")));
		int a = Integer.valueOf(ssv(fontclr.get("A")));
		// Each component must lie in 0-255, or the Color constructor throws
		// IllegalArgumentException.
		FontColor = new Color(r, g, b, a);

		//TabBar
		HashMap<String,String> tabcfg = t.get("tabBar");
		ResourceURLs.put("tabbar",ssv(tabcfg.get("Gfx")));
		int barBaseX = Integer.valueOf(stv(tabcfg.get("BarBasePoint"))[0]);
		int barBaseY = Integer.valueOf(stv(tabcfg.get("BarBasePoint"))[1]);
		int barWidth = Integer.valueOf(ssv(tabcfg.get("BarWidth")));
		int barHeight = Integer.valueOf(ssv(tabcfg.get("BarHeight")));
		int tabBaseX = Integer.valueOf(stv(tabcfg.get("TabBasePoint"))[0]);
		int tabBaseY = Integer.valueOf(stv(tabcfg.get("TabBasePoint"))[1]);
		int tabWidth = Integer.valueOf(ssv(tabcfg.get("TabWidth")));
		int tabHeight = Integer.valueOf(ssv(tabcfg.get("TabHeight")));
		//apply
		tabBarPos[0] = barBaseX;
		tabBarPos[1] = barBaseY;
		tabBarPos[2] = barWidth;
		tabBarPos[3] = barHeight;
		// The four tabs sit side by side with equal width. With tabBaseX 10 and tabWidth 50, their
		// x values are 10, 60, 110 and 160.
		tabs[0] = new Rectangle(tabBaseX,tabBaseY,tabWidth,tabHeight);
		tabs[1] = new Rectangle(tabBaseX+tabWidth,tabBaseY,tabWidth,tabHeight);
		tabs[2] = new Rectangle(tabBaseX+tabWidth*2,tabBaseY,tabWidth,tabHeight);
		tabs[3] = new Rectangle(tabBaseX+tabWidth*3,tabBaseY,tabWidth,tabHeight);

		//Basic window config
		HashMap<String,String> maincfg = t.get("MainCfg");
		 //WINDOW BASE
		int winBaseX = Integer.valueOf(stv(maincfg.get("WindowBasePoint"))[0]);
		int winBaseY = Integer.valueOf(stv(maincfg.get("WindowBasePoint"))[1]);
		windowBasePoint = new Point(winBaseX,winBaseY);
		 //LINES
		 int lineBaseX = Integer.valueOf(stv(maincfg.get("LinesBasePoint"))[0]);
		 int lineBaseY = Integer.valueOf(stv(maincfg.get("LinesBasePoint"))[1]);
		 int lineWidtht = Integer.valueOf(ssv(maincfg.get("LineWidth")));
		 int lineHeight = Integer.valueOf(ssv(maincfg.get("LineHeight")));
		 lineCfg[0] = lineBaseX;
		 lineCfg[1] = lineBaseY;
		 lineCfg[2] = lineWidtht;
		 lineCfg[3] = lineHeight;
		 lineCount = Integer.valueOf(ssv(maincfg.get("LineCount")));
		 //SCROLL BAR
		 int sbBaseX = Integer.valueOf(stv(maincfg.get("ScrollBarBasePoint"))[0]);
		 int sbBaseY = Integer.valueOf(stv(maincfg.get("ScrollBarBasePoint"))[1]);
		 int sbWidth = Integer.valueOf(ssv(maincfg.get("ScrollBarWidth")));
		 // Derived, not read: it spans all text lines. With LineCount 20 and LineHeight 15 it is
		 // 300. lineCfg[3] must be set before this line.
		 int sbHeight = lineCount * lineCfg[3];
		 ScrollBar[0] = sbBaseX;
		 ScrollBar[1] = sbBaseY;
		 ScrollBar[2] = sbWidth;
		 ScrollBar[3] = sbHeight;
		 //INPUTLINE
		 int ipBaseX = Integer.valueOf(stv(maincfg.get("InputLineBasePoint"))[0]);
		 int ipBaseY = Integer.valueOf(stv(maincfg.get("InputLineBasePoint"))[1]);
		 int ipWidth = Integer.valueOf(ssv(maincfg.get("InputLineWidth")));
		 int ipHeight = Integer.valueOf(ssv(maincfg.get("InputLineHeight")));
		 ipLineArea[0] = ipBaseX;
		 ipLineArea[1] = ipBaseY;
		 ipLineArea[2] = ipWidth;
		 ipLineArea[3] = ipHeight;
		 //GRAPHICS
		 ResourceURLs.put("icon", ssv(maincfg.get("ICO")));
		 ResourceURLs.put("MainWdw", ssv(maincfg.get("GFX")));
		 ResourceURLs.put("FullTrans", ssv(maincfg.get("FullTrans")));
		 //MISC
		 this.windowSize[0] = Integer.valueOf(ssv(maincfg.get("WindowSizeX")));
		 this.windowSize[1] = Integer.valueOf(ssv(maincfg.get("WindowSizeY")));
		 //OKBUTT
		 HashMap<String,String> okButt = t.get("okButton");
		 ResourceURLs.put("ButtonHovered", ssv(okButt.get("ButtonGlowGFX")));
		 ResourceURLs.put("ButtonNormal", ssv(okButt.get("ButtonDfltGFX")));

		 int bpBaseX = Integer.valueOf(stv(okButt.get("ButtonAreaBasePoint"))[0]);
		 int bpBaseY = Integer.valueOf(stv(okButt.get("ButtonAreaBasePoint"))[1]);
		 int bpWidth = Integer.valueOf(ssv(okButt.get("ButtonAreaWidth")));
		 int bpHeight = Integer.valueOf(ssv(okButt.get("ButtonAreaHeight")));
		 buttonPanel[0] = bpBaseX;
		 buttonPanel[1] = bpBaseY;
		 buttonPanel[2] = bpWidth;
		 buttonPanel[3] = bpHeight;
		 //only the BP<n> polygon points remain in the map
		 okButt.remove("ButtonGlowGFX");
		 okButt.remove("ButtonDfltGFX");
		 okButt.remove("ButtonAreaBasePoint");
		 okButt.remove("ButtonAreaWidth");
		 okButt.remove("ButtonAreaHeight");
		 // ks is a live view of the map, so after the removals its size is the number of polygon
		 // points.
		 Set ks = okButt.keySet();
		 int[] kx = new int[ks.size()];
		 int[] ky = new int[ks.size()];
		 int ps = ks.size();
		 String cl = "";
		 // For each i from 1 to n, the loop scans all keys for "BP"+i. If no key matches, cl keeps
		 // the previous point. On the first pass it is "", which makes stv throw. For example, BP1
		 // "p|0|0", BP2 "p|40|0" and BP3 "p|20|30" give a triangle.
		 for(int i = 1; i<=ks.size(); i++)
		 {
			 for(int j = 0; j<ks.size();j++)
			 {
				 String ct = "BP"+i;
				 String key = (String) ks.toArray()[j];
				 if(ct.equals(key))
				 {
					 cl = okButt.get(key);
					 
				 }
			 }
			 kx[i-1] = Integer.valueOf(stv(cl)[0]);
			 ky[i-1] = Integer.valueOf(stv(cl)[1]);	 
		 }
        // ps equals the array lengths, so the polygon uses every parsed point.
        ButtonShape = new Polygon(kx, ky, ps);
	}
	
	/**
	 * Wraps the whole entry in memory. It needs zfh, so it works only on zip-based instances.
	 */
	public InputStream loadFileFromZip(String resPath)
	{
		return new ByteArrayInputStream(this.zfh.getEntry(resPath));
		
	}
	
	/**
	 * Reads UIFile.yml found through base.getResource. Each graphics path is resolved the same
	 * way, and a missing resource throws NullPointerException.
	 */
	public UIFileAccess(Class base) {
		zipBased = false;
		String s = "";	
		// UIFile.yml is looked up with base.getResource, i.e. relative to that class's package
		// unless the name starts with '/'.
		String[] s2 =  FileTK.fileload(resourcePath(base, "UIFile.yml"));
        // every line of the file is appended
        for(int i =0; i<s2.length; i++)
        {
        	s += s2[i]+"\n";
        }
    	HashMap<String,HashMap<String, String>> t = (HashMap<String, HashMap<String, String>>) parser.load(s);
    	System.err.println("NOP");
    	Tools.DebugHelperPrint("NOP",true ,"Toolkit.enableCoreDebug");


    	//font
		HashMap<String,String> fontcfg = t.get("Font");
    	int bold = 0;
		if("Yes".equals(ssv(fontcfg.get("Bold")))) bold = Font.BOLD;
		int size = Integer.valueOf(ssv(fontcfg.get("Size")));
		term = new Font(ssv(fontcfg.get("FontName")), bold ,size);
		//font color
		HashMap<String,String> fontclr = t.get("FontColor");
		int r = Integer.valueOf(ssv(fontclr.get("R")));
		int g = Integer.valueOf(ssv(fontclr.get("G")));
		int b = Integer.valueOf(ssv(fontclr.get("B")));
		int a = Integer.valueOf(ssv(fontclr.get("A")));
		FontColor = new Color(r, g, b, a);

		//TabBar
		HashMap<String,String> tabcfg = t.get("tabBar");
		// Unlike the zip variant, each graphics name is resolved to a file path through the same
		// class.
		ResourceURLs.put("tabbar",resourcePath(base, ssv(tabcfg.get("Gfx"))));
		int barBaseX = Integer.valueOf(stv(tabcfg.get("BarBasePoint"))[0]);
		int barBaseY = Integer.valueOf(stv(tabcfg.get("BarBasePoint"))[1]);
		int barWidth = Integer.valueOf(ssv(tabcfg.get("BarWidth")));
		int barHeight = Integer.valueOf(ssv(tabcfg.get("BarHeight")));
		int tabBaseX = Integer.valueOf(stv(tabcfg.get("TabBasePoint"))[0]);
		int tabBaseY = Integer.valueOf(stv(tabcfg.get("TabBasePoint"))[1]);
		int tabWidth = Integer.valueOf(ssv(tabcfg.get("TabWidth")));
		int tabHeight = Integer.valueOf(ssv(tabcfg.get("TabHeight")));
		//apply
		tabBarPos[0] = barBaseX;
		tabBarPos[1] = barBaseY;
		tabBarPos[2] = barWidth;
		tabBarPos[3] = barHeight;
		tabs[0] = new Rectangle(tabBaseX,tabBaseY,tabWidth,tabHeight);
		tabs[1] = new Rectangle(tabBaseX+tabWidth,tabBaseY,tabWidth,tabHeight);
		tabs[2] = new Rectangle(tabBaseX+tabWidth*2,tabBaseY,tabWidth,tabHeight);
		tabs[3] = new Rectangle(tabBaseX+tabWidth*3,tabBaseY,tabWidth,tabHeight);

		//Basic window config
		HashMap<String,String> maincfg = t.get("MainCfg");
		 //WINDOW BASE
		int winBaseX = Integer.valueOf(stv(maincfg.get("WindowBasePoint"))[0]);
		int winBaseY = Integer.valueOf(stv(maincfg.get("WindowBasePoint"))[1]);
		windowBasePoint = new Point(winBaseX,winBaseY);
		 //LINES
		 int lineBaseX = Integer.valueOf(stv(maincfg.get("LinesBasePoint"))[0]);
		 int lineBaseY = Integer.valueOf(stv(maincfg.get("LinesBasePoint"))[1]);
		 int lineWidtht = Integer.valueOf(ssv(maincfg.get("LineWidth")));
		 int lineHeight = Integer.valueOf(ssv(maincfg.get("LineHeight")));
		 lineCfg[0] = lineBaseX;
		 lineCfg[1] = lineBaseY;
		 lineCfg[2] = lineWidtht;
		 lineCfg[3] = lineHeight;
		 lineCount = Integer.valueOf(ssv(maincfg.get("LineCount")));
		 //SCROLL BAR
		 int sbBaseX = Integer.valueOf(stv(maincfg.get("ScrollBarBasePoint"))[0]);
		 int sbBaseY = Integer.valueOf(stv(maincfg.get("ScrollBarBasePoint"))[1]);
		 int sbWidth = Integer.valueOf(ssv(maincfg.get("ScrollBarWidth")));
		 int sbHeight = lineCount * lineCfg[3];
		 ScrollBar[0] = sbBaseX;
		 ScrollBar[1] = sbBaseY;
		 ScrollBar[2] = sbWidth;
		 ScrollBar[3] = sbHeight;
		 //INPUTLINE
		 int ipBaseX = Integer.valueOf(stv(maincfg.get("InputLineBasePoint"))[0]);
		 int ipBaseY = Integer.valueOf(stv(maincfg.get("InputLineBasePoint"))[1]);
		 int ipWidth = Integer.valueOf(ssv(maincfg.get("InputLineWidth")));
		 int ipHeight = Integer.valueOf(ssv(maincfg.get("InputLineHeight")));
		 ipLineArea[0] = ipBaseX;
		 ipLineArea[1] = ipBaseY;
		 ipLineArea[2] = ipWidth;
		 ipLineArea[3] = ipHeight;
		 //GRAPHICS
		 ResourceURLs.put("icon", resourcePath(base, ssv(maincfg.get("ICO"))));
		 ResourceURLs.put("MainWdw", resourcePath(base, ssv(maincfg.get("GFX"))));
		 ResourceURLs.put("FullTrans", resourcePath(base, ssv(maincfg.get("FullTrans"))));
		 //MISC
		 this.windowSize[0] = Integer.valueOf(ssv(maincfg.get("WindowSizeX")));
		 this.windowSize[1] = Integer.valueOf(ssv(maincfg.get("WindowSizeY")));
		 //OKBUTT
		 HashMap<String,String> okButt = t.get("okButton");
		 ResourceURLs.put("ButtonHovered", resourcePath(base, ssv(okButt.get("ButtonGlowGFX"))));
		 ResourceURLs.put("ButtonNormal", resourcePath(base, ssv(okButt.get("ButtonDfltGFX"))));

		 int bpBaseX = Integer.valueOf(stv(okButt.get("ButtonAreaBasePoint"))[0]);
		 int bpBaseY = Integer.valueOf(stv(okButt.get("ButtonAreaBasePoint"))[1]);
		 int bpWidth = Integer.valueOf(ssv(okButt.get("ButtonAreaWidth")));
		 int bpHeight = Integer.valueOf(ssv(okButt.get("ButtonAreaHeight")));
		 buttonPanel[0] = bpBaseX;
		 buttonPanel[1] = bpBaseY;
		 buttonPanel[2] = bpWidth;
		 buttonPanel[3] = bpHeight;
		 //only the BP<n> polygon points remain in the map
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
		 for(int i = 1; i<=ks.size(); i++)
		 {
			 for(int j = 0; j<ks.size();j++)
			 {
				 String ct = "BP"+i;
				 String key = (String) ks.toArray()[j];
				 if(ct.equals(key))
				 {
					 cl = okButt.get(key);
					 
				 }
			 }
			 // Prints each point index with its raw value to the error stream.
			 System.err.println("i|"+i+"|o|"+cl);
			 kx[i-1] = Integer.valueOf(stv(cl)[0]);
			 ky[i-1] = Integer.valueOf(stv(cl)[1]);	 
		 }
        ButtonShape = new Polygon(kx, ky, ps);
	}
    
}
