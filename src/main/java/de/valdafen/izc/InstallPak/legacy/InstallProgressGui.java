/*
 * Swing window that runs install queues on background threads and shows their progress. The
 * no-argument constructor runs the queue of the shared InstallManager.Main. The pack constructor
 * takes entries built by PackManager.createQueue and handles them on one worker thread. For each
 * packfile entry it loads the script into a fresh InstallManager, runs it through
 * startInstallation and waits on the lock l until that run finishes. At waitdisk entries it pauses
 * until their folder exists. Both threads pass BootStrap.bootLock before working, and the window
 * position is kept in Main's coordinates.
 */
package de.valdafen.izc.InstallPak.legacy;

import de.valdafen.izc.InstallPak.Main;
import de.valdafen.izc.tools.IOtools.FileTK;
import de.valdafen.izc.tools.UiToolz.BootStrap;
import de.valdafen.izc.tools.baseTools.Lock;
import de.valdafen.izc.tools.baseTools.Messagers;
import de.valdafen.izc.tools.baseTools.Tools;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class InstallProgressGui extends javax.swing.JFrame {

	/**
	 * Starts as the shared manager; the pack thread replaces it with a fresh manager per pack, and
	 * startInstallation reads whichever one is set when it is called.
	 */
	InstallManager im = InstallManager.Main;
	/**
	 * Decides how a queue run ends: true keeps the window open, while false ends the process or,
	 * in pack mode, releases l.
	 */
	private boolean autoExit = true;
	private boolean packMode = false;
	private String[] packList;
	/**
	 * Hands control between the pack thread and each installation thread: the pack thread holds it
	 * during a run and the installation thread releases it at the end.
	 */
	private Lock l = new Lock();

	private void updatePosition() {
		lblVID.setText("izSetup 3.2.0 (c) 2014 iZc");
		// Reads the coordinates that formComponentMoved stores, so a new window appears where the
		// previous one was left.
		Point p = new Point(Main.topleft_coords_x, Main.topleft_coords_y);
		this.setLocation(p);
	}

	public InstallProgressGui() {
		initComponents();
		updatePosition();
		btnExit.setVisible(false);
		pbarPacks.setVisible(false);
		startInstallation();
	}

	public InstallProgressGui(String[] packQueue) {
		Tools.DebugHelperPrint("PAck", true, "iZsetup.enableCoreDebug");
		initComponents();
		updatePosition();
		pbarPacks.setVisible(true);
		btnExit.setVisible(false);
		packList = packQueue;
		startPackInstall();

	}

	public void startPackInstall() {
		ArrayList<String> packListCopyTemp = new ArrayList<String>();
		for (String qe : packList) {
			// Only packfile entries count toward the pack progress bar; waitdisk entries do not
			// advance it.
			String comparer = qe.substring(0, 9);
			if (comparer.equalsIgnoreCase("packfile:")) {
				packListCopyTemp.add(qe);
			}
		}
		pbarPacks.setMaximum(packListCopyTemp.size());
		pbarPacks.setMinimum(0);
		pbarPacks.setValue(0);

		packMode = true;
		// Pack mode sends each startInstallation run to the lock-release path at its end, instead
		// of the timed wait or the process exit.
		autoExit = false;

		new Thread(new Runnable() {
			public void run() {
				try {
					// Acquiring and at once releasing bootLock lets this thread start its work
					// only once that lock can be taken.
					BootStrap.bootLock.lock();
					BootStrap.bootLock.unlock();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				for (String packcmd : packList) {
					// A fresh manager per pack keeps groups from an earlier script out of this
					// pack's queue. Because setGroupState is never called, every group of the
					// script is queued.
					im = new InstallManager();
					String fileToHandle = packcmd.substring(9);
					String comparer = packcmd.substring(0, 9);
					String metadata = packcmd.substring(9);

					if (comparer.equalsIgnoreCase("packfile:")) {
						im.setInstallScript(fileToHandle);
						im.createQueue();
						try {
							Tools.DebugHelperPrint("", true, "iZsetup.enableCoreDebug");
							// the second lock blocks until the installation thread releases it
							l.lock();
							startInstallation();
							l.lock();
							Tools.DebugHelperPrint("UnloxDetected", true, "iZsetup.enableCoreDebug");
							l.unlock();
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
						pbarPacks.setValue(pbarPacks.getValue() + 1);
					}
					if (comparer.equalsIgnoreCase("waitdisk:")) {
						Tools.DebugHelperPrint("WaitDetected;", true, "iZsetup.enableCoreDebug");
						// the entry is "waitdisk:<folder>|<disk label>"; only the folder is checked
						fileToHandle = metadata.split("\\|")[0];
						boolean rightDisk = FileTK.checkDirExist(fileToHandle);
						// Shows the message again each time the folder is still missing; the
						// thread does not reach later entries until it exists.
						while (rightDisk == false) {
							Messagers.SingleLineMsg("Erwarte DIsk:" + metadata, "OKee...");
							rightDisk = FileTK.checkDirExist(fileToHandle);
						}
					}

				}
				btnExit.setVisible(true);
			}
		}).start();
	}

	public void startInstallation() {
		int count = im.getInstallQueue().length;
		ptotal.setMinimum(0);
		ptotal.setValue(0);
		// The queue holds message/command pairs, so 6 entries give 3 steps; in pack mode the
		// maximum is one less, 2 for the same queue.
		ptotal.setMaximum(count / 2);
		if (packMode)
			ptotal.setMaximum((count / 2) - 1);

		new Thread(new Runnable() {
			public void run() {
				try {
					BootStrap.bootLock.lock();
					BootStrap.bootLock.unlock();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				String[][] queue = im.getInstallQueue();
				// i moves two entries per pass: queue[i] is the message and queue[i+1] the
				// command. An unpaired last entry is skipped.
				for (int i = 0; i + 1 < queue.length; i++) {
					String msg = queue[i][0];
					// The previous message goes to the log before the label shows the new one, so
					// the log trails the label by one step.
					tempLog.append(lblMsg.getText() + "\n");
					lblMsg.setText(msg);
					i++;
					String[] cmd = queue[i];
					// A wait command runs nothing and only switches off autoExit.
					if (!cmd[0].equalsIgnoreCase("wait")) {
						// Taken for every command that does not start with Copy:, ignoring case;
						// the whole command row is passed to runSingleCmd.
						if ((cmd[0].length() > 4 && !cmd[0].substring(0, 5).equalsIgnoreCase("Copy:")) || cmd[0].length() < 5) {
							Tools.DebugHelperPrint(msg, true, "iZsetup.enableFinerDebug");
							Tools.DebugHelperPrint(cmd[0], true, "iZsetup.enableFinerDebug");
							Tools.runSingleCmd(true, true, false, true, tempLog, cmd);
						} else {
							cmd[0] = cmd[0].substring(5);//5=Copy:
							// Format is "Copy:src>dst". The target's directory is created first
							// and an existing file is replaced. A failed copy is printed and shown
							// in the log, and the queue goes on.
							String[] cmdspl = cmd[0].split(">");
							File trg = new File(FileTK.getFilePath(cmdspl[1]));
							trg.mkdirs();
							try {
								Files.copy(Paths.get(cmdspl[0]), Paths.get(cmdspl[1]), StandardCopyOption.REPLACE_EXISTING);
							} catch (IOException ex) {
								ex.printStackTrace();
								tempLog.append("Fehler: " + ex + "\n");
							}
						}
					} else {
						autoExit = false;
					}
					try {
						// Each step takes at least one second before the progress bar advances.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					ptotal.setValue(ptotal.getValue() + 1);
				}
				Tools.DebugHelperPrint("...", true, "iZsetup.enableCoreDebug");
				if (packMode == false)
					btnExit.setVisible(true);
				// In non-pack mode, a run with no wait command leaves the window open with the
				// exit button and the thread ends after 20 seconds. A run with a wait command ends
				// the process.
				if (autoExit) {
					try {
						Thread.sleep(20000);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				} else {
					if (packMode == false)
						System.exit(0);
					else {
						Tools.DebugHelperPrint("unlox", true, "iZsetup.enableCoreDebug");
						// Releases l so the pack thread's second lock call returns and it moves on
						// to the next entry.
						l.unlock();
					}
				}

			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {

		jScrollPane1 = new JScrollPane();
		tempLog = new JTextArea();
		lblMsg = new JLabel();
		ptotal = new JProgressBar();
		btnExit = new JButton();
		lblVID = new JLabel();
		pbarPacks = new JProgressBar();
		jSeparator3 = new JSeparator();
		jSeparator4 = new JSeparator();

		// Closing the window ends the whole process, including any running install threads.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(852, 331));
		setResizable(false);
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentMoved(java.awt.event.ComponentEvent evt) {
				formComponentMoved(evt);
			}
		});

		tempLog.setColumns(20);
		tempLog.setRows(5);
		jScrollPane1.setViewportView(tempLog);

		lblMsg.setText("Starte Installixierung");

		btnExit.setText("Beenden");
		btnExit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnExitActionPerformed(evt);
			}
		});

		lblVID.setText("izSetup 1.0.0 (c) 2012 iZc");

		// startPackInstall replaces these starting values before the bar is used; the plain
		// constructor hides the bar.
		pbarPacks.setMinimum(10);
		pbarPacks.setOrientation(SwingConstants.VERTICAL);
		pbarPacks.setValue(3);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
							.addComponent(jSeparator3, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(lblVID)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jSeparator4))
						.addComponent(ptotal, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
								.addComponent(lblMsg, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(btnExit, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jScrollPane1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 787, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(pbarPacks, GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE)))
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(ptotal, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addComponent(lblMsg)
							.addPreferredGap(ComponentPlacement.RELATED, 22, Short.MAX_VALUE)
							.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 187, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(btnExit))
						.addComponent(pbarPacks, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.TRAILING)
						.addComponent(lblVID)
						.addComponent(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
						.addComponent(jSeparator4, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE))
					.addContainerGap())
		);

		pack();
	}

	private void btnExitActionPerformed(ActionEvent evt) {
		System.exit(0);
	}

	private void formComponentMoved(ComponentEvent evt) {
		// Stores the new position in Main so that updatePosition can restore it.
		Main.topleft_coords_x = this.getLocation().x;
		Main.topleft_coords_y = this.getLocation().y;
	}

	public static void main(String args[]) {
		try {
			// A failure to set the system look and feel is ignored and the default stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new InstallProgressGui().setVisible(true);
			}
		});
	}

	private JButton btnExit;
	private JScrollPane jScrollPane1;
	private JSeparator jSeparator3;
	private JSeparator jSeparator4;
	private JLabel lblMsg;
	private JLabel lblVID;
	private JProgressBar pbarPacks;
	private JProgressBar ptotal;
	private JTextArea tempLog;
}
