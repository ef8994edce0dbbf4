/*
 * Runs a queue of install rows on a background thread and reports progress in this window. The
 * constructor builds the components, hides the exit button and the sub progress bar, and starts
 * the thread at once. The thread first takes and releases BootStrap.bootLock, then handles the
 * rows in array order. A "waitDisk" row repeats its message until its path exists. A "file" row
 * runs a YInstallAction that writes into this window's bars, status label and log. After the last
 * row the status text changes and the exit button appears; pressing it ends the program. Window
 * moves update the shared coordinates in Main.
 */
package de.valdafen.izc.InstallPak;

import de.valdafen.izc.tools.IOtools.FileTK;
import de.valdafen.izc.tools.UiToolz.BootStrap;
import de.valdafen.izc.tools.baseTools.Messagers;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;

/**
 * Progress window for a bundle install. A background thread walks the queue in order: a
 * {"waitDisk", path, message} row waits until path exists, a {"file", script} row runs the YAML
 * script as an InstallAction into this window.
 */
public class ExtendedInstallProgressGui extends javax.swing.JFrame {

    /**
     * Rows of the form {kind, argument, ...}. Row[0] picks the kind, and row[1] is the path to
     * wait for or the script to run. Row[2] is the message for a waitDisk row. A row whose kind is
     * neither "waitDisk" nor "file" matches no branch and is skipped.
     */
    private final String[][] queue;

    public ExtendedInstallProgressGui(String[][] queue) {
        this.queue = queue;
        // Components must exist before startInstallation, because the thread uses them as soon as
        // it starts.
        initComponents();
        updatePosition();
        lblVID.setText("izSetup 3.2.0 (c) 2014 Acme");
        // Stays hidden until every row has been handled, so the only way out during the install is
        // closing the window.
        btnExit.setVisible(false);
        pbarSub.setVisible(false);
        // Called last in the constructor, so the install begins as soon as the window object is
        // created, even before setVisible.
        startInstallation();
    }

    private void updatePosition() {
        Point p = new Point(Main.topleft_coords_x, Main.topleft_coords_y);
        this.setLocation(p);
    }

    private void startInstallation() {
        // A separate thread keeps the Swing event thread free while disk waits and installs are in
        // progress.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The lock is released right after it is taken, so it is never held while rows
                    // run. If taking it is interrupted, the error is printed and the rows still
                    // run.
                    BootStrap.bootLock.lock();
                    BootStrap.bootLock.unlock();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // Array order is install order. For example, {"file", a}, {"waitDisk", p, m},
                // {"file", b} installs a, then waits for p, then installs b.
                for (String[] row : queue) {
                    // an empty queue comes as a single null row
                    if (row == null) {
                        continue;
                    }
                    // The loop checks row[1] again after each message is confirmed. It therefore
                    // only continues once that path exists, for example after the user inserts the
                    // requested disk.
                    if (row[0].equals("waitDisk")) {
                        while (!FileTK.checkDirExist(row[1])) {
                            Messagers.SingleLineMsg(row[2], "Okay");
                        }
                    }
                    if (row[0].equals("file")) {
                        // A fresh action is made for each script row. The next row starts only
                        // after doInstall returns.
                        InstallAction action = new YInstallAction(row[1]);
                        action.doInstall(pbarTotal, pbarSub, lblStatus, txtLog);
                    }
                }
                // Reached only after every row has been handled, including all disk waits.
                lblStatus.setText("Installation abgeschlossen");
                btnExit.setVisible(true);
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        pbarTotal = new JProgressBar();
        pbarSub = new JProgressBar();
        lblStatus = new JLabel();
        jScrollPane1 = new JScrollPane();
        txtLog = new JTextArea();
        btnExit = new JButton();
        lblVID = new JLabel();
        jSeparator1 = new JSeparator();
        jSeparator2 = new JSeparator();

        // Closing this window at any point ends the JVM, including while the background thread is
        // still running.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(852, 331));
        setResizable(false);
        addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent evt) {
                formComponentMoved(evt);
            }
        });

        lblStatus.setText("Starte Installation");

        txtLog.setColumns(20);
        txtLog.setRows(5);
        // The log area is read-only, so it shows only the text the install actions write into it.
        txtLog.setEditable(false);
        jScrollPane1.setViewportView(txtLog);

        btnExit.setText("Beenden");
        btnExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnExitActionPerformed(evt);
            }
        });

        lblVID.setText("izSetup 1.0.0 (c) 2012 Acme");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(pbarTotal, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(pbarSub, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(lblStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 828, Short.MAX_VALUE)
                        .addComponent(btnExit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
                    .addContainerGap()
                    .addComponent(pbarTotal, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(pbarSub, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(lblStatus)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 187, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(btnExit)
                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(lblVID)
                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );

        // Fits the frame to the layout; setMinimumSize keeps it at least 852 by 331.
        pack();
    }

    /**
     * Ends the program with status 0. The button is only visible after the queue has finished.
     */
    private void btnExitActionPerformed(ActionEvent evt) {
        System.exit(0);
    }

    /**
     * Stores the top-left corner in Main so that later windows reuse it.
     */
    private void formComponentMoved(ComponentEvent evt) {
        Main.topleft_coords_x = this.getLocation().x;
        Main.topleft_coords_y = this.getLocation().y;
    }

    private JButton btnExit;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JLabel lblStatus;
    private JLabel lblVID;
    private JProgressBar pbarSub;
    private JProgressBar pbarTotal;
    private JTextArea txtLog;
}
