/*
 * Gathers static helpers used across the program: string padding, a letter-arithmetic folding hash
 * built from stringAdd and backString, SHA hex digests, Swing dialogs for yes/no answers, list
 * choice, file choice and a digit keypad, command runners built on Runtime.exec, ProcessBuilder
 * and Apache Commons Exec, serialization of object arrays to files, environment-variable expansion
 * and preference-gated debug printing. dlg, listSelectorPopup and numberInputWIndow show the
 * shared static JDialog d; numberInputWIndow first makes a new one. A button handler then stores
 * the answer in a static field, hides d and puts a fresh JDialog into it, and the method returns
 * that field. The command runners also report through static state: execCrashed for runSingleCmd,
 * and sil, txf, otherOut and s for runCmdStreamable. Calls that overlap from several threads
 * therefore share these fields.
 */
package de.valdafen.izc.tools.baseTools;

import de.valdafen.izc.izformats.FIleLImiter;
import de.valdafen.izc.tools.IOtools.FileTK;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteStreamHandler;
import org.apache.commons.exec.Executor;
import org.apache.commons.io.output.NullOutputStream;

import sun.misc.Unsafe;

/**
 * This is an all-round-toolkit-class
 * When shared elements are needed everywhere, i put them here
 */
public class Tools {

    /**
     * Set to false at the start of every runSingleCmd call. It becomes true when that call throws,
     * which includes a command that cannot be started and a Commons Exec command whose exit value
     * fails the executor's check, or when a legacy command exits with a value above 0. Callers
     * read it right after the call returns.
     */
    public static boolean execCrashed = false;

    /**
     * Answer of the last dlg: true after the left button, false after the right one. dlg returns
     * it once its dialog has been hidden.
     */
    private static boolean ContState;

    // some Fields we need to operate on
    private static JDialog d;

    /**
     * True when the JVM runs without a display. Then d is never created, and dlg,
     * listSelectorPopup and numberInputWIndow return false, an empty string and -1 before touching
     * any Swing component.
     */
    private static boolean hl = false;

    // Members used in stringAdd and backString
    //==============================================================================
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz";
    //==============================================================================

    private static int logNumber;

    /**
     * Process started by the last legacy runSingleCmd call. Each such call replaces it, so two
     * calls running at once share and overwrite this field.
     */
    private static Process p;

    // Members used in lstSelect
    private static JList lstItemz;
    /**
     * Result of listSelectorPopup, written by its button listeners: the selected item, null when
     * nothing was selected, or the marker NOP when the user backs out.
     */
    private static String retval;

    // Members used in numberInputWindow
    private static JButton btnAbbr;
    private static JButton btnClear;
    private static JButton btnOk;
    private static JTextField entrdNbr;
    private static JButton k0;
    private static JButton k1;
    private static JButton k2;
    private static JButton k3;
    private static JButton k4;
    private static JButton k5;
    private static JButton k6;
    private static JButton k7;
    private static JButton k8;
    private static JButton k9;
    private static JButton kC;

    /**
     * Digits typed so far on the keypad. Each digit handler refuses input once this reaches
     * numMax, and Clr sets it back to 0.
     */
    private static int numEntered;
    /**
     * Most digits the keypad accepts, copied from maxNbr. A value of 0 makes every digit key do
     * nothing.
     */
    private static int numMax;

    /**
     * Value numberInputWIndow returns: reset to 0 before the dialog opens, set to the parsed entry
     * by OK, and set to -1 by ABBR and by the <-- key.
     */
    private static int retnumber;

    /**
     * Stream handler of the command run by runCmdStreamable. Its feeder and reader threads call
     * stop on it when a pipe error message contains dead.
     */
    private static ExecuteStreamHandler s;
    /**
     * Text area that runCmdStreamable's reader thread appends each output line to. It is set anew
     * at the start of every call and replaced by a throwaway area when null is passed.
     */
    private static JTextArea txf;
    /**
     * Print stream that receives the same output lines as txf. A null argument is replaced by a
     * stream that discards everything.
     */
    private static PrintStream otherOut;

    /**
     * Keeps the feeder and reader loops of runCmdStreamable running. It is set true before they
     * start, and set false once the command ends, the command cannot be started, or a pipe end is
     * reported dead.
     */
    private static boolean sil;

    static {
        GraphicsEnvironment.getLocalGraphicsEnvironment();
        hl = GraphicsEnvironment.isHeadless();
        // d is only created when a display exists, because constructing a JDialog on a headless
        // JVM throws HeadlessException.
        if (!hl) {
            d = new JDialog();
        }

        // Start values for the keypad result and for the streaming loop flag; numberInputWIndow
        // and runCmdStreamable set both again on each call.
        retnumber = 0;
        sil = false;

        // Initialisiere Member used in numberInputWindow
        Tools.numEntered = 0;
        Tools.numMax = 0;
    }

    //<editor-fold defaultstate="collapsed" desc=" Con- and des-cutor ">    
    protected Tools() {
    }
    
    // </editor-fold>    
    
