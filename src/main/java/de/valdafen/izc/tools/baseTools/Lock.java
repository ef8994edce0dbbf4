package de.valdafen.izc.tools.baseTools;

/**
 * A lock that any thread may release: lock() waits while it is held, unlock() frees it and wakes
 * one waiter.
 */
public class Lock {

    private boolean isLocked = false;

    public synchronized void lock() throws InterruptedException {
        while (isLocked) {
            wait();
        }
        isLocked = true;
    }

    public synchronized void unlock() {
        isLocked = false;
        notify();
    }
}
