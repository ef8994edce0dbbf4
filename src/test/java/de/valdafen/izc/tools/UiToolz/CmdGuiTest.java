/*
 * Drives the cmdGUI terminal window from the test thread: a shell runs on its own thread through
 * runCmd, key presses go to the input line on the event thread, and the window's JLabels are
 * searched for the shell's answers. The private per-tab arrays isInCmd and currLin are read by
 * reflection, to wait until a tab's shell takes input and to see a tab get lines while another tab
 * is shown. The flow covers history with Up and Down, switching tabs by clicks on the tab bar, a
 * new command after an unknown one, exit ending the shell, and a last line without a line end. A
 * second test starts cmdGUI in a child JVM with --cmd and expects exit code 0.
 */
package de.valdafen.izc.tools.UiToolz;

import de.valdafen.izc.ChildJvm;
import de.valdafen.izc.Swing;
import de.valdafen.izc.tools.UIToolz.rsrc.UIFile;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CmdGuiTest {

    @TempDir
    Path dir;

    @AfterEach
    void closeWindows() {
        Swing.closeAll();
    }

    private static boolean shows(cmdGUI g, String text) {
        // A text counts as shown only when some label's whole text equals it.
        return Swing.all(g.getContentPane(), JLabel.class).stream().anyMatch(l -> text.equals(l.getText()));
    }

    private static void key(cmdGUI g, JTextField input, String text, int keyCode) {
        Swing.onEdt(() -> {
            // null leaves the field as it is, so a key like Down can be sent without touching
            // recalled text.
            if (text != null) {
                input.setText(text);
            }
            // Calls the key handler directly instead of going through the event queue; modifiers 0
            // and CHAR_UNDEFINED make it a bare key press.
            g.keyPressAtIpLine(new KeyEvent(input, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
        });
    }

    private static void clickTab(ExtendedJPanel tabBar, int tab) {
        // Clicks 10 pixels right of the tab's left edge, taken from the static cmdGUI.tabs layout,
        // and 10 pixels down inside the bar.
        Swing.onEdt(() -> tabBar.dispatchEvent(new MouseEvent(tabBar, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                cmdGUI.tabs[tab].x + 10, 10, 1, false)));
    }

    private static Object state(cmdGUI g, String name) {
        try {
            // getDeclaredField sees only fields declared on cmdGUI itself, private ones included
            // once setAccessible is called.
            Field f = cmdGUI.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(g);
        } catch (ReflectiveOperationException ex) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(ex);
        }
    }

    @Test
    void typedLinesGoToTheRunningShellAndTabsKeepTheirOwnLines() throws Exception {
        UIFileAccess ui = new UIFileAccess(UIFile.class);
        cmdGUI g = Swing.edt(() -> {
            cmdGUI c = new cmdGUI(ui);
            c.setStandalone(false);
            c.setVisible(true);
            return c;
        });
        Thread shell = new Thread(() -> g.runCmd("sh", 0));
        shell.start();
        // One slot per tab; the waits below read these same array objects again and again.
        boolean[] inCmd = (boolean[]) state(g, "isInCmd");
        int[] lines = (int[]) state(g, "currLin");
        Swing.waitFor("the shell to take input", () -> inCmd[0], 5000);
        JTextField input = Swing.find(g, JTextField.class);
        // only a shell works out the sum, the command run on its own would print it as it is
        key(g, input, "echo $((40+2))", KeyEvent.VK_ENTER);
        Swing.waitFor("the shell's answer", () -> shows(g, "42"), 10000);
        // Up on an empty field brings back the line entered last.
        key(g, input, "", KeyEvent.VK_UP);
        assertEquals("echo $((40+2))", Swing.edt(input::getText));
        // Down leaves the history again before the next command is typed.
        key(g, input, null, KeyEvent.VK_DOWN);
        // more lines than the window shows
        key(g, input, "seq 1 40", KeyEvent.VK_ENTER);
        key(g, input, "", KeyEvent.VK_UP);
        assertEquals("seq 1 40", Swing.edt(input::getText), "the first Up after Enter brings back the command just entered");
        Swing.waitFor("the last of the numbers", () -> shows(g, "40"), 10000);

        Rectangle bar = new Rectangle(ui.tabBarPos[0], ui.tabBarPos[1], ui.tabBarPos[2], ui.tabBarPos[3]);
        // The tab bar is found as the ExtendedJPanel whose bounds equal tabBarPos from the UI
        // file.
        ExtendedJPanel tabBar = Swing.find(g, ExtendedJPanel.class, p -> p.getBounds().equals(bar));
        clickTab(tabBar, 1);
        assertFalse(Swing.edt(() -> shows(g, "40")), "the second tab has its own, empty lines");
        // Tab 1 has no shell yet; the unknown program is given half a second to fail before sh is
        // typed.
        key(g, input, "nosuchprog", KeyEvent.VK_ENTER);
        Thread.sleep(500);
        key(g, input, "sh", KeyEvent.VK_ENTER);
        Swing.waitFor("the second shell to take input", () -> inCmd[1], 5000);
        key(g, input, "echo ok", KeyEvent.VK_ENTER);
        Swing.waitFor("the tab to run a command after a mistyped one", () -> shows(g, "ok"), 10000);

        // The line count of tab 1 before the delayed echo, so the wait below notices it grow while
        // tab 0 is shown.
        int before = lines[1];
        key(g, input, "sleep 1; echo late", KeyEvent.VK_ENTER);
        clickTab(tabBar, 0);
        assertTrue(Swing.edt(() -> shows(g, "40")), "a clicked tab shows its own newest lines");
        Swing.waitFor("the late line of the second tab", () -> lines[1] > before, 10000);
        assertFalse(Swing.edt(() -> shows(g, "late")), "the tab shown keeps its lines while another tab prints");
        clickTab(tabBar, 1);
        assertTrue(Swing.edt(() -> shows(g, "late")));
        key(g, input, "exit", KeyEvent.VK_ENTER);
        // Back to tab 0, whose shell is the one running on the thread shell.
        clickTab(tabBar, 0);

        key(g, input, "exit", KeyEvent.VK_ENTER);
        // runCmd returns when its shell ends, which lets the thread finish.
        shell.join(10000);
        assertFalse(shell.isAlive(), "exit ends the shell");
        // Tab 2 has no shell, so printf runs on its own, and its output ends without a line break.
        clickTab(tabBar, 2);
        key(g, input, "printf eins\\nzwei", KeyEvent.VK_ENTER);
        Swing.waitFor("a last line without a line end", () -> shows(g, "eins") && shows(g, "zwei"), 10000);
    }

    @Test
    void startRunsTheCommandAndEndsWithIt() throws Exception {
        // sh -c exit ends at once, so the child JVM is expected to exit with 0 along with it.
        ChildJvm child = ChildJvm.run(dir.toFile(), Map.of(), cmdGUI.class, "--cmd", "sh -c exit");
        assertEquals(0, child.exitCode, child.output);
    }
}
