/*
 * Dialog that shows a block of text. The constructor builds a text area inside a scroll pane, with
 * a separate scroll bar beside it, and setText then replaces the whole content. Closing disposes
 * the dialog.
 */
package de.valdafen.izc.tools.UiToolz;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class TextShowing extends JDialog {

    public TextShowing(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    @SuppressWarnings("unchecked")
     private void initComponents() {

         jScrollPane1 = new JScrollPane();
         txaContent = new JTextArea();
         jScrollBar1 = new JScrollBar();

         setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

         txaContent.setColumns(20);
         txaContent.setRows(5);
         jScrollPane1.setViewportView(txaContent);

         GroupLayout layout = new GroupLayout(getContentPane());
         getContentPane().setLayout(layout);
         // Horizontally the scroll pane takes 414 pixels and grows, while the bar stays fixed at
         // 19; vertically both stretch together, with the pane preferring 300.
         layout.setHorizontalGroup(
             layout.createParallelGroup(GroupLayout.Alignment.LEADING)
             .addGroup(layout.createSequentialGroup()
                 .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
                 .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                 .addComponent(jScrollBar1, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
         );
         layout.setVerticalGroup(
             layout.createParallelGroup(GroupLayout.Alignment.LEADING)
             .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
             .addComponent(jScrollBar1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         );

         // pack sizes the dialog to these preferred sizes, about 414 plus a gap plus 19 wide and
         // 300 tall.
         pack();
     }

    /**
     * Works only after the constructor has run, since the text area is created in initComponents.
     */
    public void setText(String txt) {
        txaContent.setText(txt);
    }

    private JScrollBar jScrollBar1;

    private JScrollPane jScrollPane1;

    private JTextArea txaContent;

}
