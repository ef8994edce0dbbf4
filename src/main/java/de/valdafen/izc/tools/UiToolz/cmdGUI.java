package de.valdafen.izc.tools.UiToolz;

import com.sun.awt.AWTUtilities;

import de.valdafen.izc.tools.UIToolz.rsrc.UIFile;
import de.valdafen.izc.tools.baseTools.InteractivePumpStreamHandler;
import de.valdafen.izc.tools.baseTools.RingBuffer;
import de.valdafen.izc.tools.baseTools.Tools;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteStreamHandler;
import org.apache.commons.exec.Executor;

public class cmdGUI extends JFrame {
	// Font used for the terminal lines and the input line
	public static final Font term = new Font("Lucida Console", Font.BOLD, 15);
	// Color of the terminal font
	public static final Color FontColor = new Color(170, 220, 240, 200);
	// get the transparent Background "Color"
	public static final Color TransBgColor = new Color(0, 0, 0, 0);
	//
	// Outline of the command button inside the button area
	public static final Polygon buttonPos = new Polygon(new int[] { 27, 73, 85,
			152, 155, 209, 229, 168, 12, 6 }, new int[] { 16, 16, 1, 1, 8, 7,
			27, 47, 47, 36 }, 10);
	// Info on the GUIs ID so ONLY THIS GUI be affected regarding events n stuff
	public final String id;
	//
	// defines how many tabs to be present
	public static final int tabCount = 4;
	// Clickable areas of the tabs in the tab bar
	public static final Rectangle[] tabs = { new Rectangle(50, 00, 200, 20),
			new Rectangle(250, 00, 200, 20),
			new Rectangle(450, 00, 200, 20),
			new Rectangle(650, 00, 200, 20) };
	// All open GUIs by their id
	public static HashMap<String, cmdGUI> gac = new HashMap<>();
	// Per-tab buffers:
	// screenBuf is the Scroll Buffer while we use cmdBuf for the arrow-key InputLine history
	private ArrayList<RingBuffer<String>> screenBuf = new ArrayList<>();
	private ArrayList<RingBuffer<String>> cmdBuf = new ArrayList<>();
	// Per tab: true while the streams of a running command are pumped
	private boolean[] sil = new boolean[tabCount];
	// tp[1] holds whether per-pixel translucency is supported
	private boolean[] tp = new boolean[3];
	// Per tab: true while a command is running, input is then sent to it
	private boolean[] isInCmd = new boolean[tabCount];
	// cmdForSend gets filled with the input that shall be sent to the running command
	private String[] cmdForSend = new String[tabCount];
	// Saved content of the input line per tab
	private String[] cmdInLine = new String[tabCount];
	//
	// Defines tabSelected and so selects the current tab, affects SCROLLBAR, BACK/FRONT BUFFER, TABBar stuff
	private int tabSelected = 0;
	// Number of lines written to the Scroll Buffer per tab
	private int[] currLin = {0,0,0,0};
	// Define the Up and UpMax to manage the InpLn Buffer
	private int[] uptypes = { 0, 0,0,0 }, upmax = { 0, 0 ,0,0};
	// Show if UpKey was pushed
	private boolean[] ud = {false, false,false,false }, ud1 = {true, true ,true,true};
	// Scroll field used for Scrolling on Lines
	private JSlider js;
	// Output lines
	private JLabel[] line;
	// IN PUT LINE
	private JTextField ipline;
	//
	// the Parts for our surface
	private ExtendedJPanel Surface, ButtonArea, tabBar;
	// gives access to the *.GUI-File and its configuration
	private UIFileAccess guifile;
	//
	// If this only runs standalone the end of the command will shutdown the JVM
	private boolean standalone = true;

	public String getCmdForSend(int targetTab) {
		return cmdForSend[targetTab];
	}

	public void setCmdForSend(String cmd, int targetTab) {
		cmdForSend[targetTab] = cmd;
	}

	public void setIsInCmd(boolean isInCmd, int targetTab) {
		this.isInCmd[targetTab] = isInCmd;
	}

	public boolean isStandalone() {
		return standalone;
	}

	public void setStandalone(boolean sa) {
		standalone = sa;
	}

