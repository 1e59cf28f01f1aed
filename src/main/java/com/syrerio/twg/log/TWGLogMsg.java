package com.syrerio.twg.log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UTFDataFormatException;
import java.util.Date;

/**
 * This class represents a log message: one text record of a log file.
 * <p>
 * Record layout (big endian, as DataOutput writes it): long category,
 * int level, int correlator, int seconds, short milliseconds, UTF text.
 */
public class TWGLogMsg {
	protected long category;
	protected int level;
	protected int correlator;
	protected Date timeStamp;
	protected String text;

	public TWGLogMsg() {
	}

	public TWGLogMsg(final long category, final int level,
			final int correlator, final int time, final short msec,
			final String text) {
		this.category = category;
		this.level = level;
		this.correlator = correlator;
		this.timeStamp = new Date((((long) time) * 1000) + msec);
		this.text = text;
	}

	public long category() {
		return category;
	}

	public int level() {
		return level;
	}

	public String text() {
		return text;
	}

	public Date timeStamp() {
		return timeStamp;
	}

	/**
	 * Write this message to a random access file.
	 */
	public void writeToFile(final RandomAccessFile raf) throws IOException {
		raf.write(toByteArray(false));
	}

	/**
	 * Serialize this message to a byte array.
	 * 
	 * @param prepend
	 *            whether to write four zero bytes before the message data.
	 */
	public byte[] toByteArray(final boolean prepend) {
		final long millis = timeStamp.getTime();
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream(150);
		final DataOutputStream sout = new DataOutputStream(bytes);
		final String string = (text != null ? text : "");

		try {
			if (prepend)
				sout.writeInt(0);

			sout.writeLong(category);
			sout.writeInt(level);
			sout.writeInt(correlator);
			sout.writeInt((int) (millis / 1000));
			sout.writeShort((short) (millis % 1000));
			try {
				sout.writeUTF(string);
			} catch (final UTFDataFormatException exception) {
				// too long for one record: keep what fits
				sout.writeUTF(string.substring(0, Math.min(string.length(),
						16384)));
			}
		} catch (final IOException exception) {
		}
		return bytes.toByteArray();
	}
}
