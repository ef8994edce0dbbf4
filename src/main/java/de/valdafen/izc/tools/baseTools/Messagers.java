/*
 * Shows a one-line modal message with one button, using a single shared static JDialog.
 * SingleLineMsg builds a new panel, adds it to that dialog and blocks until the button fires. The
 * button's handler hides the dialog and puts a new empty one in its place, so each message starts
 * from a blank dialog.
 */
package de.valdafen.izc.tools.baseTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Messagers {
	private static boolean ContState;
	
	private static JDialog d = new JDialog();

	private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz";
	private static int logNumber;
	protected Messagers() {}
		
		public static void SingleLineMsg (String msg, String ButtonTxt) {
			JPanel p = new JPanel();
			d.setModal(true);
			JLabel lblLIne = new JLabel();
			JButton btnOK = new JButton();
			lblLIne.setText(msg);
			btnOK.setText(ButtonTxt);
			btnOK.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					btnOKActionPerformed(evt);
				}
			});

			GroupLayout layout = new GroupLayout(p);
			p.setLayout(layout);
			layout.setHorizontalGroup(layout.createParallelGroup(
					GroupLayout.Alignment.LEADING).addGroup(
					layout.createSequentialGroup()
							.addGroup(
									layout.createParallelGroup(
											GroupLayout.Alignment.LEADING)
											.addGroup(
													layout.createSequentialGroup()
															.addGap(41, 41, 41)
															.addComponent(
																	lblLIne,
																	GroupLayout.PREFERRED_SIZE,
																	243,
																	GroupLayout.PREFERRED_SIZE))
											.addGroup(
													layout.createSequentialGroup()
															.addGap(82, 82, 82)
															.addComponent(
																	btnOK,
																	GroupLayout.PREFERRED_SIZE,
																	156,
																	GroupLayout.PREFERRED_SIZE)))
							.addContainerGap(57, Short.MAX_VALUE)));
			layout.setVerticalGroup(layout
					.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(
							GroupLayout.Alignment.TRAILING,
							layout.createSequentialGroup()
									.addContainerGap(54, Short.MAX_VALUE)
									.addComponent(lblLIne)
									.addGap(18, 18, 18)
									.addComponent(btnOK)
									.addGap(20, 20, 20)));

			d.add(p);
			// The panel's preferred width comes from the GroupLayout above: the wider row is the
			// 41 gap plus the 243 label, which is 284, and the 57 trailing gap makes 341.
			d.setSize(p.getPreferredSize());
			// Because the dialog is modal, this call returns only after the button handler or
			// hideDialog hides it.
			d.setVisible(true);
		
		}

		

		private static void btnOKActionPerformed(java.awt.event.ActionEvent evt) {
			hideDialog();
			// Replacing d after hiding drops the panel just shown, so the next SingleLineMsg does
			// not add a second panel to the same dialog.
			d = null;
			d = new JDialog();
		}

		public static void hideDialog() {

			d.setVisible(false);
		}

		

}
