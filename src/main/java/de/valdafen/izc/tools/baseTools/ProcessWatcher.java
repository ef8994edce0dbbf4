/*
 * Declares a single callback through which implementations are handed a running Process.
 */
package de.valdafen.izc.tools.baseTools;

public interface ProcessWatcher {
    public void receiveProcess(Process process);
}
