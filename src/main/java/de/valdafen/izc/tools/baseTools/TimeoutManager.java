/*
 * Runs a one-shot watchdog thread that sleeps for the given seconds, then runs the callback and
 * exits the JVM with status 0, unless disarm() was called first.
 */
package de.valdafen.izc.tools.baseTools;

public class TimeoutManager extends Thread {

    private final int tsec;
    private final Runnable cbk;
    private boolean cancel = false;

    public TimeoutManager(int seconds, Runnable callback) {
        this.tsec = seconds;
        this.cbk = callback;
    }

    @Override
    public void run() {
        // An interrupt ends the wait early and falls through to the same cancel check.
        try {
            // Seconds become milliseconds in int arithmetic, e.g. 30 gives 30000.
            sleep(tsec * 1000);
        } catch (InterruptedException ex) {
        }
        // unless disarmed in time, run the callback and terminate the program
        if (!cancel) {
            cbk.run();
            System.exit(0);
        }
    }

    public void disarm() {
        cancel = true;
    }
}
