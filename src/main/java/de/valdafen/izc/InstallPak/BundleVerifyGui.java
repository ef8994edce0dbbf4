/*
 * Shows a small status window at the position stored in Main, and checks the bundle file once the
 * window opens. The check loads the file as YAML. If it is not a mapping with a packagebases key,
 * a message is shown and the program ends. Otherwise the check stores the bundle's directory in
 * Main.baseDir and sets Main.diskMode from the flags list. It then opens PackagerGUIReloaded over
 * a YamlInstallFiles for the same path and hides this window. Moving the window writes its
 * location back to Main, so the next window opens at the same spot.
 */
package de.valdafen.izc.InstallPak;

import de.valdafen.izc.tools.IOtools.FileTK;
import de.valdafen.izc.tools.baseTools.Messagers;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * First window of a bundle start. Once shown it checks the bundle's package declaration, sets the
 * bundle's folder and disk mode in Main and hands over to the pack selection.
 */
public class BundleVerifyGui extends javax.swing.JFrame {

    /**
     * The bundle file path as passed in. It is read in formWindowOpened, its directory becomes
     * Main.baseDir, and it is handed unchanged to YamlInstallFiles.
     */
    private final String bundlePath;

    public BundleVerifyGui(String path) {
        bundlePath = path;
        // initComponents creates the labels, so it must run before any setText below. The lblVID
        // text set here replaces the default text that initComponents assigns.
        initComponents();
        updatePosition();
        lblVID.setText("izSetup 3.2.0 (c) 2014 Acme");
        lblBundle.setText(path);
    }

    /**
     * Reads the coordinates that every window's formComponentMoved writes, so each new window
     * appears where the previous one was left.
     */
    private void updatePosition() {
        Point p = new Point(Main.topleft_coords_x, Main.topleft_coords_y);
        this.setLocation(p);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        lblCheck = new JLabel();
        lblBundle = new JLabel();
        lblVID = new JLabel();
        jSeparator1 = new JSeparator();
        jSeparator2 = new JSeparator();

        // Closing this window ends the whole JVM, not just the window.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(852, 331));
        setResizable(false);
        // Keeps Main's shared coordinates current while the user drags the window.
        addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent evt) {
                formComponentMoved(evt);
            }
        });
        // The check is tied to windowOpened, so it runs only after the window has been shown, once
        // per window.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        lblCheck.setText("\u00dcberpr\u00fcfe Paket...");

        lblBundle.setText("{Bundle}");

        lblVID.setText("izSetup 1.0.0 (c) 2012 Acme");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblCheck)
                        .addComponent(lblBundle)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(lblVID)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jSeparator2)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(76, 76, 76)
                    .addComponent(lblCheck)
                    .addGap(18, 18, 18)
                    .addComponent(lblBundle)
                    .addPreferredGap(ComponentPlacement.RELATED, 76, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(lblVID)
                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );

        // Sizes the frame to the layout; setMinimumSize keeps it at least 852 by 331.
        pack();
    }

    /**
     * A file that is missing, no YAML mapping, or declares no packagebases ends the program after
     * the message, as izsetupReader does for a bad script.
     */
    private void formWindowOpened(WindowEvent evt) {
        // Stays null unless the YAML root is a mapping, so a list or scalar root is treated like a
        // missing file.
        Map<String, Object> declaration = null;
        try (FileInputStream in = new FileInputStream(bundlePath)) {
            // SafeConstructor limits the result to plain YAML types such as maps, lists and
            // strings, so no arbitrary classes are built from the file.
            Object loaded = new Yaml(new SafeConstructor()).load(in);
            if (loaded instanceof Map) {
                declaration = (Map<String, Object>) loaded;
            }
        } catch (IOException | YAMLException ex) {
            ex.printStackTrace();
        }
        // For example, a file whose root holds only "flags: [multidisk]" has no packagebases key
        // and ends here.
        if (declaration == null || !declaration.containsKey("packagebases")) {
            Messagers.SingleLineMsg("Das war leider keine g\u00fcltige datei...", "Okay");
            // Exits with status 0, so the code below only runs for a valid declaration.
            System.exit(0);
        }
        // Main.baseDir and Main.diskMode are set before the next window is built, so they are in
        // place when it starts.
        Main.baseDir = FileTK.getFilePath(bundlePath);
        List<String> flags = (List<String>) declaration.get("flags");
        // A missing flags key gives false; only an entry exactly equal to "multidisk" turns disk
        // mode on.
        Main.diskMode = flags != null && flags.contains("multidisk");
        new PackagerGUIReloaded(new YamlInstallFiles(bundlePath)).setVisible(true);
        // The window is hidden, not disposed, after the pack selection window has been made
        // visible.
        this.setVisible(false);
    }

    /**
     * Stores the new top-left corner in Main, which updatePosition in the next window reads.
     */
    private void formComponentMoved(ComponentEvent evt) {
        Main.topleft_coords_x = this.getLocation().x;
        Main.topleft_coords_y = this.getLocation().y;
    }

    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JLabel lblBundle;
    private JLabel lblCheck;
    private JLabel lblVID;
}
