/*
 * Checks the Tools helpers from the outside: text and number helpers with worked values, running
 * programs with their output caught, the modal dialogs, and ragequit. Each dialog method blocks
 * until it is answered, so the test starts it through Swing.async or runAsync, finds the open
 * JDialog by a component it holds, acts on it on the event thread, then reads the future within
 * ten seconds. Code that must end a process runs in a child JVM through ChildJvm, and
 * Swing.closeAll runs after every test.
 */
package de.valdafen.izc.tools.baseTools;

import de.valdafen.izc.ChildJvm;
import de.valdafen.izc.Swing;
import de.valdafen.izc.izformats.FIleLImiter;
import de.valdafen.izc.tools.UiToolz.TextShowing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ToolsTest {

    @TempDir
    Path dir;

    @AfterEach
    void closeWindows() {
        Swing.closeAll();
    }

    @Test
    void textAndNumberHelpers() {
        assertEquals("00042", Tools.padLeft(5, "42", '0'));
        // The expected value is the SHA-1 of "abc", written as 40 lowercase hex digits with no
        // separators.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Tools.getSHAString("abc"));
        // Letters map to lowercase character codes, so 'A' gives 97, not 65.
        assertArrayEquals(new int[]{97, 98}, Tools.lettersToInt("Ab"));
        // The ints are multiplied, not summed: 2*3*4 = 24.
        assertEquals(24, Tools.addIntsTogether(new int[]{2, 3, 4}));
        HashMap<String, String> map = new HashMap<>(Map.of("x", "2", "y", "5"));
        // With true, the map values count as numbers and are multiplied: 2*5 = 10.
        assertEquals(10, Tools.addIntsTogether(map, true));
        // With false, a value counts by its letters, and the expected result adds 1 to the codes
        // of a and b.
        assertEquals(1 + 97 + 98, Tools.addIntsTogether(new HashMap<>(Map.of("x", "ab")), false));
        // Letters add by alphabet position: a(1)+c(3)=4 gives d, and b(2)+d(4)=6 gives f.
        assertEquals("df", Tools.stringAdd("ab", "cd"), "a+c is d, b+d is f");
        // Positions are one-based: 1 gives a and 26 gives z.
        assertEquals("abz", Tools.backString(new int[]{1, 2, 26}));
        assertEquals("df", Tools.stringFold("abcd", 2), "the halves ab and cd are added");
        // true keeps the first n elements and false keeps the last n.
        assertArrayEquals(new Object[]{"A", "B"}, Tools.truncateArray(new Object[]{"A", "B", "C", "D"}, 2, true));
        assertArrayEquals(new Object[]{"C", "D"}, Tools.truncateArray(new Object[]{"A", "B", "C", "D"}, 2, false));
        // A target length equal to the array length is rejected.
        assertThrows(IllegalArgumentException.class, () -> Tools.truncateArray(new Object[]{"A"}, 1, true));
        // The width is the digit count of the maximum: 999 has 3 digits and 1000 has 4.
        assertEquals("%3d", Tools.getFormatStrforThisAsMax(999));
        assertEquals("%4d", Tools.getFormatStrforThisAsMax(1000));
        // Variable names match ignoring case, so %temp% resolves to TEMP.
        assertEquals(System.getenv("TEMP") + "\\x", Tools.processEnvVarsinLine("%temp%\\x"));
        // A lone % with no closing % is left as it is.
        assertEquals("100%", Tools.processEnvVarsinLine("100%"));
        assertEquals("%IZC_UNSET%\\x", Tools.processEnvVarsinLine("%IZC_UNSET%\\x"), "an undefined variable stays as written");
        assertEquals("Copy:" + System.getenv("TEMP") + "\\a.txt>" + System.getenv("TEMP") + "\\b.txt", Tools.processEnvVarsinLine("Copy:%TEMP%\\a.txt>%temp%\\b.txt"));
        assertEquals("C:\\x\\a.txt", Tools.replaceHashmarkedVars("#basedir#\\a.txt", "basedir", "C:\\x"));
        // The $ and the backslashes of the value are copied literally, and so is the leading
        // \\srv.
        assertEquals("\\\\srv\\C:\\$x\\a.txt", Tools.replaceHashmarkedVars("\\\\srv\\#basedir#\\a.txt", "basedir", "C:\\$x"), "value and line are plain text");
        // Going from C:\a\b to C:\a\x\f climbs one level; replace adapts the expected separators
        // to the platform.
        assertEquals(".\\..\\x\\f".replace("\\", File.separator), Tools.getRelativePath("C:\\a\\x\\f", "C:\\a\\b"));
        // The parentheses in the base match literally, and the trailing backslash on the base
        // still gives .\a.txt.
        assertEquals(".\\a.txt".replace("\\", File.separator), Tools.getRelativePath("C:\\Program Files (x86)\\App\\a.txt", "C:\\Program Files (x86)\\App\\"), "the base is plain text");
        String file = dir.resolve("objects.ser").toString();
        assertTrue(Tools.saveSerializedObject(new Object[]{"eins", 2}, file));
        assertFalse(Tools.saveSerializedObject(new Object[]{"eins"}, dir.resolve("missing/objects.ser").toString()), "a failed save says so");
        // Reading the file back yields elements equal to the ones saved.
        assertArrayEquals(new Object[]{"eins", 2}, Tools.loadSerializedObject(file));
    }

    @Test
    void commandsRunWithTheirOutputCaught() throws Exception {
        JTextArea legacy = new JTextArea();
        // The output reaches the text area later, so the test polls for up to 5000 ms instead of
        // reading it at once.
        Tools.runSingleCmd(true, true, false, true, legacy, "echo", "aus runSingleCmd");
        // execCrashed is static and each run overwrites it, so each check must follow its own run
        // directly.
        assertFalse(Tools.execCrashed);
        Swing.waitFor("the legacy output", () -> legacy.getText().contains("aus runSingleCmd"), 5000);
        Tools.runSingleCmd(true, true, false, true, null, "sh", "-c", "exit 3");
        assertTrue(Tools.execCrashed, "a non-zero exit marks the run as crashed");
        Tools.runSingleCmd(true, true, false, true, null, "nosuchprog");
        assertTrue(Tools.execCrashed, "a program that cannot start marks the run as crashed");
        // 200000 lines overflow the pipe buffer; if the output were not drained, seq would block
        // on write and never exit, and the preemptive timeout turns that hang into a failure.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> Tools.runSingleCmd(true, true, false, true, null, "seq", "1", "200000"),
                "an output nobody shows is still read, so the command can end");
        // stderr is flooded before the one stdout line, so both streams must be drained at once
        // for the command to reach "erste" and finish.
        assertEquals("erste", assertTimeoutPreemptively(Duration.ofSeconds(30), () -> Tools.runSingleCmd(false, true, true, true, null,
                "sh", "-c", "seq 1 200000 >&2; echo erste; seq 1 200000")), "the first line is returned and the rest still read");
        JTextArea much = new JTextArea();
        Tools.runSingleCmd(true, true, false, true, much, "seq", "1", "20000");
        // Ending with "\n20000\n" shows that the last line arrived whole, with its line end.
        Swing.waitFor("every line of an output larger than a pipe", () -> much.getText().endsWith("\n20000\n"), 5000);

        JTextArea field = new JTextArea();
        // Java passes a literal backslash-n, which printf turns into newlines.
        Tools.runCmdWithOutToTextField(field, "printf", "eins\\nzwei\\n");
        assertEquals("eins\nzwei\n", field.getText());
        // Output is appended to the text already in the field.
        Tools.runCmdWithOutToTextField(field, "printf", "drei\\nvier");
        assertEquals("eins\nzwei\ndrei\nvier\n", field.getText(), "a last line without a line end is shown too");
        ByteArrayOutputStream passed = new ByteArrayOutputStream();
        // Autoflush makes the captured text visible in passed without an explicit flush.
        Tools.runCmdWithPassthru(new PrintStream(passed, true), "echo", "durch");
        assertEquals("durch" + System.lineSeparator(), passed.toString());
        // The check needs a separate process, because only a process's own end shows whether its
        // threads let it exit.
        ChildJvm mistyped = ChildJvm.run(dir.toFile(), Map.of(), MistypedProgram.class);
        assertTrue(mistyped.output.contains("returned"), "the threads end and the program exits: " + mistyped.output);
    }

    public static class MistypedProgram {
        public static void main(String[] args) {
            Tools.runCmdWithPassthru(System.out, "nosuchprog");
            System.out.println("returned");
        }
    }

    /**
     * Finds an open dialog that holds at least one component of the given type.
     */
    private static JDialog dialogWith(Class<? extends java.awt.Component> type) {
        return Swing.window(JDialog.class, d -> !Swing.all(d, type).isEmpty());
    }

    private static JDialog dialogWithButton(String text) {
        return Swing.window(JDialog.class, d -> Swing.all(d, JButton.class).stream().anyMatch(b -> b.getText().equals(text)));
    }

    @Test
    void dialogsAnswerWhatIsChosen() throws Exception {
        // Clicking Fortfahren makes dlg return true.
        CompletableFuture<Boolean> yes = Swing.async(() -> Tools.dlg(true, "Weiter?", "Zeile zwei"));
        Swing.click(dialogWithButton("Fortfahren"), "Fortfahren");
        assertTrue(yes.get(10, TimeUnit.SECONDS));

        CompletableFuture<String> chosen = Swing.async(() -> Tools.listSelectorPopup(new String[]{"rot", "blau"}, "Farbe?"));
        JDialog list = dialogWith(JList.class);
        // Index 1 is "blau"; the selection is changed on the event thread.
        Swing.onEdt(() -> Swing.all(list.getContentPane(), JList.class).get(0).setSelectedIndex(1));
        Swing.click(list, "Fertig");
        assertEquals("blau", chosen.get(10, TimeUnit.SECONDS));

        CompletableFuture<Integer> number = Swing.async(() -> Tools.numberInputWIndow(2, new int[]{5}));
        JDialog pad = dialogWithButton("ABBR");
        // The int array lists digits whose buttons are disabled, as the check on 5 shows.
        assertFalse(Swing.find(pad, JButton.class, b -> b.getText().equals("5")).isEnabled());
        // The third digit, 7, is ignored once two digits are taken, leaving 42.
        for (String key : new String[]{"4", "2", "7", "OK"}) {
            Swing.click(pad, key);
        }
        assertEquals(42, number.get(10, TimeUnit.SECONDS), "only two digits are taken");
        CompletableFuture<Integer> cancelled = Swing.async(() -> Tools.numberInputWIndow(2, new int[0]));
        Swing.click(dialogWithButton("ABBR"), "ABBR");
        assertEquals(-1, cancelled.get(10, TimeUnit.SECONDS), "abort gives -1");

        CompletableFuture<String> typed = Swing.async(() -> Tools.getInputString("Name?"));
        JDialog input = dialogWith(JOptionPane.class);
        Swing.onEdt(() -> Swing.all(input, JTextField.class).get(0).setText("Anna"));
        // The first button of the JOptionPane confirms, as the returned name shows.
        Swing.onEdt(() -> Swing.all(input, JButton.class).get(0).doClick());
        assertEquals("Anna", typed.get(10, TimeUnit.SECONDS));

        File text = Files.writeString(dir.resolve("a.txt"), "x").toFile();
        CompletableFuture<String> picked = Swing.async(() -> Tools.FileChooseDlg(new JFrame(), true, false, new String[]{"txt"}));
        JFileChooser chooser = Swing.find(dialogWith(JFileChooser.class), JFileChooser.class);
        Swing.onEdt(() -> {
            assertTrue(chooser.getFileFilter() instanceof FIleLImiter);
            assertTrue(chooser.getFileFilter().accept(text));
            assertFalse(chooser.getFileFilter().accept(new File("a.png")));
            chooser.setSelectedFile(text);
            chooser.approveSelection();
        });
        // The chosen file comes back as its canonical path.
        assertEquals(text.getCanonicalPath(), picked.get(10, TimeUnit.SECONDS));

        // SingleLineMsg blocks until Okay is clicked; get confirms that it then returned.
        CompletableFuture<Void> message = CompletableFuture.runAsync(() -> Messagers.SingleLineMsg("Fertig!", "Okay"));
        Swing.click(dialogWithButton("Okay"), "Okay");
        message.get(10, TimeUnit.SECONDS);

        TextShowing shown = Swing.edt(() -> new TextShowing(null, false));
        Swing.onEdt(() -> shown.setText("Lizenztext"));
        assertEquals("Lizenztext", Swing.find(shown, JTextArea.class).getText());
    }

    /**
     * Runs in a child JVM so that ragequit cannot end the test JVM.
     */
    public static class RageQuit {
        public static void main(String[] args) {
            Tools.ragequit();
            System.out.println("still running");
        }
    }

    @Test
    void ragequitEndsTheJvm() throws Exception {
        ChildJvm child = ChildJvm.run(dir.toFile(), Map.of(), RageQuit.class);
        assertNotEquals(0, child.exitCode);
        // The missing line shows that ragequit does not return to its caller.
        assertFalse(child.output.contains("still running"), child.output);
    }
}
