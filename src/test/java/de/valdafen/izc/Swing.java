/*
 * Drives Swing windows from a test thread. edt and onEdt run code on the event dispatch thread and
 * block until it finishes. async runs code on a pool thread, so a test can go on while that code
 * waits on a modal dialog. waitFor polls a condition on the event thread until it holds or its
 * timeout fails the test. window, find and click build on these to locate a showing window, a
 * component in it and a button by its text. closeAll disposes the windows between tests.
 */
package de.valdafen.izc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Test helpers for the windows: run on the event thread, wait for a state, find components.
 */
public final class Swing {

    private Swing() {
    }

    /**
     * Runs call through invokeAndWait, and the AtomicReference carries its result from the event
     * thread back to the caller. A checked exception from call is wrapped inside the event thread,
     * invokeAndWait reports it as InvocationTargetException, and the outer catch wraps that again,
     * so the original cause sits two levels down. It must not be called on the event thread
     * itself, where invokeAndWait throws an Error.
     */
    public static <T> T edt(Callable<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(call.call());
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            });
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return result.get();
    }

    public static void onEdt(Runnable run) {
        edt(() -> {
            run.run();
            return null;
        });
    }

    /** Runs call off the event thread, for calls that block on a modal dialog. */
    public static <T> CompletableFuture<T> async(Callable<T> call) {
        // supplyAsync runs call on the common fork-join pool, and a failing call completes the
        // future exceptionally with the wrapped exception.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return call.call();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    /**
     * Each check of condition runs on the event thread, so the condition may read component state
     * safely. Between checks the loop sleeps 50 ms, so a failure can come up to one sleep plus one
     * check after the deadline.
     */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before the clock, so a condition that already holds returns at
        // once, even with a timeout of zero.
        while (!edt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /** Waits for a showing window of the type that holds a matching component. */
    public static <T extends Window> T window(Class<T> type, Predicate<T> holds) {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor("a " + type.getSimpleName(), () -> {
            for (Window w : Window.getWindows()) {
                // The first window in Window.getWindows order that has the type, is showing and
                // passes holds is taken. holds only ever sees windows that already passed the
                // first two tests.
                if (type.isInstance(w) && w.isShowing() && holds.test(type.cast(w))) {
                    found.set(type.cast(w));
                    return true;
                }
            }
            return false;
        }, 20000);
        return found.get();
    }

    public static <T extends Window> T window(Class<T> type) {
        return window(type, w -> true);
    }

    /**
     * Collects matches depth first, a parent before its children. It reads components without
     * switching threads, so callers run it on the event thread, as find does.
     */
    public static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                list.add(type.cast(c));
            }
            if (c instanceof Container) {
                list.addAll(all((Container) c, type));
            }
        }
        return list;
    }

    public static <T extends Component> T find(Container root, Class<T> type) {
        return find(root, type, c -> true);
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
        // An AssertionError is not caught by edt's inner catch, so it reaches the test wrapped by
        // invokeAndWait and then by edt, and its message sits in the cause chain.
        return edt(() -> all(root, type).stream().filter(match).findFirst()
                .orElseThrow(() -> new AssertionError("no " + type.getSimpleName() + " in " + root)));
    }

    public static void click(Container root, String buttonText) {
        // Only an exact, case-sensitive text match counts, and the first such button found depth
        // first is clicked.
        AbstractButton b = find(root, AbstractButton.class, x -> buttonText.equals(x.getText()));
        // doClick runs the listeners before onEdt returns, so a click that opens a modal dialog
        // would block here until that dialog closes, which is what async is for.
        onEdt(b::doClick);
    }

    public static void closeAll() {
        onEdt(() -> {
            // Disposes every window known to AWT, hidden ones too, not only those that are
            // showing.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }
}
