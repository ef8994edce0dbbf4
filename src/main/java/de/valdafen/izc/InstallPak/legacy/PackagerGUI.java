/*
 * Lists the packs of a legacy package file in a table and lets the user choose which to install.
 * The constructor hides the id column and loads Main.filePath into a PackManager. It adds one row
 * per pack entry, split into id and name, and then fills every status cell. Each row is tied to
 * the manager only through its hidden id string, and all selection state lives in the manager.
 * Clicking a row shows that pack's name and description; double-clicking also toggles its
 * scheduled state and refreshes the statuses. The install button makes the manager build its
 * queue, opens InstallProgressGui with it and hides this window.
 */
package de.valdafen.izc.InstallPak.legacy;

import de.valdafen.izc.InstallPak.Main;
import de.valdafen.izc.tools.baseTools.HidableTableColumnModel;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Pack selection for a legacy package file. Each row holds the hidden pack id, the pack name and
 * its status; a click shows the pack, a double-click schedules or unschedules it.
 */
public class PackagerGUI extends javax.swing.JFrame {

    /**
     * The only holder of pack state; the table shows what this manager reports. Rows look up packs
     * by the id string in column 0.
     */
    private PackManager pm = new PackManager();

    public PackagerGUI() {
        // initComponents installs the HidableTableColumnModel, so it must run before the cast on
        // the next line.
        initComponents();
        updatePosition();
        lblVID.setText("izSetup 3.2.0 (c) 2014 iZc");
        ((HidableTableColumnModel) tblSelector.getColumnModel()).setColumnVisible(0, false);
        // The package data must be loaded before getPackList is read below.
        pm.loadPackageData(Main.filePath);
        for (String pack : pm.getPackList()) {
            // a group without a pack line has no entry
            if (pack != null) {
                // The pipe is escaped because split takes a regular expression. For example,
                // "3|Tools" gives id "3" and name "Tools", and any fields after the name are
                // ignored. Every non-null entry needs at least one pipe, otherwise data[1] does
                // not exist.
                String[] data = pack.split("\\|");
                ((DefaultTableModel) tblSelector.getModel()).addRow(new String[]{data[0], data[1], ""});
            }
        }
        // Rows are added with an empty status, and this first rebuild fills them in.
        rebuildTable();
    }

    private void updatePosition() {
        Point p = new Point(Main.topleft_coords_x, Main.topleft_coords_y);
        this.setLocation(p);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        tblSelector = new JTable();
        jScrollPane2 = new JScrollPane();
        packDesc = new JTextArea();
        packTitle = new JLabel();
        btnInstall = new JButton();
        jLabel1 = new JLabel();
        lblVID = new JLabel();
        jSeparator1 = new JSeparator();
        jSeparator2 = new JSeparator();

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent evt) {
                formComponentMoved(evt);
            }
        });

        // A model with three columns: hidden id, name and status. Rows start empty and are added
        // by the constructor.
        tblSelector.setModel(new DefaultTableModel(
            new Object[][] {
            },
            new String [] {
                "meta:id", "Name", "Status"
            }
        ) {
            // No cell is editable, so a double-click does not open a cell editor and is left to
            // the mouse listener to toggle the pack.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        // Wraps the default column model so that columns can be hidden; the constructor's cast
        // depends on this replacement.
        tblSelector.setColumnModel(new HidableTableColumnModel(tblSelector.getColumnModel()));
        // Column 2 is the status column, which rebuildTable writes.
        tblSelector.getColumnModel().getColumn(2).setPreferredWidth(120);
        tblSelector.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tblSelectorMouseClicked(evt);
            }
        });
        // The table sits inside the left scroll pane.
        jScrollPane1.setViewportView(tblSelector);

        packDesc.setColumns(20);
        packDesc.setRows(5);
        packDesc.setEditable(false);
        jScrollPane2.setViewportView(packDesc);

        packTitle.setText("{PackTitle}");

        btnInstall.setText("Installation starten");
        btnInstall.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnInstallActionPerformed(evt);
            }
        });

        // The label text tells the user that a double-click changes a pack's status.
        jLabel1.setText("Doppelklicken um Status zu \u00e4ndern");

        lblVID.setText("izSetup 1.0.0 (c) 2012 iZc");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 260, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE))
                            .addGap(18, 18, 18)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(packTitle, GroupLayout.PREFERRED_SIZE, 429, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 480, GroupLayout.PREFERRED_SIZE)
                                .addComponent(btnInstall, GroupLayout.PREFERRED_SIZE, 480, GroupLayout.PREFERRED_SIZE)))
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
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(packTitle))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 249, GroupLayout.PREFERRED_SIZE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED, 17, Short.MAX_VALUE)
                            .addComponent(btnInstall, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(ComponentPlacement.RELATED, 20, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(lblVID)
                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );

        pack();
    }

    private void tblSelectorMouseClicked(MouseEvent evt) {
        // The view row is used on the model directly. No row sorter is set, so view rows and model
        // rows match.
        int x = tblSelector.getSelectedRow();
        // Is -1 when no row is selected, for example after a click below the last row.
        if (x == -1) {
            return;
        }
        String id = (String) tblSelector.getModel().getValueAt(x, 0);
        // A double-click also delivers a click with count 1 first. That first event only shows the
        // pack, and the second toggles it.
        if (evt.getClickCount() == 2) {
            pm.setPackInstallState(id, !pm.packIsScheduled(id));
            // Statuses are recomputed for every row, because toggling one pack can change whether
            // others count as blocked.
            rebuildTable();
        }
        // Runs on every click, including after a toggle, so the details always match the clicked
        // row.
        packTitle.setText(pm.getPackName(id));
        packDesc.setText(pm.getPackDescription(id));
    }

    /**
     * Order of precedence: installed, then scheduled, then blocked by its dependency, otherwise
     * deselected.
     */
    private void rebuildTable() {
        // Rewrites the status cell of every row from the manager's current state.
        DefaultTableModel model = (DefaultTableModel) tblSelector.getModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            String id = (String) model.getValueAt(i, 0);
            // The default status, deselected, is used when none of the checks below applies.
            String status = "Abgew\u00e4hlt";
            if (pm.packIsInstalled(id)) {
                status = "Bereits installiert";
            } else if (pm.packIsScheduled(id)) {
                status = "Wird installiert";
            } else if (!pm.packIsInstallable(id)) {
                // For example, an uninstalled, unscheduled pack that is not installable and
                // depends on a pack named "Base" shows "Base benötigt".
                status = pm.getPackName(pm.packDependency(id)) + " ben\u00f6tigt";
            }
            // Column 2 holds the status. The hidden id in column 0 stays untouched.
            model.setValueAt(status, i, 2);
        }
    }

    private void btnInstallActionPerformed(ActionEvent evt) {
        // The queue must be built before getQueue is called.
        pm.createQueue();
        new InstallProgressGui(pm.getQueue()).setVisible(true);
        // The window is hidden, not disposed, once the progress window is visible.
        this.setVisible(false);
    }

    /**
     * Stores the new top-left corner in Main so that the next window opens at the same place.
     */
    private void formComponentMoved(ComponentEvent evt) {
        Main.topleft_coords_x = this.getLocation().x;
        Main.topleft_coords_y = this.getLocation().y;
    }

    private JButton btnInstall;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JLabel lblVID;
    private JTextArea packDesc;
    private JLabel packTitle;
    private JTable tblSelector;
}
