package de.valdafen.izc.InstallPak;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/**
 * One installation step that can run without a window or report into one.
 */
public interface InstallAction {

    public void doInstall();

    public void doInstall(JProgressBar pbarTotal, JProgressBar subProgress, JLabel statusLine, JTextArea logPane);
}