    //<editor-fold defaultstate="collapsed" desc=" Modifiers ">
    /**
     * As if this was perl...
     *
     * @param count The number of digits the string should have at least
     * @param base The base string
     * @param filler A String/char to pad this with
     * @return
     */
    public static String padLeft(int count, String base, char filler) {
        // A null base is rejected up front. A count at or below the current length returns base
        // untouched through the next check, so a zero or negative count never builds a prefix.
        if (base == null) {
            throw new NullPointerException();
        }
        if (base.length() >= count) {
            return base;
        }
        // The prefix length is the shortfall: padLeft(5, "42", '0') fills 3 zeros and returns
        // "00042". With a multi-character filler nothing changes, since filler is a single char.
        char[] prefix = new char[count - base.length()];
        Arrays.fill(prefix, filler);
        // The builder capacity equals count, which is exactly the final length.
        return new StringBuilder(count).append(prefix).append(base).toString();
    }
    // </editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" Explicitly wraps methods simply for easier retyping ">
    /**
     * Just calls Thread.sleep for all thrown Exceptions
     *
     * @param time Time to sleep in milli-seconds
     */
    public static void wait(int time) {
        // An interrupt ends the sleep early and the exception is only printed. Thread.sleep clears
        // the interrupted status when it throws, so the interrupt is consumed here and the caller
        // carries on as after a normal wait.
        try {
            Thread.sleep(time);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
    // </editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" FoldHash & Co ">
    //<editor-fold defaultstate="collapsed" desc=" Conversions ">

	/**
     * Hashes a string with SHA and returns the digest as lowercase hex.
     * 
     * @param s The string to hash
     * @return The hex digest, or null if hashing fails
     */
    //</editor-fold>
    public static String getSHAString(String s) {
        // Any failure, including a null s or a missing algorithm, ends in the catch and yields
        // null instead of an exception.
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA");
            StringBuffer t = new StringBuffer();
            // getBytes uses the platform default charset, so text outside ASCII can hash
            // differently on machines with different defaults.
            byte[] digest = sha.digest(s.getBytes());
            for (byte b : digest) {
                // Each byte is also printed to stderr as two hex digits, but only when the
                // preference Toolkit.enableFinerDebug reads true.
                DebugHelperPrint(String.format("%02x", b), true, "Toolkit.enableFinerDebug");
                
                // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes ff and not
                // ffffffff. Values below 0x10 get a leading 0, so 0x0a gives "0a" and every byte
                // adds exactly two characters.
                int val = b & 0xFF;
                if (val < 0x10) {
                    t.append("0");
                }
                t.append(Integer.toHexString(val));
            }
            // The standard SHA alias names SHA-1, whose digest has 20 bytes, so the returned
            // string has 40 lowercase hex characters.
            return t.toString();

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Converts each character of the lowercased string to its char code
     * 
     * @param ip
     * @return
     */
    public static int[] lettersToInt(String ip) {
        // Lowercasing first makes "Ab" and "aB" give the same codes, [97, 98]. Every char,
        // including digits and spaces, keeps its UTF-16 code, so "1 " gives [49, 32], and an empty
        // string gives an empty array.
        ip = ip.toLowerCase();
        char[] it = ip.toCharArray();
        int[] ri = new int[it.length];
        for (int i = 0; i < ri.length; i++) {
            ri[i] = it[i];
        }
        return ri;
    }

    //<editor-fold defaultstate="collapsed" desc=" Voerloads and recallers ">
    /**
     * Multiplies all Ints in one Intarray together
     * 
     * @param i the int-array to multiply together
     * @return The product of the input-array.
     */
    public static int addIntsTogether(int[] i) {
        // Starts at 1, so an empty array gives 1. The product wraps silently on int overflow: {2,
        // 3, 4} gives 24, but {65536, 65536} gives 0.
        int t = 1;
        for (int X : i) {
            t *= X;
        }
        return t;
    }

    /**
     * Combines the values of a hashmap: multiplies them as Integers, or adds their letter codes onto 1
     * 
     * @param m The Hashmap to be combined
     * @param ints Does the map con tain Interpretable Integers?
     * @return A single Integer that represents all values combined
     */
    public static int addIntsTogether(HashMap<String, String> m, boolean ints) {
        // Keys are turned into strings only to look each value up again. The map's iteration order
        // does not affect the result, because an int product and an int sum are both independent
        // of order, even when they wrap.
        Object[] keyObjects = m.keySet().toArray();
        String[] keys = new String[keyObjects.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = keyObjects[i].toString();
        }
        // Start value 1 serves both modes; an empty map gives 1 either way.
        int t = 1;
        for (String s : keys) {
            if (ints) {
                // With ints set, every value must parse as a decimal integer, otherwise
                // Integer.valueOf throws NumberFormatException out of this method. {a=2, b=5}
                // gives 1 * 2 * 5 = 10.
                t *= Integer.valueOf(m.get(s));
            } else {
                // Without ints, each value's lowercased char codes are summed and added onto the
                // start value. {a="ab"} gives 1 + 97 + 98 = 196, and {a="ab", b="c"} gives 196 +
                // 99 = 295.
                int t2 = 0;
                int[] itmp = lettersToInt(m.get(s));
                for (int i : itmp) {
                    t2 += i;
                }
                t += t2;
            }
        }
        return t;
    }
    //</editor-fold>
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" A Rofl's release of mysel>    
    /**
     * Adds two given strings=char-arrays together
     * 
     * @param s1
     * @param s2
     * @return
     */
    public static String stringAdd(String s1, String s2) {
        char[] ca1, ca2;
        int[] ci1, ci2;
        ca1 = s1.toLowerCase().toCharArray();
        ca2 = s2.toLowerCase().toCharArray();
        ci1 = new int[ca1.length];
        ci2 = new int[ca2.length];
        // A digit counts as its own value and a letter as its alphabet position, a=1 to z=26,
        // through the NumberFormatException fallback. Any other char, such as a space or
        // punctuation, gets indexOf -1 plus 1, which is 0.
        for (int i = 0; i < ca1.length; i++) {
            try {
                ci1[i] = (Integer.valueOf(Character.toString(ca1[i])));
            } catch (Exception ex) {
                String t = Character.toString(ca1[i]);
                ci1[i] = ((ALPHABET.indexOf(t)) + 1);
            }
        }
        for (int i = 0; i < ca2.length; i++) {
            try {
                ci2[i] = (Integer.valueOf(Character.toString(ca2[i])));
            } catch (Exception ex) {
                String t = Character.toString(ca2[i]);
                ci2[i] = ((ALPHABET.indexOf(t)) + 1);
            }
        }
        // The result is as long as the longer input. Positions missing in the shorter one count as
        // 0 through the caught index exceptions below.
        int l = ci1.length;
        if (ci1.length < ci2.length) {
            l = ci2.length;
        }
        int[] op = new int[l];
        for (int i = 0; i < l; i++) {
            int i1, i2, i3;
            try {
                i1 = ci1[i];
            } catch (Exception ex) {
                i1 = 0;
            }
            try {
                i2 = ci2[i];
            } catch (Exception ex) {
                i2 = 0;
            }
            i3 = i1 + i2;
            // Sums above 26 wrap once: "z" + "b" is 26 + 2 = 28, and minus 26 gives 2, which
            // backString turns into "b". Both parts are at most 26, so the sum never passes 52 and
            // one subtraction is enough.
            if (i3 > 26) {
                i3 -= 26;
            }
            op[i] = i3;
        }
        // Example: stringAdd("abc", "b") adds 1+2, 2+0 and 3+0 into [3, 2, 3], which backString
        // turns into "cbc".
        return backString(op);
    }

    /**
     * Calculates the inverse of an integer array back to a string
     * 
     * @param ia
     * @return
     */
    public static String backString(int[] ia) {
        int l = ia.length;
        String[] r1 = new String[l];
        String rl = "";
        int i1 = 0;
        for (int i = 0; i < l; i++) {
            // Codes 1..26 map to a..z. The code 0, which comes from padding or a non-letter, is
            // lifted to index 0 and also gives "a", so [0, 1, 26] turns into "aaz". A code below 0
            // or above 26 makes charAt throw StringIndexOutOfBoundsException.
            i1 = ia[i] - 1;
            if (i1 == -1) {
                i1++;
            }
            char gc = ALPHABET.charAt(i1);
            r1[i] = Character.toString(gc);
        }
        // Pieces are joined in order, so the output always has exactly one letter per input code.
        for (String s : r1) {
            rl += s;
        }
        
        return rl;
    }

    /**
     * Halves s, adds the halves letter-wise with stringAdd, and repeats on the result while it is
     * longer than l, at most rec more times. For odd lengths the first half gets the extra char:
     * "abcde" splits into "abc" and "de", and 1+4, 2+5 and 3+0 give "egc". Each round shortens the
     * text to half its length, rounded up, so a 20-char input with l = 3 runs 20, 10, 5, 3 and
     * stops.
     */
    public static String stringFold(String s, int l, int rec) {
        int l1 = (s.length()) / 2;
        // This is an odd-length test: a length of 7 gives l1 = 3, and 3*2 == 6, so l1 becomes 4.
        // An empty s gives two empty halves and returns "".
        if (l1 * 2 == (s.length() - 1)) {
            l1++;
        }
        String sh1 = s.substring(0, l1);
        String sh2 = s.substring(l1);
        String so1 = stringAdd(sh1, sh2);
        // rec caps the recursion. A one-char string stays one char long, so with l below 1 the
        // folding stops only when rec reaches 0.
        if (so1.length() > l && rec > 0) {
            so1 = stringFold(so1, l, rec - 1);
        }
        return so1;
    }

    public static String stringFold(String s, int l) {
        // Allows up to 30 further folds after the first one.
        return stringFold(s, l, 30);
    }
    // </editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" Dialogs(Yes No) ">
    public static boolean dlg(boolean mode, String MSGLine1, String MSGLine2) {
        // Supplies the default captions Fortfahren and Abbrechen for the left and right buttons.
        return dlg(mode, MSGLine1, MSGLine2, "Fortfahren", "Abbrechen");
    }

    public static boolean dlg(boolean mode, String MSGLine1, String MSGLine2, String btnLeft, String btnRight) {
        // A headless JVM gets false at once, the same answer a press of the right button gives.
        if (hl) {
            return false;
        }
        JPanel p = new JPanel();
        JButton btnYes = new JButton();
        JButton btnNo = new JButton();
        JLabel lblMSG = new JLabel();
        JLabel lblMSG2 = new JLabel();
        // A modal d makes setVisible below block until a button handler hides it. Those handlers
        // set ContState and put a new, empty JDialog into d, so the panel added here does not
        // carry over to the next dialog.
        d.setModal(mode);
        mode = true;
        if (mode) {
            btnNo.setText(btnRight);
            btnNo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    btnNoActionPerformed(evt);
                }
            });
            btnYes.setText(btnLeft);
            btnYes.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    btnYesActionPerformed(evt);
                }
            });
            lblMSG.setText(MSGLine1);
            lblMSG2.setText(MSGLine2);
            GroupLayout layout = new GroupLayout(p);
            p.setLayout(layout);
            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                    .addGap(36, 36, 36)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblMSG, GroupLayout.PREFERRED_SIZE, 258, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                    .addComponent(btnYes)
                    .addGap(18, 18, 18)
                    .addComponent(btnNo))
                    .addGroup(layout.createSequentialGroup()
                    .addGap(40, 40, 40)
                    .addComponent(lblMSG2)))
                    .addContainerGap(63, Short.MAX_VALUE))
                    );
            // Vertical layout in pixels: the first line is 27 pixels high, then the second line,
            // then the buttons on a shared baseline, with 18-pixel gaps between the rows.
            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(lblMSG, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(lblMSG2)
                    .addGap(18, 18, 18)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnYes)
                    .addComponent(btnNo))
                    .addContainerGap(71, Short.MAX_VALUE))
                    );
            d.add(p);
            // The window is sized to exactly the panel's preferred size.
            d.setSize(p.getPreferredSize());
            // Bring up the Dialog

            d.setVisible(true);
            // With a modal d this is the answer just given. With a non-modal one, setVisible
            // returns at once and the value is whatever the previous dialog left.
            return ContState;
        }
        return true;
    }
    // </editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Utils ">
    public static void log(String logLine) {
        //TODO: SPAM?
        if (Boolean.valueOf(Preferences.userRoot().get("Toolkit.enableCoreDebug", "false"))) {
            // Boolean.valueOf accepts "true" in any letter case; any other value, or a missing
            // key, leaves the line unprinted.
            System.err.println(logLine);
        }
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" CLI tools ">
    public static void runSingleCmd(String... runnable) {
        // The overloads fill in defaults step by step: logging on, the Commons Exec path, no
        // returned line, no text area, the joined string form, no print stream and no working
        // directory.
        runSingleCmd(true, runnable);
    }

    public static void runSingleCmd(boolean logg, String... runnable) {
        runSingleCmd(logg, false, runnable);
    }

    /**
     * legacy true selects Runtime.exec or ProcessBuilder and waits for the exit value. legacy
     * false runs the joined command through cmd.exe /c with Commons Exec.
     */
    public static void runSingleCmd(boolean logg, boolean legacy, String... runnable) {
        runSingleCmd(logg, legacy, false, runnable);
    }

    /**
     * sret asks for the first output line of a legacy command as the return value. The overloads
     * returning void drop it, and the non-legacy path always returns the empty string.
     */
    public static String runSingleCmd(boolean logg, boolean legacy, boolean sret, String... runnable) {
        return runSingleCmd(logg, legacy, sret, null, runnable);
    }

    public static String runSingleCmd(boolean logg, boolean legacy, boolean sret, JTextArea tx, String... runnable) {
        return runSingleCmd(logg, legacy, sret, false, tx, runnable);
    }

    /**
     * asArray hands runnable to Runtime.exec as separate arguments, so an element containing
     * spaces stays one argument. Otherwise Runtime.exec splits the joined string again at
     * whitespace.
     */
    public static String runSingleCmd(boolean logg, boolean legacy, boolean sret, boolean asArray, JTextArea tx, String... runnable) {
        return runSingleCmd(logg, legacy, sret, asArray, tx, null, runnable);
    }

    public static String runSingleCmd(boolean logg, boolean legacy, boolean sret, boolean asArray, JTextArea tx, PrintStream pw, String... runnable) {
         // A null workdir with useWD false means the process runs in the current directory.
         return runSingleCmd(logg, legacy, sret, asArray, tx, pw, null, false,runnable);
    }
        
    public static String runSingleCmd(boolean logg, boolean legacy, boolean sret, boolean asArray, JTextArea tx, PrintStream pw, String workdir,boolean useWD, String... runnable) {
        execCrashed = false;
        String cret = "";
        File wd = null;
        // The working directory counts only when useWD is set and workdir names an existing
        // directory; otherwise wd stays null. For example, useWD true with a missing path runs as
        // if no workdir had been given.
        if (workdir != null) {
            if (useWD) {
                wd = new File(workdir);
                if (!wd.isDirectory()) {
                    wd = null;
                }
            }
        }
        // The parts are joined with single spaces, so {"dir", "/b"} becomes "dir /b". This string
        // is used by the cmd.exe path, by Runtime.exec when asArray is false, and by the debug
        // messages.
        String cmd = "";
        for (String string : runnable) {
            cmd += (string + " ");
        }
        cmd = cmd.trim();
        DebugHelperPrint(cmd, true, "Toolkit.enableFinerDebug");
        try {
            ProcessBuilder p2 = null;
            if (wd != null) {
                // The ProcessBuilder always receives the separate arguments, so asArray makes no
                // difference once a working directory is in effect. p2 is started only on the
                // legacy path.
                p2 = new ProcessBuilder(runnable);
                p2.directory(wd);
            }
            Executor e = null;

            CommandLine c = null;
            if (!legacy) {
                // cmd.exe is the Windows shell, so this path needs Windows. The whole joined
                // command is added as a single argument after /c.
                c = new CommandLine("cmd.exe");
                // /c runs the command and ends the shell
                c.addArgument("/c");
                c.addArgument(cmd);
                e = new DefaultExecutor();
            } else {
                if (wd == null) {
                    // Cleared first so that p never keeps the process of an earlier call when exec
                    // throws.
                    p = null;
                    if (!asArray) {
                        p = (Runtime.getRuntime()).exec(cmd);
                    } else {
                        p = (Runtime.getRuntime()).exec(runnable);
                    }
                } else {
                    p = p2.start();
                }
                // one reader per stream, also without a text area, so a full pipe cannot block the
                // command; a returned first line and the output after it are read below instead
                for (final InputStream stream : tx != null || !sret ? new InputStream[]{p.getInputStream(), p.getErrorStream()}
                        : new InputStream[]{p.getErrorStream()}) {
                    new Thread(new Runnable() {
                        public void run() {
                            Scanner scanner = new Scanner(stream);
                            while (scanner.hasNextLine()) {
                                String l = scanner.nextLine();
                                if (tx != null) {
                                    tx.append(l + "\n");
                                }
                                if (pw != null) {
                                    pw.println(l);
                                }
                            }
                        }
                    }).start();
                }
                // With sret, the first line of standard output becomes the return value. readLine
                // gives null when the command prints nothing, so the method can then return null.
                // Without a text area, the rest of standard output is read and dropped here,
                // because in that case no thread reads that stream.
                if (sret) {
                    BufferedReader first = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    cret = first.readLine();
                    while (tx == null && first.readLine() != null) {
                    }
                }
                // Waits for the process to end after its streams were handed to the reader
                // threads. Only exit values above 0 set execCrashed; 0 and negative values leave
                // it false.
                int rv = p.waitFor();
                if (rv > 0) {
                    execCrashed = true;
                }
            }
            // The command is printed again, this time under the core debug preference.
            DebugHelperPrint(cmd, true, "Toolkit.enableCoreDebug");
            // logg only counts the call in logNumber and prints a marker under finer debug.
            if (logg) {
                DebugHelperPrint("Logg", true, "Toolkit.enableFinerDebug");
                logNumber++;
            }
            // The Commons Exec command runs only now, after the debug output. execute blocks until
            // cmd.exe ends. Under the executor's default exit-value check, a failing command
            // throws ExecuteException, which lands in the catch below and sets execCrashed.
            if (!legacy) {
                e.execute(c);
            }
        } catch (Exception ex) {
            // a command that cannot be started counts as crashed
            execCrashed = true;
            // Three lines under finer debug: the command, the exception, and its message.
            DebugHelperPrint("Error@" + cmd, true, "Toolkit.enableFinerDebug");
            DebugHelperPrint(ex.toString(), true, "Toolkit.enableFinerDebug");
            DebugHelperPrint(ex.getMessage(), true, "Toolkit.enableFinerDebug");
        }
        // Empty unless a legacy call with sret read a line.
        return cret;
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" Actionlisteners of interface to be hidden ">

    //<editor-fold defaultstate="collapsed" desc=" ActionListener-I/O ">
    private static void btnYesActionPerformed(ActionEvent evt) {
        // Left-button answer. Hiding d lets the blocked setVisible in dlg return, and the fresh
        // JDialog keeps the next dialog from showing this panel again.
        ContState = true;
        Tools.hideDialog();
        d = null;
        d = new JDialog();
    }

    private static void btnNoActionPerformed(ActionEvent evt) {
        // Right-button answer, with the same hide-and-replace steps as the left button.
        ContState = false;
        Tools.hideDialog();
        d = null;
        d = new JDialog();
    }
    //</editor-fold>
    public static Object[] truncateArray(Object[] toTrunc, int number, boolean fromBack) {
        // At least one element must remain: a 3-element array with number 3 throws
        // IllegalArgumentException.
        if ((toTrunc.length - number) < 1) {
            throw new IllegalArgumentException("Shortened Array to zero or lower!!!");
        }
        Object[] out = new Object[toTrunc.length - number];
        // fromBack keeps the front, so {a,b,c,d,e} with number 2 gives {a,b,c}. Otherwise the
        // first number elements go, giving {c,d,e}. The elements themselves are shared with the
        // input, not copied.
        if (fromBack) {
            for (int i = 0; i < (toTrunc.length - number); i++) {
                out[i] = toTrunc[i];
            }
        } else {
            for (int i = 0; i < (toTrunc.length - number); i++) {
                int j = i + number;
                out[i] = toTrunc[j];
            }
        }
        return out;
    }
    // </editor-fold>
    //<editor-fold defaultstate="collapsed" desc=" now hidden ">

    public static void hideDialog() {
        // Hiding d ends a modal setVisible that is waiting on it. d must exist, so this only works
        // after a dialog was built on a JVM with a display.
        d.setVisible(false);
    }

    public static String getRelativePath(String absolutePath, String basePath) {
        // Delegates to FileTK.getRelativePath with the same argument order.
        return FileTK.getRelativePath(absolutePath, basePath);
    }

    public static String getInputString(String title) {
        return getInputString(title, false);
    }

    /**
     * txArea selects a 20-row, 40-column text area instead of a one-line, 30-column field.
     */
    public static String getInputString(String title, boolean txArea) {
        Object txfIP;
        if (txArea) {
            txfIP = new JTextArea(20, 40);
        } else {
            txfIP = new JTextField(30);
        }
        // The component is shown as the message of a blocking JOptionPane with the error icon.
        // Whatever was typed is read after the pane closes, however it was closed, so closing the
        // window still returns the text, and an untouched field returns "".
        JOptionPane.showMessageDialog(null, txfIP, title, JOptionPane.ERROR_MESSAGE);
        String ret = "";
        if (txArea) {
            ret = ((JTextArea) txfIP).getText();
        } else {
            ret = ((JTextField) txfIP).getText();
        }
        return ret;
    }

    /**
     * Answers false when the objects could not be written.
     */
    public static boolean saveSerializedObject(Object[] o, String p) {
        // The whole array is written as one object, the form loadSerializedObject reads back.
        // try-with-resources closes the file even when writing fails. Every element must be
        // serializable, otherwise writeObject throws NotSerializableException and false is
        // returned.
        try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(p))) {
            os.writeObject(o);
            return true;
        } catch (Exception e) {
            Tools.DebugHelperPrint("Saver.failure", true, "Toolkit.enableCoreDebug");
            e.printStackTrace();
        }
        return false;
    }

    public static Object[] loadSerializedObject(String p) {
        try {
            FileInputStream fis = new FileInputStream(p);
            ObjectInputStream o = new ObjectInputStream(fis);
            // The file must hold an object array as written by saveSerializedObject. Anything
            // else, a missing file, or a class that cannot be found ends in the catch, which
            // prints the trace and returns null.
            return (Object[]) o.readObject();
        } catch (Exception e) {
            Tools.DebugHelperPrint("Loader.failure", true, "Toolkit.enableCoreDebug");
            e.printStackTrace();
        }
        return null;
    }

    public static String listSelectorPopup(String[] elemsToChoseFrom, String Question) {
         // A headless JVM gets an empty string without any dialog.
         if (hl) {
            return "";
        }
        JPanel p = new JPanel();
        // The shared d is made modal, so setVisible below blocks until one of the two buttons, or
        // the window's close box, hides it.
        d.setModal(true);
        // lstItemz is a static field so the button listeners, which run later, can read its
        // selection.
        lstItemz = new JList<String>();
        JLabel txtQuestion = new JLabel();
        JScrollPane jScrollPane1 = new JScrollPane();
        JButton btnCont = new JButton();
        JButton btnAbort = new JButton();
        txtQuestion.setText(Question);
        lstItemz.setModel(new DefaultListModel<String>());
        jScrollPane1.setViewportView(lstItemz);
        // German captions: Fertig confirms the choice, and Doch nicht backs out.
        btnCont.setText("Fertig");
        btnAbort.setText("Doch nicht");
        ((DefaultListModel) lstItemz.getModel()).clear();
        // Items are added in array order, duplicates included; an empty array shows an empty list.
        for (String elem : elemsToChoseFrom) {
            ((DefaultListModel) lstItemz.getModel()).addElement(elem);
        }
        // NOP is preset, so it is also the result when the window is closed through its frame
        // rather than a button.
        retval = "NOP";

        btnCont.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // getSelectedValue gives null when nothing is selected, so pressing Fertig without
                // a choice makes the method return null.
                retval = (String) lstItemz.getSelectedValue();
                Tools.hideDialog();
                d = null;
                d = new JDialog();
            }
        });
        btnAbort.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                retval = "NOP";
                Tools.hideDialog();
                d = null;
                d = new JDialog();
            }
        });

        GroupLayout layout = new GroupLayout(p);
        p.setLayout(layout);
        // The list spans the full width, the question is fixed at 494 pixels, and the confirm
        // button at 327 pixels, with the abort button taking the rest of the row.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1)
                .addGroup(layout.createSequentialGroup()
                .addGap(47, 47, 47)
                .addComponent(txtQuestion, GroupLayout.PREFERRED_SIZE, 494, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(95, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                .addComponent(btnCont, GroupLayout.PREFERRED_SIZE, 327, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnAbort, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(26, 26, 26)
                .addComponent(txtQuestion)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 215, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(btnCont, GroupLayout.DEFAULT_SIZE, 34, Short.MAX_VALUE)
                .addComponent(btnAbort, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))));
        d.add(p);
        Dimension d2 = p.getPreferredSize();
        // 40 pixels are added to the preferred height before the dialog is sized.
        d2 = new Dimension(d2.width, d2.height + 40);
        d.setSize(d2);
        // Bring up the Dialog
        d.setVisible(true);
        return retval;
    }

    public static String FileChooseDlg(JFrame frm) {
        return FileChooseDlg(frm, false, false, null);
    }

    /**
     * dirsOnly switches between picking files and picking directories. restrict installs a
     * FIleLImiter built with exts as the chooser's filter, and exts is not used unless restrict is
     * set.
     */
    public static String FileChooseDlg(JFrame frm, boolean restrict, boolean dirsOnly, String[] exts) {
        JFileChooser fc = new JFileChooser();
        String ret = "";
        if (!dirsOnly) {
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        } else {
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        if (restrict) {
            FIleLImiter f = new FIleLImiter();
            f.setExtensions(exts);
            fc.setFileFilter(f);
        }
        // Blocks until the user picks or cancels. frm only positions the dialog and may be null,
        // as in the one-argument overload.
        int returnVal = fc.showOpenDialog(frm);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            try {
                // The canonical path resolves . and .. segments. On cancel or on an IOException,
                // ret stays "", so an empty result means no usable choice.
                ret = file.getCanonicalPath();
            } catch (IOException ex) {
            }
        }
        return ret;
    }
    // </editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Number input ">
    public static int numberInputWIndow(int maxNbr, int[] blockednumbrs) {
        if (hl) {
            // A headless JVM gets -1, the same value as a cancelled entry.
            return -1;
        }
        Tools.log("niw");
        // All keys, the text field and d are made new on each call, so listeners from earlier
        // calls are not kept.
        k1 = new JButton();
        k2 = new JButton();
        k3 = new JButton();
        k4 = new JButton();
        k5 = new JButton();
        k6 = new JButton();
        k7 = new JButton();
        k8 = new JButton();
        k9 = new JButton();
        btnOk = new JButton();
        btnAbbr = new JButton();
        entrdNbr = new JTextField();
        k0 = new JButton();
        kC = new JButton();
        btnClear = new JButton();
        d = new JDialog();
        d.setModal(true);
        // Count, limit and result are reset before the dialog is shown, so nothing carries over
        // from an earlier entry.
        Tools.numEntered = 0;
        Tools.numMax = maxNbr;
        // All digit keys are enabled again before the blocked list is applied.
        k0.setEnabled(true);
        k1.setEnabled(true);
        k2.setEnabled(true);
        k3.setEnabled(true);
        k4.setEnabled(true);
        k5.setEnabled(true);
        k6.setEnabled(true);
        k7.setEnabled(true);
        k8.setEnabled(true);
        k9.setEnabled(true);
        Tools.retnumber = 0;
        // Each listed digit disables its key. Numbers outside 0 to 9 match no key and are ignored,
        // and duplicates have no extra effect: {0, 5, 5, 12} leaves only 0 and 5 unusable.
        for (int i : blockednumbrs) {
            if (i == 0) {
                k0.setEnabled(false);
            }
            if (i == 1) {
                k1.setEnabled(false);
            }
            if (i == 2) {
                k2.setEnabled(false);
            }
            if (i == 3) {
                k3.setEnabled(false);
            }
            if (i == 4) {
                k4.setEnabled(false);
            }
            if (i == 5) {
                k5.setEnabled(false);
            }
            if (i == 6) {
                k6.setEnabled(false);
            }
            if (i == 7) {
                k7.setEnabled(false);
            }
            if (i == 8) {
                k8.setEnabled(false);
            }
            if (i == 9) {
                k9.setEnabled(false);
            }
        }
        // Each digit key appends its digit through its own handler, subject to the numMax limit.
        k1.setText("1");
        k1.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                k1ActionPerformed(evt);
            }
        });

        k2.setText("2");
        k2.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                k2ActionPerformed(evt);
            }
        });

        k3.setText("3");
        k3.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                k3ActionPerformed(evt);
            }
        });

        k4.setText("4");
        k4.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                k4ActionPerformed(evt);
            }
        });

        k5.setText("5");
        k5.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                k5ActionPerformed(evt);
            }
        });

        k6.setText("6");
        k6.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                k6ActionPerformed(evt);
            }
        });

        k7.setText("7");
        k7.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                k7ActionPerformed(evt);
            }
        });

        k8.setText("8");
        k8.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                k8ActionPerformed(evt);
            }
        });

        k9.setText("9");
        k9.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                k9ActionPerformed(evt);
            }
        });

        // OK parses the entry and closes; ABBR closes with -1.
        btnOk.setText("OK");
        btnOk.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        btnAbbr.setText("ABBR");
        btnAbbr.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAbbrActionPerformed(evt);
            }
        });

        k0.setText("0");
        k0.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                k0ActionPerformed(evt);
            }
        });

        // The <-- key ends the dialog with -1, the same as ABBR.
        kC.setText("<--");
        kC.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                kCActionPerformed(evt);
            }
        });

        // Clr empties the entry without closing the dialog.
        btnClear.setText("Clr");
        btnClear.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnClearActionPerformed(evt);
            }
        });

        // Keys are laid out in rows 1-2-3, 4-5-6 and 7-8-9, then Clr, 0 and <--, below the entry
        // field, with OK and ABBR in the bottom row.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(d.getContentPane());
        d.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addGroup(layout.createSequentialGroup()
                .addComponent(btnOk, javax.swing.GroupLayout.PREFERRED_SIZE, 79, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnAbbr, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(k1, javax.swing.GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE)
                .addComponent(k4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(k2, javax.swing.GroupLayout.DEFAULT_SIZE, 49, Short.MAX_VALUE)
                .addComponent(k5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(k3, javax.swing.GroupLayout.DEFAULT_SIZE, 49, Short.MAX_VALUE)
                .addComponent(k6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(k7, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnClear, javax.swing.GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(k0, javax.swing.GroupLayout.DEFAULT_SIZE, 49, Short.MAX_VALUE)
                .addComponent(k8, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(k9, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(kC, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addComponent(entrdNbr))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(7, 7, 7)
                .addComponent(entrdNbr, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(k3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(k2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(k1, javax.swing.GroupLayout.PREFERRED_SIZE, 52, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(k6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(k5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(k4, javax.swing.GroupLayout.PREFERRED_SIZE, 48, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(k7, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(k8, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(k9, javax.swing.GroupLayout.PREFERRED_SIZE, 49, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(k0, javax.swing.GroupLayout.DEFAULT_SIZE, 46, Short.MAX_VALUE)
                .addComponent(kC, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnClear, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(btnAbbr, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(btnOk, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 8, Short.MAX_VALUE))
                );
        // pack sizes the dialog from the layout. setVisible blocks because d is modal, until OK,
        // ABBR or <-- hides it. The returned value is what that handler stored, or 0 if the window
        // was closed through its frame.
        d.pack();
        d.setVisible(true);
        // Logs under the core debug preference once the dialog has closed.
        Tools.log("Scheißdreck");
        return Tools.retnumber;
    }//</editor-fold>

    private static void k1ActionPerformed(java.awt.event.ActionEvent evt) {
        // Once numEntered reaches numMax the key does nothing. With maxNbr 3, a fourth press after
        // "123" is ignored, and maxNbr 0 accepts no digit at all.
        if (Tools.numEntered >= Tools.numMax) {
            return;
        }
        entrdNbr.setText(entrdNbr.getText() + "1");
        Tools.numEntered++;
    }

    private static void k2ActionPerformed(java.awt.event.ActionEvent evt) {
        // Same digit limit as the other keys.
        if (Tools.numEntered >= Tools.numMax) {
            return;
        }
        entrdNbr.setText(entrdNbr.getText() + "2");
        Tools.numEntered++;
    }

    private static void k3ActionPerformed(java.awt.event.ActionEvent evt) {
        // Same digit limit as the other keys.
        if (Tools.numEntered >= Tools.numMax) {
            return;
        }
        entrdNbr.setText(entrdNbr.getText() + "3");
        Tools.numEntered++;
    }

    private static void k4ActionPerformed(java.awt.event.ActionEvent evt) {
        if (Tools.numEntered >= Tools.numMax) {
            return;
        }
        entrdNbr.setText(entrdNbr.getText() + "4");
        Tools.numEntered++;
    }

    private static void k5ActionPerformed(java.awt.event.ActionEvent evt) {
        if (Tools.numEntered >= Tools.numMax) {
            return;
        }
        entrdNbr.setText(entrdNbr.getText() + "5");
        Tools.numEntered++;
    }

    private static void k6ActionPerformed(java.awt.event.ActionEvent evt) {
        if (Tools.numEntered >= Tools.numMax) {
            return;
        }
        entrdNbr.setText(entrdNbr.getText() + "6");
        Tools.numEntered++;
    }

    private static void k7ActionPerformed(java.awt.event.ActionEvent evt) {
        if (Tools.numEntered >= Tools.numMax) {
            return;
        }
        entrdNbr.setText(entrdNbr.getText() + "7");
        Tools.numEntered++;
    }

    private static void k8ActionPerformed(java.awt.event.ActionEvent evt) {
        if (Tools.numEntered >= Tools.numMax) {
            return;
        }
        entrdNbr.setText(entrdNbr.getText() + "8");
        Tools.numEntered++;
    }

    private static void k9ActionPerformed(java.awt.event.ActionEvent evt) {
        if (Tools.numEntered >= Tools.numMax) {
            return;
        }
        entrdNbr.setText(entrdNbr.getText() + "9");
        Tools.numEntered++;
    }

    private static void btnClearActionPerformed(java.awt.event.ActionEvent evt) {
        // Clr empties both the field and the count, so numMax digits can be typed again.
        Tools.numEntered = 0;
        entrdNbr.setText("");
    }

    private static void k0ActionPerformed(java.awt.event.ActionEvent evt) {
        // Same digit limit as the other keys; a leading 0 counts as a digit toward numMax.
        if (Tools.numEntered >= Tools.numMax) {
            return;
        }
        entrdNbr.setText(entrdNbr.getText() + "0");
        Tools.numEntered++;
    }

    private static void kCActionPerformed(java.awt.event.ActionEvent evt) {
        // Ends the entry with -1 and closes the keypad like ABBR.
        Tools.retnumber = -1;
        hideDialog();
        d = null;
        d = new JDialog();
    }

    private static void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
        // Integer.valueOf parses the typed digits, so "007" gives 7. An empty field, or more
        // digits than an int holds, makes it throw NumberFormatException, and the dialog then
        // stays open.
        Tools.retnumber = Integer.valueOf(entrdNbr.getText());
        hideDialog();
        d = null;
        d = new JDialog();
    }

    private static void btnAbbrActionPerformed(java.awt.event.ActionEvent evt) {
        // -1 tells the caller that the input was cancelled
        Tools.retnumber = -1;
        hideDialog();
        d = null;
        d = new JDialog();
    }
    // </editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Settings, look-through, etc ">
    public static String processEnvVarsinLine(String line) {
        Map<String, String> env = System.getenv();

        String linemod = line;

        // Only the first pair of % marks is expanded at this level. A single %, or none, returns
        // the line unchanged, so "50% off" stays as it is.
        int varstart = linemod.indexOf("%");
        // The closing mark is searched from just after the opening one, so "%%" yields an empty
        // name.
        int varend = linemod.indexOf("%", varstart + 1);
        String preVar = "";
        if (varstart == -1 || varend == -1) {
            return line;
        } else if (varstart > 0) {
            // Text before the first % is kept as it is.
            preVar = linemod.substring(0, varstart);
        }

        // the rest of the line may hold more variables
        String postVar = processEnvVarsinLine(linemod.substring(varend + 1));

        // The name between the marks is looked up in upper case, so %path% reads PATH. With X=1
        // and Y=2, "a%X%b%Y%c" expands to "a1b2c". An inserted value is not scanned again, since
        // only the text after the closing % goes through the recursion.
        String var = linemod.substring(varstart + 1, varend);
        // an undefined variable stays as it was written, as cmd.exe leaves it
        var = env.getOrDefault(var.toUpperCase(), "%" + var + "%");

        line = preVar + var + postVar;

        return line;
    }

    /**
     * Every occurrence of #varname# is replaced: the line "copy #src# out" with varname src and
     * toReplace a.txt gives "copy a.txt out". A null line or toReplace makes the call throw
     * NullPointerException.
     */
    public static String replaceHashmarkedVars(String line, String varname, String toReplace) {

        // plain text in, plain text out: no character of the value or the line has a special meaning
        return line.replace("#" + varname + "#", toReplace);
    }

    // TODO: think out
    public static void DebugHelperPrint(String msg, boolean dbgonly, String debugEnablePreference) {
        // dbgonly false prints unconditionally; otherwise the named user preference must read
        // "true", in any letter case. Preference keys are case-sensitive, so
        // ToolKit.enableStreamDataDebug and Toolkit.enableFinerDebug are separate switches.
        if (dbgonly) {
            if (!Boolean.valueOf(Preferences.userRoot().get(debugEnablePreference, "false"))) {
                return;
            }
        }
        // Messages go to stderr, so they do not mix into output a caller reads from stdout.
        System.err.println(msg);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" PrintStream-ops ">
    public static void runCmdWithOutToTextField(JTextArea txf, String... cmd) {
        // Output reaches only the text area; the print stream discards everything.
        runCmdStreamable(txf, new PrintStream(new NullOutputStream()), false, cmd);
    }

    public static void runCmdWithPassthru(PrintStream p, String... cmd) {
        // Output reaches only p; the new text area is never shown.
        runCmdStreamable(new JTextArea(), p, false, cmd);
    }

    public static void runCmdStreamable(JTextArea txf2, PrintStream otherOut2, boolean SpamException, String... cmd) {
        // The targets go into static fields so the reader thread can reach them. A second call
        // while one is running changes where both commands' lines go.
        txf = txf2;
        otherOut = otherOut2;
        DebugHelperPrint(Arrays.toString(cmd), true, "Toolkit.enableFinerDebug");
        if (txf == null) {
            txf = new JTextArea();
        }
        if (otherOut == null) {
            otherOut = new PrintStream(new NullOutputStream());
        }

        // cmd[0] is parsed as a whole command line, so it may hold the program and its first
        // arguments. Each later element is added as one further argument.
        CommandLine cl = CommandLine.parse(cmd[0]);
        for (int i = 1; i < cmd.length; i++) {
            cl.addArgument(cmd[i]);
        }
        final Executor e = new DefaultExecutor();

        // pipes for the process output and the process input
        try {
            // out writes into in, which the reader thread drains. txOut writes into txIn, so the
            // bytes the feeder writes come out of txIn. Both pipes are handed to the stream
            // handler below.
            final PipedInputStream in = new PipedInputStream();
            final PipedOutputStream out = new PipedOutputStream();

            final PipedOutputStream txOut = new PipedOutputStream();
            PipedInputStream txIn = new PipedInputStream();
            txIn.connect(txOut);

            out.connect(in);


            s = new InteractivePumpStreamHandler(out, out, txIn);

            DebugHelperPrint("???", true, "Toolkit.enableFinerDebug");
            e.setStreamHandler(s);
            DebugHelperPrint("Wennhier was ist...", true, "Toolkit.enableFinerDebug");
            // sil must be true before the threads start, otherwise both of their loops would end
            // at once.
            sil = true;

            Thread feeder = new Thread(new Runnable() {

                public void run() {
                        while (sil) {
                            // chk is fixed to a single space, so while sil holds, the feeder
                            // writes " \n" to txOut every 50 ms.
                            String chk = " ";

                            DebugHelperPrint(chk, true, "ToolKit.enableStreamDataDebug");
                            if (chk == null) {
                                chk = "";
                            }
                            if (!chk.equals("")) {
                                try {
                                    chk += "\n";
                                    txOut.write(chk.getBytes());
                                    txOut.flush();
                                    DebugHelperPrint(">>" + chk, true, "ToolKit.enableStreamDataDebug");
                                } catch (IOException ex) {
                                    if (SpamException) {
                                        ex.printStackTrace();
                                    }
                                    // A message containing dead stops the handler and ends both
                                    // loops. Other write errors are printed only when
                                    // SpamException is set, and the loop keeps going.
                                    if (ex.getMessage().contains("dead")) {
                                        try {
                                            s.stop();
                                        } catch (IOException stopEx) {
                                            // sneakyThrow rethrows the checked IOException from
                                            // stop inside run, which cannot declare it, and that
                                            // ends this thread.
                                            throw sneakyThrow(stopEx);
                                        }
                                        sil = false;
                                    }
                                }
                                chk = null;
                            }

                        // Without this pause the loop would spin without rest.
                        Tools.wait(50);
                    }
                    
                }

            });
            feeder.start();


            Thread reader = new Thread(new Runnable() {
                // the bytes of the line read so far
                String ln = "";

                public void run() {
                        try {
                        // output still in the pipe is read even after sil is cleared
                        while (sil || in.available() > 0) {
                                while (in.available() > 0) {
                                    // The first byte of a line is read on its own, and the loop
                                    // below starts from the second. Each byte becomes one char, so
                                    // a character stored in several bytes shows up as several
                                    // chars.
                                    byte rb = (byte) in.read();
                                    ln = (char) rb + "";
                                    rb = (byte) in.read();
                                    DebugHelperPrint((char) rb + "|" + 0, true, "ToolKit.enableStreamDataDebug");
                                    int i = 0;
                                    // read up to the end of the line
                                    while ((char) rb != '\n') {
                                        ln += (char) rb;
                                        DebugHelperPrint((char) rb + "|" + i + 1, true, "ToolKit.enableStreamDataDebug");
                                        rb = (byte) in.read();
                                        DebugHelperPrint((char) rb + "|" + i + 2, true, "ToolKit.enableStreamDataDebug");
                                        i++;
                                    }

                                    // A finished line goes to both the text area and the print
                                    // stream, without its \n but with any \r the command sent.
                                    txf.append(ln + "\n");
                                    otherOut.println(ln);
                                    DebugHelperPrint(ln, true, "ToolKit.enableStreamDataDebug");
                                    ln = "";

                                    DebugHelperPrint("Fotze", true, "ToolKit.enableStreamDataDebug");
                                }
                                // When the pipe is empty, the reader checks again after 50 ms.
                                Tools.wait(50);
                            }
                        DebugHelperPrint("Hira?", true, "Toolkit.enableFinerDebug");
                    } catch (IOException ex) {
                        // the output ended: a last line without a line end is shown like the others
                        if (!ln.isEmpty()) {
                            txf.append(ln + "\n");
                            otherOut.println(ln);
                        }
                        // A dead pipe end also stops the handler and ends the feeder loop.
                        if (ex.getMessage().contains("dead")) {
                            sil = false;
                            try {
                                s.stop();
                            } catch (IOException stopEx) {
                                throw sneakyThrow(stopEx);
                            }
                        }
                        ex.printStackTrace();
                    }
                }

            });
            reader.start();

            try {
                // execute blocks until the command ends. An ExecuteException, such as one for a
                // failing exit value, is dropped here, so the exit status never reaches the
                // caller.
                e.execute(cl);
            } catch (ExecuteException exc) {
            }

            DebugHelperPrint("fin", true, "Toolkit.enableFinerDebug");
            // Clearing sil lets the feeder stop, while the reader keeps going as long as bytes
            // remain in the pipe.
            sil = false;
            // the reader takes what the command left in the pipe, and both threads end, before
            // the next command sets sil again
            while (reader.isAlive() || feeder.isAlive()) {
                Tools.wait(50);
            }
        } catch (ExecuteException exc) {
            exc.printStackTrace();
        } catch (IOException exc) {
            // a command that cannot be started ends the feeder and the reader too
            sil = false;
            // Traces are printed only on request; the method returns normally either way.
            if (SpamException) {
                exc.printStackTrace();
            }
        }
        DebugHelperPrint("FIN", true, "Toolkit.enableFinerDebug");
    }

    // Rethrows a checked exception from code that cannot declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is erased at run time,
        // so the original checked exception leaves unchanged. The RuntimeException return type
        // lets callers write throw sneakyThrow(x), so the compiler sees the statement end there.
        throw (T) thrown;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Number formating ">
    // file serials to String(format)
    public static String getFormatStrforThisAsMax(int nbr) {
        // Returns a printf width that fits the decimal digits of nbr: 7 gives %1d, 250 gives %3d,
        // and Integer.MAX_VALUE, with 10 digits, gives %10d. Zero and negative numbers give %1d.
        // The width pads with spaces, so String.format("%3d", 7) gives "  7".
        int filesMax = nbr;
        String nfs = "%1";
        if (filesMax > 9) {
            nfs = "%2";
            if (filesMax > 99) {
                nfs = "%3";
                if (filesMax > 999) {
                    nfs = "%4";
                    if (filesMax > 9999) {
                        nfs = "%5";
                        if (filesMax > 99999) {
                            nfs = "%6";
                            if (filesMax > 999999) {
                                nfs = "%7";
                                if (filesMax > 9999999) {
                                    nfs = "%8";
                                    if (filesMax > 99999999) {
                                        nfs = "%9";
                                        if (filesMax > 999999999) {
                                            nfs = "%10";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return nfs + "d";
    }
    // </editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Data-handling ">
    public static void dork() {
        (new Svoujnf()).nope();
    }

    // Deliberately crashes the JVM by overwriting memory
    public static void ragequit() {
        // Unsafe has no public constructor, so the instance is taken from its private static field
        // theUnsafe through reflection. Any exception on the way is swallowed, so the method may
        // return normally.
        try {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Unsafe u = (Unsafe) (f.get(null));
            // a raw address: writes relative to an object that is no array are refused
            u.setMemory(null, -10, 1024, (byte)0);
            u.hashCode();
        } catch (Exception e) {
            
        }
    }
    //</editor-fold>
}
