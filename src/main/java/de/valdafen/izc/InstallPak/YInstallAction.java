/*
 * Reads an installation script from a YAML file and carries it out, moving a total progress bar
 * from 0 to 1000. The constructor resolves each id in the script's Segments list through
 * getElement, which follows conditional nodes recursively and flattens them into action rows per
 * segment. doInstall handles the segments in that order: it expands each segment's rows into
 * program, copyfile, copyfile2 and mkdir actions, sizes them and runs them, giving each segment an
 * equal slice of the bar. Progress state lives in fields (i_g, installedSize, totalSize,
 * segmentSize, fs) so that lambdas queued to the event dispatch thread can read it, and they read
 * the values current when they run.
 */
package de.valdafen.izc.InstallPak;

import de.valdafen.izc.tools.IOtools.FileTK;
import de.valdafen.izc.tools.baseTools.Messagers;
import de.valdafen.izc.tools.baseTools.Tools;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

import org.yaml.snakeyaml.Yaml;

public class YInstallAction implements InstallAction {

    /**
     * Whole YAML document as loaded; getElement looks up node ids here.
     */
    Map<String,Object> iZsetupScript;
    /**
     * Maps each segment id to its flattened action rows; the LinkedHashMap keeps the Segments
     * order, which is the install order.
     */
    Map<String,List<List<String>>> pkg;
    public YInstallAction(final String filepath) {
        try {
            pkg= new LinkedHashMap();
            final Yaml y = new Yaml();
            iZsetupScript = (Map<String,Object>) y.load(new FileInputStream(filepath));
            System.out.println("############################\n" + iZsetupScript +"\n");
            // Segments lists the root node ids; an id that the script does not declare ends the
            // program inside getElement.
            List<String> rootPackages = (List<String>) iZsetupScript.get("Segments");
            for (String id : rootPackages) {
                pkg.put(id, this.getElement(id));
            }

        } catch (FileNotFoundException ex) {
            // pkg was created before loading, so for a missing file it stays empty and doInstall
            // only sets the bar to 1000.
            ex.printStackTrace();
        }
    }

