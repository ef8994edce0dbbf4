package de.valdafen.izc.iZpl.API.shared;

/**
 * Thrown by PLFileIO.readSingleList once the whole file has been read, if any line had a syntax
 * error. The individual errors are only logged.
 */
public class InvalidPlayListFileException extends Exception {

    /**
     * Creates a new instance of <code>InvalidPlayListFileException</code>
     * without detail message.
     */
    public InvalidPlayListFileException() {
    }

    /**
     * Constructs an instance of <code>InvalidPlayListFileException</code> with
     * the specified detail message.
     *
     * @param msg the detail message.
     */
    public InvalidPlayListFileException(String msg) {
        super(msg);
    }
    public InvalidPlayListFileException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidPlayListFileException(Throwable cause) {
        super(cause);
    }
}
