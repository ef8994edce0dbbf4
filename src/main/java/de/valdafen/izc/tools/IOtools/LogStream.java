/*
 * Acts as a PrintStream that prefixes every printed line with the current date in brackets and,
 * when a mirror stream is given, also prints the bare line there. println(Object) and println(int)
 * pass through println(String), so they are stamped and mirrored too; other print methods are
 * inherited and write without a stamp.
 */
package de.valdafen.izc.tools.IOtools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public class LogStream extends PrintStream {

    public LogStream(File file) throws FileNotFoundException {
	super(file);
    }
    
    /**
     * The initializer runs before the rest of each constructor body, so the mirror set after
     * super(...) is not reset to null.
     */
    PrintStream mirror = null;
    
    public LogStream(File f, PrintStream mirror) throws FileNotFoundException {
	super(f);
	this.mirror = mirror;
    }

    public LogStream(OutputStream out) {
	super(out);
    }
    
    public LogStream(OutputStream out, PrintStream mirror) {
	super(out);
	this.mirror = mirror;
    }

    public LogStream(String fileName) throws FileNotFoundException {
	super(fileName);
    }

    public LogStream(File file, String csn) throws FileNotFoundException,
	    UnsupportedEncodingException {
	super(file, csn);
    }

    public LogStream(OutputStream out, boolean autoFlush) {
	super(out, autoFlush);
    }
    
    public LogStream(File file, String csn, PrintStream mirror) throws FileNotFoundException,
	    UnsupportedEncodingException {
	super(file, csn);
	this.mirror = mirror;
    }

    public LogStream(OutputStream out, boolean autoFlush, PrintStream mirror) {
	super(out, autoFlush);
	this.mirror = mirror;
    }

    public LogStream(String fileName, String csn) throws FileNotFoundException,
	    UnsupportedEncodingException {
	super(fileName, csn);
    }

    public LogStream(OutputStream out, boolean autoFlush, String encoding)
	    throws UnsupportedEncodingException {
	super(out, autoFlush, encoding);
    }

    @Override
    public void println(String x) {
	// The stamp comes from Date.toString, so it uses the default time zone and format.
	super.println("[" + new Date(System.currentTimeMillis()).toString()
		+ "]" + x);
	if(mirror!=null){
	    mirror.println(x);
	}
    }

    // println(String) already forwards to the mirror
    @Override
    public void println(Object x) {
	println("" + x);
    }
    
    @Override
    public void println(int x) {
	// "" + x makes the decimal text of the int, which then gets the stamp and the mirror copy.
	println("" + x);
    }

}
