/*
 * Cannot be created: its only constructor always throws UnsupportedOperationException.
 */
package de.valdafen.izc.tools.IOtools;

class StreamGobbler {

    public StreamGobbler() {
	throw new UnsupportedOperationException(
		"Klasse wurde deinstalliert");
    }
}
