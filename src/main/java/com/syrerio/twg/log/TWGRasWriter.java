package com.syrerio.twg.log;

import java.io.Writer;

/**
 * A Writer that writes each line as one RAS record of the given component
 * and type through a TWGRasLogger: RAS_MSG_DEBUG(H) lines as debug records,
 * any other type (TWGRas.error passes RAS_MSG_NONE) as error records.
 */
public class TWGRasWriter extends Writer {

	private long component;
	private int type;
	private TWGRasLogger log;
	private StringBuffer line = new StringBuffer();

	public TWGRasWriter(final long component, final int type,
			final TWGRasLogger log) {
		this.component = component;
		this.type = type;
		this.log = log;
	}

	public void write(final char[] cbuf, final int off, final int len) {
		for (int i = off; i < off + len; i++) {
			if (cbuf[i] == '\n') {
				writeLine();
			} else if (cbuf[i] != '\r') {
				line.append(cbuf[i]);
			}
		}
	}

	public void flush() {
		if (line.length() > 0) {
			writeLine();
		}
	}

	public void close() {
		flush();
	}

	private void writeLine() {
		final String text = line.toString();
		line.setLength(0);

		if (type == TWGRas.RAS_MSG_DEBUG) {
			log.formatDebug(component, text);
		} else if (type == TWGRas.RAS_MSG_DEBUGH) {
			log.formatDebugH(component, text);
		} else {
			log.formatError(component, text);
		}
	}
}