    @Override
    public void doInstall() {
        // Runs with throwaway widgets and no sub-progress bar, so only the installation work
        // itself has effect.
        doInstall(new JProgressBar(0, 1000), null, new JLabel(), new JTextArea());
    }
    /**
     * Width of the current segment's slice of the 0–1000 bar.
     */
    private double segmentSize = 1;
    /**
     * Amount finished in the current segment, counted in bytes or in actions to match totalSize.
     */
    private long installedSize;
    /**
     * Start value of each segment on the bar, plus one end entry.
     */
    private int[] checkpoints_main;
    /**
     * Copy of the segment index that the queued lambdas can read, since they cannot capture the
     * changing loop variable.
     */
    private int i_g;
    private long totalSize;
    /**
     * Copy progress of the current file, scaled to 0–1000.
     */
    private double fs;
    @Override
    public void doInstall(JProgressBar pbarTotal, JProgressBar subProgress, JLabel statusLine, JTextArea logPane)
    {
        pbarTotal.setValue(0); // reset pbar
        pbarTotal.setMaximum(1000); //allow for finer steps
        DefaultCaret caret = (DefaultCaret) logPane.getCaret();
        // The caret follows every document change, including changes made off the event thread, so
        // the log stays scrolled to its end.
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        checkpoints_main = new int[pkg.size() + 1];
        int chunks = checkpoints_main.length - 1;
        checkpoints_main[0] = 0;
        Tools.DebugHelperPrint(chunks + "", true, "iZsetup.enableFinerDebug"); //debug:checkpoints
        for (int i = 0; i < chunks; i++) {
            // Integer division: three segments give 1000/3 = 333 and checkpoints 0, 333, 666, 999,
            // and the final step to 1000 comes after the loop; with zero segments this loop does
            // not run.
            checkpoints_main[i + 1] = (1000 / chunks) * (i + 1);
        }
        Set<String> chunkIDs = pkg.keySet();
        for (int i = 0; i < chunkIDs.size(); i++) {
            i_g = i;
            // Takes the i-th key in insertion order.
            String id = pkg.keySet().toArray(new String[0])[i]; // unwrap metaID, used to obtain contents
            statusLine.setText("Kalkuliere zu kopierende Datenmenge");
            logPane.append("Kalkuliere zu kopierende Datenmenge\n");
            List<String[]> actions = new ArrayList<>();
            boolean mixed = false;
            // The empty array only fixes the element type for toArray.
            String[] type = new String[0];
            System.out.println("baseDir==" + Main.baseDir + "\n");
            // Reset for each segment; only files found through copydir add their byte sizes here.
            totalSize = 0;
            for (List<String> actionRaw : pkg.get(id)) {
                System.out.println(actionRaw + "\n");
                // Script rows hold [0] status text and [1] action type, followed by type-specific
                // arguments; rows of any other type are dropped here.
                switch (actionRaw.get(1)) {
                    case "program":
                        // The command and its arguments stay at index 2 onward and are run later
                        // through runCmdWithOutToTextField.
                        actions.add(actionRaw.toArray(type));
                        mixed = true;
                        break;
                    case "copyfile":
                        // [0] Statustext,[1]
                        String fn = Tools.replaceHashmarkedVars(actionRaw.get(2), "basedir", Main.baseDir);
                        // File.length() returns 0 for a file that does not exist; the size goes
                        // into [2], which shifts the source to [3] and the target to [4], the
                        // layout the copy step reads.
                        String fsi = new File(fn).length() + "";
                        // UGLY HACK @ [2]
                        actions.add(new String[]{actionRaw.get(0), "copyfile", fsi, fn, actionRaw.get(3)});
                        break;
                    case "copydir":
                        boolean isdir = true;
                        String indir = Tools.replaceHashmarkedVars(actionRaw.get(2), "basedir", Main.baseDir);
                        String statusMessage = "Kopiere neue Dateien f\u00c3\u00bcr " + actionRaw.get(0);
                        String target = actionRaw.get(3);
                        // Each entry below indir becomes one action: a directory becomes an mkdir
                        // row with size "0", and a file becomes a copyfile2 row whose size is
                        // added to totalSize.
                        String[] filesToCopy = FileTK.walkDirectoryRecursively(indir);
                        for (String element : filesToCopy) { //load dirlist
                            element = Tools.replaceHashmarkedVars(element, "basedir", Main.baseDir);
                            element = Tools.processEnvVarsinLine(element);
                            String element_r = FileTK.getRelativePath(element, indir).substring(3);
                            if (new File(element).isDirectory()) {
                                // Joining can double a backslash; target "C:\App\" with relative
                                // path "lib\a.jar" gives "C:\App\\lib\a.jar", which collapses to
                                // "C:\App\lib\a.jar".
                                actions.add(new String[]{statusMessage, "mkdir", "0", (target + "\\" + element_r).replace("\\\\", "\\")});
                            } else {
                                long fs = new File(element).length();
                                totalSize += fs;
                                actions.add(new String[]{statusMessage, "copyfile2", fs + "", element, (target + "\\" + element_r).replace("\\\\", "\\")});
                            }
                        }
                        if (isdir) {
                        }
                        break;
                }
            }
            // A segment with any program row measures progress by action count instead of bytes;
            // with 4 actions, each one advances a quarter of the slice because sizetoAdd stays 1.
            if (mixed) {
                totalSize = actions.size();
            }
            Tools.DebugHelperPrint("Chunk" + i + "totalSize:" + totalSize, true, "iZsetup.enableCoreDebug");
            Tools.DebugHelperPrint("checkpointValue" + checkpoints_main[i], true, "iZsetup.enableCoreDebug");
            // For example, the second of three segments spans 333 to 666, so segmentSize is 333.
            segmentSize = checkpoints_main[i + 1] - checkpoints_main[i];
            Tools.DebugHelperPrint("antidivbyzero:" + (checkpoints_main[i + 1] - checkpoints_main[i]), true, "iZsetup.enableCoreDebug");
            installedSize = 0;
            for (String[] actionLines : actions) {
                if (subProgress != null) {
                    subProgress.setVisible(false);
                }
                // Default weight of one; in byte-counted segments a copy replaces it with the file
                // size, and mkdir always replaces it with 0.
                long sizetoAdd = 1; //sterilize each element just case
                for (int j = 0; j < actionLines.length; j++) {
                    // Program rows and copyfile targets have their basedir and environment
                    // variables replaced here for the first time.
                    actionLines[j] = Tools.replaceHashmarkedVars(actionLines[j], "basedir", Main.baseDir);
                    actionLines[j] = Tools.processEnvVarsinLine(actionLines[j]);
                }
                statusLine.setText(actionLines[0]);
                // Rows produced from copydir are not logged one by one; the copy step writes its
                // own progress line instead.
                if (!(actionLines[1].equals("copyfile2")) && !(actionLines[1].equals("mkdir"))) {
                    logPane.append(actionLines[0] + "\n");
                }
                boolean largerFile = false;
                switch (actionLines[1]) {
                    case "program":
                        Tools.runCmdWithOutToTextField(logPane, Arrays.copyOfRange(actionLines, 2, actionLines.length));
                        break;
                    case "copyfile":
                    case "copyfile2":
                        FileInputStream fis = null;
                        FileOutputStream fos = null;
                        Tools.DebugHelperPrint(Arrays.toString(actionLines), true, "iZsetup.enableCoreDebug");
                        try {
                            // The size in [2] is a long, so files over 2 GB copy too. Files over
                            // 1,000,000 bytes also get the sub-progress bar.
                            if (Long.valueOf(actionLines[2]) > 1000000) {
                                largerFile = true;
                            }
                            if (largerFile && subProgress != null){
                                subProgress.setVisible(true);
                                subProgress.setMinimum(0);
                                subProgress.setMaximum(1000);
                                subProgress.setValue(0);
                            }
                            // The log text is saved so that each percent update rewrites a single
                            // line on top of it instead of appending new lines.
                            String logExisting = logPane.getText();
                            String progressLine = "Kopiere %s (%s %%)";
                            fs = 0;
                            logPane.setText(logExisting + "\n" + String.format(progressLine, FileTK.getFileName(actionLines[3]), (int) fs));
                            byte[] cp = new byte[4096];
                            fis = new FileInputStream(actionLines[3]);
                            FileTK.ensuredirExistence(actionLines[4]);
                            Tools.DebugHelperPrint("file_totals" + actionLines[2], true, "iZsetup.enableCoreDebug");
                            fos = new FileOutputStream(actionLines[4]);
                            long bytesDone = 0;
                            long bytesTotal = Long.valueOf(actionLines[2]);
                            int x = fis.read(cp);
                            int bytesWrittenSinceLastUpdate = 0;
                            while (x > -1) {
                                fos.write(cp, 0, x);
                                bytesDone = bytesDone + x;
                                // Updates happen only for files over 1,000,000 bytes, after more
                                // than 100,000 bytes and more than a thousandth of the file since
                                // the last update; for 50,000,000 bytes the thousandth is 50,000,
                                // so the 100,000 limit applies and an update comes about every 25
                                // reads of 4,096 bytes.
                                if (bytesTotal > 1000000 && bytesWrittenSinceLastUpdate > 100000 && bytesWrittenSinceLastUpdate > (bytesTotal / 1000)) {
                                    bytesWrittenSinceLastUpdate = 0; //flipflop for "duration based"
                                    // For example, 25,000,000 of 50,000,000 bytes gives fs = 500,
                                    // which the log shows as 50 % and the sub-bar as 500 of 1000.
                                    fs = ((double) bytesDone / bytesTotal);
                                    fs = fs * 1000; // make fs int ^
                                    logPane.setText(logExisting + "\n" + String.format(progressLine, FileTK.getFileName(actionLines[3]), (int) fs / 10));
                                    if (subProgress != null) {
                                        // The lambda reads the field fs when it runs, so it shows
                                        // the newest value rather than the value at scheduling
                                        // time.
                                        EventQueue.invokeLater(() -> {
                                            Tools.DebugHelperPrint("cprogress|" + fs, true, "iZsetup.enableProgressDebug");
                                            subProgress.setValue((int) fs);
                                        });
                                    }
                                }
                                bytesWrittenSinceLastUpdate = bytesWrittenSinceLastUpdate + x;
                                x = fis.read(cp); //read next data
                            }
                            // Once the stream is exhausted, the line ends at 100 %, also for small
                            // files that never got an update.
                            logPane.setText(logExisting + "\n" + String.format(progressLine, FileTK.getFileName(actionLines[3]), 100));
                            // In byte-counted segments the copied file advances installedSize by
                            // its full size.
                            if (!mixed) {
                                sizetoAdd = bytesTotal;
                            }
                        } catch (FileNotFoundException ex) {
                            // A failed copy still adds its default weight of 1, and the loop
                            // continues with the next action.
                            ex.printStackTrace();
                            // the user sees in the log which file is missing
                            logPane.append("\nFehler: " + ex.getMessage() + "\n");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            logPane.append("\nFehler: " + ex.getMessage() + "\n");
                        } finally {
                            try {
                                // Each stream is closed only if it was opened.
                                if (fis != null) {
                                    fis.close();
                                }
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    case "mkdir":
                        // [3] holds the directory path, [2] is the size placeholder
                        FileTK.ensuredirExistence(new File(actionLines[3] + "\\nope.null"));
                        // Matches the 0 size that directories add to totalSize, so mkdir does not
                        // move the bar in byte-counted segments.
                        sizetoAdd = 0;
                        break;
                }
                installedSize += sizetoAdd;
                EventQueue.invokeLater(() -> {
                    // The bar value is the segment start plus the finished fraction times the
                    // slice; at checkpoint 333 with a slice of 333 and half the bytes copied, that
                    // is 333 + 166.5, cast to 499.
                    pbarTotal.setValue((int) (checkpoints_main[i_g] + ((double) installedSize / totalSize) * segmentSize));

                    // Here, we can safely update the GUI
                    // because we'll be called from the
                    // event dispatch thread
                });
            }
            EventQueue.invokeLater(() -> {
                pbarTotal.setValue(checkpoints_main[i_g]);

                // Here, we can safely update the GUI
                // because we'll be called from the
                // event dispatch thread
            });
        }
        EventQueue.invokeLater(() -> {
            // Fills the bar to 1000, which the checkpoints can fall short of because of integer
            // division.
            pbarTotal.setValue(1000);

            // Here, we can safely update the GUI
            // because we'll be called from the
            // event dispatch thread
        });
    }    

    /**
     * Resolves one node id into action rows. A node with Condition inlines its preCond node, then
     * ifnode or elsenode depending on checkCondition of the first Condition entry, then postCond,
     * each resolved recursively so that nested conditions flatten. Any other node yields its
     * values as rows in map order, skipping keys that start with "comment:" in any letter case.
     */
    private List<List<String>> getElement(String metaKey) {
        List<List<String>> ret = new ArrayList();
        Map<String, List<String>> rawData = (Map<String, List<String>>) iZsetupScript.get(metaKey);
        // An undeclared id shows a message and ends the program with exit code 0x5414D.
        if (rawData == null) {
            Messagers.SingleLineMsg("Package " + metaKey + " nicht deklariert! Error 0x0005414D", "Okay");
            System.exit(0x5414D);
        }
        if (rawData.containsKey("Condition")) { // If conitional
                if (rawData.containsKey("preCond")) { // add common childs
                    String fid = rawData.get("preCond").get(0);
                    ret.addAll(this.getElement(fid)); //place common child inline
                }
                // For example, {Condition: [Is64Bit], ifnode: [x64], elsenode: [x86]} yields the
                // rows of x64 when Is64Bit holds and those of x86 otherwise.
                boolean conditionResult = SharedUtils.checkCondition(rawData.get("Condition").get(0));
                if (conditionResult) {
                    if (rawData.containsKey("ifnode")) { //contains says just "IF" has key -> const
                        String fid = rawData.get("ifnode").get(0);
                        ret.addAll(this.getElement(fid));
                    }
                } else {
                    if (rawData.containsKey("elsenode")) {
                        String fid = rawData.get("elsenode").get(0);
                        ret.addAll(this.getElement(fid));
                    }
                }
                if (rawData.containsKey("postCond")) {
                    String fid = rawData.get("postCond").get(0);
                    ret.addAll(this.getElement(fid));
                }
            } else { //is ultimative Data
        Set<String> lk = rawData.keySet();
        for(String id: lk){
    if(!id.toLowerCase().startsWith("comment:")){
          ret.add(rawData.get(id));
        }
         }
            }
        return ret;
    }
    
    
}
