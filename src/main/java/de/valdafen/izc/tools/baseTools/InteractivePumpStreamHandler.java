package de.valdafen.izc.tools.baseTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.exec.InputStreamPumper;
import org.apache.commons.exec.PumpStreamHandler;

/**
 * A PumpStreamHandler for input that is sent while the command runs: each piece of input is
 * flushed to the process at once, and the input pump ends when the handler stops instead of
 * waiting for its input to end. The input pump starts after the output and error pumps, so output
 * of a command that ends at once is still taken. Output and error may share one piped stream,
 * which stays open when either of them ends.
 */
public class InteractivePumpStreamHandler extends PumpStreamHandler {

    private final InputStream input;
    private InputStreamPumper inputPumper;
    private OutputStream processInput;

    public InteractivePumpStreamHandler(OutputStream out, OutputStream err, InputStream input) {
        super(out, err);
        this.input = input;
    }

    @Override
    public void setProcessInputStream(OutputStream os) {
        processInput = os;
        inputPumper = new InputStreamPumper(input, os);
    }

    @Override
    public void start() {
        super.start();
        Thread pump = new Thread(inputPumper, "Exec Input Pumper");
        pump.setDaemon(true);
        pump.start();
    }

    @Override
    protected Thread createPump(InputStream is, OutputStream os) {
        return createPump(is, os, false);
    }

    @Override
    public void stop() throws IOException {
        if (inputPumper != null) {
            inputPumper.stopProcessing();
            try {
                processInput.close();
            } catch (IOException ex) {
                // the process has ended: input it did not take is dropped
            }
        }
        super.stop();
    }
}
