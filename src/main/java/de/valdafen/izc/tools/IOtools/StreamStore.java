/*
 * Copies the text lines of an input stream into the file at tPath. run starts a second thread for
 * the copy and returns at once, so the file may still be written after run ends.
 */
package de.valdafen.izc.tools.IOtools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamStore extends Thread {
    InputStream is;
    String type;
    String tPath;

    // nimmt is auf und speichert es in der Datei tPath
    public StreamStore(InputStream is, String type, String Path) {
	this.is = is;
	this.type = type;
	tPath = Path;
    }

    @Override
    public void run() {
	Thread t = 
		new Thread(new Runnable(){
		    @Override
		    public void run() {
			try {
			    InputStreamReader isr = new InputStreamReader(is);
			    BufferedReader br = new BufferedReader(isr);
			    String line = null;

			    // Without the append flag an existing file at tPath is replaced.
			    FileWriter f = new FileWriter(tPath);
			    BufferedWriter w = new BufferedWriter(f);

			    while ((line = br.readLine()) != null) {
				// readLine strips the line end, so it is written back
				w.write(line);
				// newLine writes the platform line separator.
				w.newLine();
			    }
			    // Closing flushes the buffered lines; if reading throws, this close is skipped.
			    w.close();
			} catch (IOException ioe) {
			    ioe.printStackTrace();
			}
		    }
		});
	t.start();
    }
}
