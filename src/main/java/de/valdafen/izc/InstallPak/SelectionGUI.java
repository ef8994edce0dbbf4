/*
 * Shows a window listing the optional program groups from the shared InstallManager, each marked
 * as installed or not, and lets the user flip that mark per row before starting. The constructor
 * fills a three-column table from the manager's pipe-separated entries and keeps each group id in
 * a hidden first column. A click on a row toggles its status text and passes the id and new state
 * to the manager through setGroupState. The Install button then calls createQueue on
 * InstallManager.Main, opens the progress window and hides this one. The window's position is read
 * from and written back to static coordinates on Main, so a later instance opens where this one
 * was last moved.
 */
package de.valdafen.izc.InstallPak;

import de.valdafen.izc.InstallPak.legacy.InstallManager;
import de.valdafen.izc.InstallPak.legacy.InstallProgressGui;
import de.valdafen.izc.tools.baseTools.HidableTableColumnModel;

import java.awt.Point;

import javax.swing.table.DefaultTableModel;

public class SelectionGUI extends javax.swing.JFrame {
    /**
     * Captured once at construction; the click handler reports group states through this
     * reference.
     */
    InstallManager im = InstallManager.Main;
    /**
     * Creates new form SelectionGUI
     */
    public SelectionGUI() {
        // initComponents must run first because it installs the table model and the
        // HidableTableColumnModel that the casts below depend on.
        initComponents();
        updatePosition();
        // Replaces the label text that initComponents set.
        lblVID.setText("izSetup 3.2.0 (c) 2014 ExampleSoft");
        ((HidableTableColumnModel)tblSelector.getColumnModel()).setColumnVisible(0, false);
        // The model starts with one blank row, so the first entry fills that row and only later
        // entries add rows; with an empty list the blank row remains.
        int rows = 1;
        String[] tablefill = im.getToggleAblePrograms();
        for (int i = 0; i < tablefill.length; i++) {
            String GRP = tablefill[i];
            // The split pattern is escaped because a bare | is regex alternation; an entry such as
            // "grpTools|Tools" puts grpTools in the hidden column and Tools in Name, and every
            // group starts out marked for installation.
            String[] data = GRP.split("\\|");
            if (i >= rows) {
                ((DefaultTableModel)tblSelector.getModel()).addRow(new String[3]);
            }
            ((DefaultTableModel)tblSelector.getModel()).setValueAt(data[0], i, 0);
            ((DefaultTableModel)tblSelector.getModel()).setValueAt(data[1], i, 1);
            ((DefaultTableModel)tblSelector.getModel()).setValueAt("Wird installiert", i, 2);
        }
    }

    private void updatePosition() {
        // Reads the position shared through Main's static fields, which formComponentMoved updates
        // whenever the window moves.
        Point p = new Point (Main.topleft_coords_x,Main.topleft_coords_y);
        this.setLocation(p);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * This code is generated Code
     */
    @SuppressWarnings("Unchecked")
    private void initComponents() {
        btnInstall = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        tblSelector = new javax.swing.JTable();
        lblVID = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jSeparator2 = new javax.swing.JSeparator();

        // Closing this window ends the whole application.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentMoved(java.awt.event.ComponentEvent evt) {
                formComponentMoved(evt);
            }
        });

        btnInstall.setText("Install");
        btnInstall.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnInstallActionPerformed(evt);
            }
        });

        // Three string columns and no editable cell, so a status changes only through setValueAt
        // in the click handler.
        tblSelector.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null}
            },
            new String [] {
                "meta:id", "Name", "Status"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tblSelector.setColumnSelectionAllowed(true);
        tblSelector.getTableHeader().setReorderingAllowed(false);
        // Wraps the existing column model so that the constructor can cast it to
        // HidableTableColumnModel; the width settings below apply to the wrapped model.
        tblSelector.setColumnModel(new HidableTableColumnModel(tblSelector.getColumnModel()));
        tblSelector.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tblSelectorMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(tblSelector);
        tblSelector.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Column 0 gets a tiny width and column 2 a fixed 120 pixels, so the Name column takes the
        // remaining space.
        tblSelector.getColumnModel().getColumn(0).setResizable(false);
        tblSelector.getColumnModel().getColumn(0).setPreferredWidth(1);
        tblSelector.getColumnModel().getColumn(2).setMinWidth(120);
        tblSelector.getColumnModel().getColumn(2).setPreferredWidth(120);
        tblSelector.getColumnModel().getColumn(2).setMaxWidth(120);

        lblVID.setText("izSetup 1.0.0 (c) 2012 ExampleSoft");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblVID)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSeparator2))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 420, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(55, 55, 55)
                                .addComponent(btnInstall, javax.swing.GroupLayout.PREFERRED_SIZE, 342, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 412, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 185, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnInstall, javax.swing.GroupLayout.PREFERRED_SIZE, 61, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 43, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblVID, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jSeparator1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSeparator2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Runs createQueue before the progress window starts, after clicks have set the group states;
     * this frame is only hidden, not disposed.
     */
    private void btnInstallActionPerformed(java.awt.event.ActionEvent evt) {
        InstallManager.Main.createQueue();
        InstallProgressGui.main(null);
        setVisible(false);
    }

    private void tblSelectorMouseClicked(java.awt.event.MouseEvent evt) {
        // Toggling acts on the row that the click has just selected.
        int x = tblSelector.getSelectedRow();
        // Any status other than "Wird installiert" counts as not selected, so the first click on
        // such a row marks it for installation.
        boolean sel = ((DefaultTableModel)tblSelector.getModel()).getValueAt(x, 2).equals("Wird installiert");

        if (!sel) {
            ((DefaultTableModel)tblSelector.getModel()).setValueAt("Wird installiert", x, 2);
            sel = true;
        }
        else {
            ((DefaultTableModel)tblSelector.getModel()).setValueAt("Wird nicht installiert", x, 2);
            sel = false;
        }
        // Passes the hidden id from column 0 together with the new state.
        im.setGroupState((String)((DefaultTableModel)tblSelector.getModel()).getValueAt(x, 0), sel);
    }

    private void formComponentMoved(java.awt.event.ComponentEvent evt) {
     // Stores the top-left corner so that updatePosition places a later SelectionGUI at the same
     // spot.
     Main.topleft_coords_x = this.getLocation().x;
     Main.topleft_coords_y = this.getLocation().y;

    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        try {
            // If the system look and feel cannot be set, the exception is ignored and Swing's
            // default stays.
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
        }
        // The frame is built and shown on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new SelectionGUI().setVisible(true);
            }
        });
    }
    private javax.swing.JButton btnInstall;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JLabel lblVID;
    private javax.swing.JTable tblSelector;
}
