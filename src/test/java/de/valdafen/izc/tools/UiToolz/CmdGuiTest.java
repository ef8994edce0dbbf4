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
        return Swing.all(g.getContentPane(), JLabel.class).stream().anyMatch(l -> text.equals(l.getText()));
    }

    private static void key(cmdGUI g, JTextField input, String text, int keyCode) {
        Swing.onEdt(() -> {
            if (text != null) {
                input.setText(text);
            }
            g.keyPressAtIpLine(new KeyEvent(input, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
        });
    }

    private static void clickTab(ExtendedJPanel tabBar, int tab) {
        Swing.onEdt(() -> tabBar.dispatchEvent(new MouseEvent(tabBar, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                cmdGUI.tabs[tab].x + 10, 10, 1, false)));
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
        Field inCmd = cmdGUI.class.getDeclaredField("isInCmd");
        inCmd.setAccessible(true);
        Swing.waitFor("the shell to take input", () -> {
            try {
                return ((boolean[]) inCmd.get(g))[0];
            } catch (IllegalAccessException ex) {
                throw new RuntimeException(ex);
            }
        }, 5000);
        JTextField input = Swing.find(g, JTextField.class);
        // only a shell works out the sum, the command run on its own would print it as it is
        key(g, input, "echo $((40+2))", KeyEvent.VK_ENTER);
        Swing.waitFor("the shell's answer", () -> shows(g, "42"), 10000);
        key(g, input, "", KeyEvent.VK_UP);
        assertEquals("echo $((40+2))", Swing.edt(input::getText));

        Rectangle bar = new Rectangle(ui.tabBarPos[0], ui.tabBarPos[1], ui.tabBarPos[2], ui.tabBarPos[3]);
        ExtendedJPanel tabBar = Swing.find(g, ExtendedJPanel.class, p -> p.getBounds().equals(bar));
        clickTab(tabBar, 1);
        assertFalse(Swing.edt(() -> shows(g, "42")), "the second tab has its own, empty lines");
        clickTab(tabBar, 0);
        assertTrue(Swing.edt(() -> shows(g, "42")));

        key(g, input, "exit", KeyEvent.VK_ENTER);
        shell.join(10000);
        assertFalse(shell.isAlive(), "exit ends the shell");
    }

    @Test
    void startRunsTheCommandAndEndsWithIt() throws Exception {
        ChildJvm child = ChildJvm.run(dir.toFile(), Map.of(), cmdGUI.class, "--cmd", "sh -c exit");
        assertEquals(0, child.exitCode, child.output);
    }
}