	public cmdGUI(UIFileAccess g) {
		// Copy reference from Argument
		guifile = g;
		// get the GUI-Files IconImage
		try {
			if (guifile.zipBased) {
				// GUI-File resources inside a zip
				setIconImage(ImageIO.read(guifile.loadFileFromZip(guifile.ResourceURLs
						.get("icon"))));
			} else {
				// GUI-File resources as plain files
				setIconImage(ImageIO.read(new File(guifile.ResourceURLs
						.get("icon"))));
			}
		} catch (IOException e1) {
			// If the icon cannot be read, the window keeps going without it.
			e1.printStackTrace();
		}
		// Create the buffers for every tab
		for (int i = 0; i < tabCount; i++) {
			// 5000 entries per tab matches the caps on currLin and upmax. The "" fill is shown for
			// unwritten screen lines, and the "noCmd" fill marks empty history slots.
			RingBuffer<String> rb = new RingBuffer<>(String.class, 5000, "");
			screenBuf.add(rb);
			// create template for commands
			rb = new RingBuffer<>(String.class, 5000, "noCmd");
			cmdBuf.add(rb);
		}
		//
		// always save ident to var so GUI know itself
		id = toString();
		//
		// Easy Debugging primary output
		System.err.println(id);
		Tools.DebugHelperPrint(id, true, "Toolkit.enableCoreDebug");
		//
		// Undecorate the GUI
		setUndecorated(true);
		//
		buildGUI();
		// check Translucency to see if there's support for Per-Pixel
		tp[1] = AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.PERPIXEL_TRANSLUCENT);
		// Register this GUI
		gac.put(id, this);
		// if Per-Pixel is possible then make the Window non-opaque
		if (tp[1]) {
			// The window is made non-opaque only when per-pixel translucency is supported.
			AWTUtilities.setWindowOpaque(this, false);
		}
		//
		// Applies the position from *.GUI-File
		setLocation(guifile.windowBasePoint);
	}

	private void buildGUI() {
		//
		// Get the Window size from UIFileAccess
		int[] wincfg = guifile.windowSize;
		//
		// set the default close operation
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		//
		setMinimumSize(new Dimension(wincfg[0], wincfg[1]));
		//
		// Here we set the preferred size for the window
		setPreferredSize(new Dimension(wincfg[0], wincfg[1]));
		//
		Container cp = getContentPane();

		//
		// absolute positioning
		cp.setLayout(null);

		//
		// Create a new single ExtendedJPanel-Object on the SurfaceLevel
		Surface = new ExtendedJPanel(1, guifile);
		//
		// Surface covers the whole window
		Surface.setBounds(0, 0, wincfg[0], wincfg[1]);
		//
		Surface.setLayout(null);
		//
		cp.add(Surface);
		//
		// so here we create the tabBar, used to select the OutputLine we can see
		int[] tbc = guifile.tabBarPos;
		//
		// get a panel from it
		tabBar = new ExtendedJPanel(3, guifile);
		//
		tabBar.setBounds(tbc[0], tbc[1], tbc[2], tbc[3]);
		//
		// call the method to set the Base-Drawing
		tabBar.initOVL();
		//
		// Update Positions
		updateTabBarMessages(0);
		//
		Surface.add(tabBar);
		//
		int[] lcf = guifile.lineCfg;
		//
		// Range of the slider
		js = new JSlider(0, 5000 - lcf[3]);
		//
		js.setInverted(true);
		//
		// Set orientation
		js.setOrientation(JSlider.VERTICAL);
		//
		// Set Scroll Field Design
		js.setUI(new HoloSliderUi(js));
		//
		// Make it transparent
		js.setOpaque(false);
		//
		// get and apply scroll bar config
		int[] scfg = guifile.ScrollBar;
		//
		js.setBounds(scfg[0], scfg[1], scfg[2], scfg[3]);
		//
		Surface.add(js);
		//
		// Create the panel holding the command button
		ButtonArea = new ExtendedJPanel(2,	guifile);
		//
		int[] bacfg = guifile.buttonPanel;
		//
		ButtonArea.setBounds(bacfg[0], bacfg[1],
				bacfg[2], bacfg[3]);
		//
		Surface.add(ButtonArea);
		//
		int[] ipc = guifile.ipLineArea;
		//
		// input line to send the cmds
		ipline = new JTextField();
		//
		// set the position for ipLine from *.GUI-File
		ipline.setBounds(ipc[0], ipc[1], ipc[2], ipc[3]);
		ipline.setBorder(null);
		//
		// Make it transparent
		ipline.setOpaque(false);
		//
		ipline.setFont(term);
		//
		// Set Font Color
		ipline.setForeground(FontColor);
		//
		ipline.setBackground(TransBgColor);
		//
		Surface.add(ipline);
		//
		// Number of output lines
		int lmx = guifile.lineCount;
		//
		// Create the Lines for the BackBuffer to write to
		line = new JLabel[lmx];
		//
		for (int i = 0; i < lmx; i++) {
			// The array starts with null slots; each label is created here and then stored.
			JLabel linel = new JLabel();
			// Set the Font so it matches later on
			linel.setFont(term);
			// apply the Font Color to it
			linel.setForeground(FontColor);
			// one line height below the previous one
			linel.setBounds(lcf[0], lcf[1] + i * lcf[3], lcf[2], lcf[3]);
			Surface.add(linel);
			line[i] = linel;
		}
		ButtonArea.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent evt) {
				ButtonAreaHover(evt, false);
			}
		});
		ipline.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				keyPressAtIpLine(evt);
			}
		});
		ButtonArea.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				ButtonAreaClicked(evt);
			}

			@Override
			public void mouseEntered(MouseEvent evt) {
				ButtonAreaHover(evt, true);
			}

			@Override
			public void mouseExited(MouseEvent evt) {
				ButtonAreaHover(evt, true);
			}
		});
		js.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent evt) {
				refreshLines(evt,tabSelected);
			}
		});
		tabBar.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				TabBarClicked(evt);
			}
		});
		Surface.repaint();
		cp.repaint();
		cp.revalidate();
	}

	// Lets the command button glow while the mouse is over it
	private void ButtonAreaHover(MouseEvent evt, boolean enteredOrExited) {
		// Enter and exit events always turn the glow off; only mouseMoved inside buttonPos turns it
		// on.
		if (buttonPos.contains(evt.getPoint()) && !enteredOrExited) {
			ButtonArea.cmdButtonGlow(true);
		}
		else {
			ButtonArea.cmdButtonGlow(false);
		}
		ButtonArea.repaint();
	}

	private void ButtonAreaClicked(java.awt.event.MouseEvent evt) {
		ButtonAreaClicked(evt, false);
	}

	// Switches to the clicked tab
	private void TabBarClicked(MouseEvent evt) {
		// The current input is saved before the tab changes and restored by refreshCmd. A click
		// outside every tab rectangle keeps the same tab.
		cmdInLine[tabSelected] = ipline.getText();	
		for (int i = 0; i < tabs.length; i++) {
			Rectangle r = tabs[i];
			if (r.contains(evt.getPoint())) {
				tabSelected = i;
			}
		}
		// show the newest lines of the clicked tab
		showNewestLines(tabSelected);
		//
		refreshCmd();
		//
		updateTabBarMessages(tabSelected);
		//
		Surface.repaint();
	}

	// Enter sends the input, up and down walk through the command history
	public void keyPressAtIpLine(KeyEvent evt) {
		int kc = evt.getKeyCode();
		if (kc == KeyEvent.VK_ENTER) {
			// entered=true skips the buttonPos test, so Enter works wherever the mouse is.
			ButtonAreaClicked(new MouseEvent(Surface, kc, kc, 0, kc, kc, 0,	true), true);
		}
		if (kc == KeyEvent.VK_UP) {
			// After an Up press uptypes is one step ahead of the shown entry, and ud records that.
			// Down undoes the extra step, and the next Up after a Down adds it again. ud1 is true
			// only before the first Up in the tab.
			if (!ud[tabSelected] && !ud1[tabSelected]) {
				uptypes[tabSelected]++;
			}
			ud1[tabSelected] = false;
			ud[tabSelected] = true;
			// get is the history index to load. With 3 stored commands and uptypes 0, get is 2.
			// Entries still holding the "noCmd" fill value are never loaded.
			int get = upmax[tabSelected] - (uptypes[tabSelected] + 1);
			if (get>=0 && uptypes[tabSelected] <= upmax[tabSelected]) {
				String ldcmd = cmdBuf.get(tabSelected).getContentAt(get);
				Tools.DebugHelperPrint("get|" + get, true,
						"Toolkit.enableFinerDebug");
				if (!ldcmd.equals("noCmd")) {
					uptypes[tabSelected]++;
					ipline.setText(ldcmd);
				}
			}
		}
		if (kc == KeyEvent.VK_DOWN) {
			if (ud[tabSelected]) {
				uptypes[tabSelected]--;
			}
			ud[tabSelected] = false;
			// uptypes never goes below 0, so Down stops at the newest entry.
			uptypes[tabSelected]--;
			if (uptypes[tabSelected] < 0) {
				uptypes[tabSelected]++;
			}
			int get = upmax[tabSelected] - (uptypes[tabSelected] + 1);
			Tools.DebugHelperPrint("uptypes|" + uptypes, true,
					"Toolkit.enableFinerDebug");
			if (get>=0 && uptypes[tabSelected] <= upmax[tabSelected]) {
				String ldcmd = cmdBuf.get(tabSelected).getContentAt(get);
				Tools.DebugHelperPrint("get|" + get, true,
						"Toolkit.enableFinerDebug");
				if (!ldcmd.equals("noCmd")) {
					ipline.setText(ldcmd);
				}
			}
		}
	}

	// Runs the input line as a command, or sends it to the running command
	private void ButtonAreaClicked(java.awt.event.MouseEvent evt,
			boolean entered) {
		if (buttonPos.contains(evt.getPoint()) || entered) {
			// add the input to the command history
			cmdBuf.get(tabSelected).addItem(ipline.getText());
			// upmax stops at 5000, the size of the history buffer.
			if (upmax[tabSelected] < 5000) {
				upmax[tabSelected]++;
			}
			// initialize uptypes to 0, and the next Up is again the first
			uptypes[tabSelected] = 0;
			ud[tabSelected] = false;
			ud1[tabSelected] = true;
			//
			Tools.DebugHelperPrint("tabForTrg|" + tabSelected + "|"+ isInCmd[tabSelected], true,"Toolkit.enableFinerDebug");
			if (!isInCmd[tabSelected]) {
				// now just Execute from present String
				runCmd();
			}
			else {
				Tools.DebugHelperPrint("toCmdatTab|"+tabSelected+"|"+isInCmd[tabSelected], true,"Toolkit.enableFinerDebug");
				String t = ipline.getText();
				if (t == null) {
					t = "";
				}
				// an empty input is sent as a single space
				if (t.equals("")) {
					t = " ";
				}
				ipline.setText("");
				cmdForSend[tabSelected] = t;
				if (t.equals("exit") && standalone) {
					try {
						// Allow time for the command to exit
						Thread.sleep(200);
						// This sleep runs on the event thread, so the window does not react for
						// 200 ms. Whatever the sender has not picked up by then is replaced with a
						// single space.
						cmdForSend[tabSelected] = " ";
					} catch (InterruptedException exc) {
						exc.printStackTrace();
					}
				}
			}
		}
	}

	private void refreshCmd() {
		//	Force a complete refresh of the input line to the currently saved value
		ipline.setText(cmdInLine[tabSelected]);
	}

	// Redraws the tab bar with the marker on the given tab
	public void updateTabBarMessages(int targetTab) {
		//initialize the Layout
		tabBar.initOVL();
		// The marker x position is targetTab * 200 + 150. For tab 2 that gives 550, the middle of
		// that tab's rectangle, which runs from 450 to 650.
		tabBar.setLetter(FontEngine.FONT_DECEPTICON_GRAFFITTI,FontEngine.LETTER_N, (targetTab * 200) + 150, 0);
		//force to redraw the layout 
		tabBar.repaint();
	}

	private void initComponents() {
		//
		// what to do on close
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		//
		setMinimumSize(new Dimension(960, 480));
		//
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				getContentPane());
		//
		getContentPane().setLayout(layout);
		//
		layout.setHorizontalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 964,
				Short.MAX_VALUE));
		//
		// same with vertical
		layout.setVerticalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 516,
				Short.MAX_VALUE));
		//
		pack();
	}

	// Executes the text of the input line
	public void runCmd() {
		// get us the text in
		String cmd = ipline.getText();
		// and draw it to the display buffer
		addLine(cmd, tabSelected);
		// clear old text ^^
		ipline.setText("");
		//
		Tools.DebugHelperPrint("cmdLoaded|" + cmd + "|" + tabSelected, true, "Toolkit.enableFinerDebug");
		//
		// so if cmd is quit, exit
		if (cmd.equals("quit")) {
			// "quit" ends the whole JVM before anything runs, closing every open GUI.
			System.exit(0);
		}
		// create a new thread 
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Tools.DebugHelperPrint("cmdLoaded2|" + cmd + "|" + tabSelected, true,"Toolkit.enableFinerDebug");
				runCmd(cmd);
			}
		});
		// start the new thread as prev defined
		t.start();
	}

	// Runs cmd in the current tab and pumps its input and output
	public void runCmd(String cmd) {
		// shared data for the pump threads
		HashMap<Integer, Object> t = new HashMap<>();
		//
		int belongingTab = tabSelected;
		//
		// Insert Current Tab into the Hashmap so every thread can read it
		t.put(0, belongingTab);
		Tools.DebugHelperPrint("cmd|" + belongingTab, true, "Toolkit.enableFinerDebug");
		//
		cmdGUI cG = this;
		//
		// get parts of the command
		String[] cmdp = cmd.split(" ");
		//
		String[] fexg = cmd.split("\\.");
		Tools.DebugHelperPrint(cmd, true, "Toolkit.enableFinerDebug");
		Tools.DebugHelperPrint("cmd2|" + belongingTab, true, "Toolkit.enableFinerDebug");
		//
		// batch files and dir need to run through cmd.exe
		if (fexg[fexg.length - 1].equalsIgnoreCase("bat") || cmd.equals("dir")) {
			cmd = "cmd.exe /c " + cmd;
			cmdp = cmd.split(" ");
			Tools.DebugHelperPrint("cmdtrigger", true,"Toolkit.enableFinerDebug");
		}
		//
		CommandLine cl = CommandLine.parse(cmdp[0]);
		for (int i = 1; i < cmdp.length; i++) {
			cl.addArgument(cmdp[i]);
		}
		Executor e = new DefaultExecutor();
		try {
			setIsInCmd(true,(Integer) t.get(0));
			//
			// Stream the output of the command is read from
			PipedInputStream in;
			//
			// Stream the command writes its output to
			PipedOutputStream out;
			//
			// Streams carrying the input to the command
			PipedOutputStream txOut;
			PipedInputStream txIn;
			//
			in = new PipedInputStream();
			out = new PipedOutputStream();
			//
			txOut = new PipedOutputStream();
			txIn = new PipedInputStream();
			//
			Tools.DebugHelperPrint("cmd3|" + belongingTab, true,"Toolkit.enableFinerDebug");
			//
			txIn.connect(txOut);
			//
			out.connect(in);
			//
			ExecuteStreamHandler s = new InteractivePumpStreamHandler(out, out, txIn);
			Tools.DebugHelperPrint("???", true, "Toolkit.enableFinerDebug");
			e.setStreamHandler(s);
			Tools.DebugHelperPrint("Wennhier was ist...", true,"Toolkit.enableFinerDebug");
			sil[(Integer) t.get(0)] = true;
			//
			Tools.DebugHelperPrint("cmd4|" + belongingTab, true,"Toolkit.enableFinerDebug");
			
			// sends the input of the tab to the command
		new Thread(
			new Runnable() {
				// The GUI is looked up in gac when the thread object is created, so removing it
				// from gac later does not affect this thread.
				cmdGUI cG = gac.get(id);
				//
					@Override
					public void run() {
						//
						while (sil[(Integer) t.get(0)]) {
							// This thread polls the tab's slot every 50 ms. An empty string or
							// null means nothing is pending, and after sending the slot is set to
							// null so each input goes out only once.
							String chk = cG.getCmdForSend((Integer) t.get(0));
							Tools.DebugHelperPrint(chk, true,"Toolkit.enableFinerDebug");
							//
							if (chk == null) {
								chk = "";
							}
							//
							if (!chk.equals("")) {
								try {
									// The newline ends the input line for the running command;
									// without it the command would keep waiting for the rest of
									// the line.
									chk += "\n";
									txOut.write(chk.getBytes());
									txOut.flush();
									Tools.DebugHelperPrint(">>" + chk, true,
											"Toolkit.enableFinerDebug");
								} catch (IOException ex) {
									ex.printStackTrace();
								}
								cG.setCmdForSend(null,(Integer) t.get(0));
								chk = null;
							}
							Tools.wait(50);
						}
					}
				}
			).start();
			// reads the output of the command into the tab
			new Thread(
				new Runnable() {
					cmdGUI cG = gac.get(id);
					// the bytes of the line read so far
					String ln = "";

					@Override
					public void run() {
						try {
							// output still in the pipe is read even after sil is cleared
							while (sil[(Integer) t.get(0)] || in.available() > 0) {
								while (in.available() > 0) {
									// read up to a line end or a prompt
									byte rb = (byte) in.read();
									ln = ""+(char)rb;
									rb = (byte) in.read();
									Tools.DebugHelperPrint(""+(char)rb+"|"+0,true,"Toolkit.enableFinerDebug");
									int i = 0;
									// Bytes are collected until a line end or a '>', so a prompt
									// that ends in '>' without a newline still shows up as its own
									// line, with the '>' kept and the '\n' dropped.
									while((char)rb!='\n'&&(char)rb!='>'){
										ln+=(""+(char)rb);
										Tools.DebugHelperPrint(""+(char)rb+"|"+i+1,true,"Toolkit.enableFinerDebug");											
										rb = (byte) in.read();
										Tools.DebugHelperPrint(""+(char)rb+"|"+i+2,true,"Toolkit.enableFinerDebug");
										i++;
									}
									if((char)rb=='>'){
										ln+=">";
									}
									
									//Paste to Display-Buffer and make it shown
									cG.addLine(ln, (Integer) t.get(0));
									ln = "";
									//
									Tools.DebugHelperPrint("trg2|"+t.get(0),true,"Toolkit.enableFinerDebug");
									Tools.DebugHelperPrint(ln,true,"Toolkit.enableFinerDebug");
									//
									Tools.DebugHelperPrint("Fotze",true,"Toolkit.enableFinerDebug");									
								}
								Tools.wait(50);
							}
							Tools.DebugHelperPrint("Hira?",true,"Toolkit.enableFinerDebug");
						} catch (IOException ex) {
							// the output ended: a last line without a line end is shown like the others
							if (!ln.isEmpty()) {
								cG.addLine(ln, (Integer) t.get(0));
							}
							ex.printStackTrace();
						}
						// the GUI is now no more in CMD mode :D
						cG.setIsInCmd(false, (Integer) t.get(0));
					}
				}
			).start();
			Tools.DebugHelperPrint("X XX|"+t.get(0),true,"Toolkit.enableFinerDebug");
			try {
				// execute blocks until the process ends, and a non-zero exit value comes back as
				// an ExecuteException, which is ignored here. Only after it returns do the lines
				// below stop the pump threads.
				e.execute(cl);
			} catch (ExecuteException exc) {
			}
			Tools.DebugHelperPrint("fin", true, "Toolkit.enableFinerDebug");
			// Clearing sil ends both polling loops, each within about 50 ms.
			sil[(Integer) t.get(0)] = false;
			cG.setIsInCmd(false, (Integer) t.get(0));
			if(standalone){
				// exit if this is the last GUI
				if(gac.size()<=1){
					System.exit(0);
				}
				else{
					// hide and unregister
					gac.get(id).setVisible(false);
					gac.remove(id);
				}
			}
		} catch (ExecuteException exc) {
			exc.printStackTrace();
		} catch (IOException exc) {
			exc.printStackTrace();
			// a program that cannot be started leaves the tab ready for the next command
			sil[belongingTab] = false;
			setIsInCmd(false, belongingTab);
		}
		Tools.DebugHelperPrint("FIN", true, "Toolkit.enableFinerDebug");
	}

	// runs cmd in the given tab
	public void runCmd(String cmd, int targetTab) {
		if(targetTab>=0&&targetTab<=tabCount){
		// runCmd(String) reads tabSelected, so it has to be set first.
		tabSelected = targetTab;
		runCmd(cmd);
		updateTabBarMessages(targetTab);
		}
		else{
			Tools.DebugHelperPrint("xyxyx", true, "Toolkit.enableCoreDebug");
			//
			gac.put(id,null); 
			setVisible(false);
			dispose();
			throw new Error("The tabCount has to be >=0 and <=4");
			}
	}

	/**
	 * evt is not read; showNewestLines passes null.
	 */
	public void refreshLines(MouseEvent evt, int targetTab) {
		Tools.DebugHelperPrint("refreshAt|"+targetTab,true,"Toolkit.enableFinerDebug");
		Tools.DebugHelperPrint(js.getValue() + "", true,"Toolkit.enableFinerDebug");
		// first line to show
		int os = js.getValue();

		RingBuffer<String> lb = screenBuf.get(targetTab);
		for (int i = 0; i < line.length; i++) {
			JLabel linew = line[i];
			String tx = lb.getContentAt(os + i);
			linew.setText(tx);
		}
	}

	public void addLine(String cmd, int targetTab) {
		Tools.DebugHelperPrint(cmd + "|" + targetTab, true,
				"Toolkit.enableFinerDebug");
		RingBuffer<String> lb = screenBuf.get(targetTab);
		lb.addItem(cmd);
		// currLin stops at 5000, the size of the screen buffer.
		if(currLin[targetTab]<5000){
			currLin[targetTab]++;
		}
		// only the tab that is shown scrolls, on the event thread that draws it
		EventQueue.invokeLater(() -> {
			if (targetTab == tabSelected) {
				showNewestLines(targetTab);
			}
		});

	}

	// scroll so the newest line of the tab is visible
	private void showNewestLines(int targetTab) {
		int setLin = currLin[targetTab] - line.length;
		if (setLin < 0) {
			setLin = 0;
		}
		js.setValue(setLin);
		refreshLines(null, targetTab);
	}
	public static void main(String[] args) {
		main2(args);
	}

	/**
	 * Keys in t: 0 is the ready flag, 1 the GUI, 2 the command and 3 the standalone flag. With no
	 * arguments, "cmd" runs standalone; with any first argument other than --cmd or --standalone,
	 * no command is run.
	 */
	public static void main2(String[] args) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// shared data between this thread and the event queue
				HashMap<Integer, Object> t = new HashMap<>();
				t.put(0, false);
				String cmd = "cmd";
				if (args.length > 0) {
							Tools.DebugHelperPrint("1",true,"Toolkit.enableFinerDebug");								
					if (args[0].equals("--cmd")|| args[0].equals("--standalone")) {
						Tools.DebugHelperPrint("12",true,"Toolkit.enableFinerDebug");								
						if (args.length > 1) {
							Tools.DebugHelperPrint("123",true,"Toolkit.enableFinerDebug");								
							t.put(3, true);
							cmd = args[1];
						} else {
							Tools.DebugHelperPrint("123e",true,"Toolkit.enableFinerDebug");								
							t.put(3, true);
							cmd = "cmd";
						}
					} else {
						Tools.DebugHelperPrint("12e",true,"Toolkit.enableFinerDebug");								
						t.put(3, false);
					}
				} else {
					Tools.DebugHelperPrint("1e",true,"Toolkit.enableFinerDebug");								
					t.put(3, true);
				}
				t.put(2, cmd);
				try {
					// Icon for the slider thumb
					Icon icon = new ImageIcon("C:/users/user/Desktop/jp/GUI-File-CMD-IP-SLDR.png");
					//
					UIDefaults defaults = UIManager.getDefaults();
					//
					// Apply the icon to the vertical slider thumb
					defaults.put("Slider.verticalThumbIcon", icon);
					//
					// Use the Nimbus look and feel if installed
					for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
						if ("Nimbus".equals(info.getName())) {
							javax.swing.UIManager.setLookAndFeel(info.getClassName());
							break;
						}
					}
				} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {

				}
				// push a new Event in the Event Queue
				java.awt.EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						cmdGUI g = new cmdGUI(new UIFileAccess(UIFile.class));
						g.setVisible(true);
						//
						if ((Boolean) t.get(3)) {
							Tools.DebugHelperPrint("sacall2", true,"Toolkit.enableFinerDebug");
							g.setStandalone(true);
						}
						//
						// Put back to hashmap
						t.put(1, g);
						t.put(0, true);
					}
				});
				// wait until the GUI is created
				while (!(Boolean) t.get(0)) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException exc) {
						exc.printStackTrace();
					}
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException exc) {
					exc.printStackTrace();
				}
				if ((Boolean) t.get(3)) {
					Tools.DebugHelperPrint("sacall2", true,"Toolkit.enableFinerDebug");
					//
					((cmdGUI) t.get(1)).runCmd((String) t.get(2));
					
				}
			}
		}).start();
	}
}
