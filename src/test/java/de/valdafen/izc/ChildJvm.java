/*
 * Starts the given main class in a fresh java process that uses the running JVM's java home and
 * class path, and returns the child's exit code and its merged stdout and stderr. Output goes to a
 * temp file instead of a pipe, so the child never waits on a pipe nobody reads. The file is read
 * and deleted before the end assertion, so a child that hangs still fails the test with its output
 * shown.
 */
package de.valdafen.izc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs a main class in a JVM of its own, for programs that end the JVM.
 */
public final class ChildJvm {

    public final int exitCode;
    public final String output;

    private ChildJvm(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    public static ChildJvm run(File dir, Map<String, String> env, Class<?> main, String... args)
            throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        // A crash report from the child goes to the temp folder and not into the child's working
        // directory.
        cmd.add("-XX:ErrorFile=" + System.getProperty("java.io.tmpdir") + "/izc-hs_err_%p.log");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(main.getName());
        cmd.addAll(List.of(args));
        File log = File.createTempFile("izc-child", ".log");
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log);
        pb.environment().putAll(env);
        Process p = pb.start();
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        // After 60 seconds the child is killed, and the assertion below then fails with whatever
        // it printed.
        if (!ended) {
            p.destroyForcibly();
        }
        // The output is read as ISO-8859-1, which maps every byte to one char, so the read cannot
        // fail on bytes that are not valid text.
        String out = Files.readString(log.toPath(), StandardCharsets.ISO_8859_1);
        log.delete();
        assertTrue(ended, "child JVM did not end: " + out);
        return new ChildJvm(p.exitValue(), out);
    }
}
