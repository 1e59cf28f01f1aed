package com.syrerio.twg.log;

import com.syrerio.twg.libs.TWGEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

/**
 * TWGLog is the default RAS logger (pure Java). Each named log writes its
 * records through a TWGLogImpl: with target 0 into
 * &lt;log directory&gt;/&lt;name&gt;.log (by the writing JVM, INIT_ENGINE or
 * INIT_AGENT, or through the remote log from any other JVM), with target 1
 * to stdout in the form RasView shows them.
 */
public class TWGLog implements TWGRasLogger {

	/**
	 * 2048 * 1024 = 2097152 bytes (2 MB) per log file.
	 */
	private static final int DEFAULT_MAX_FILE_SIZE = 2048 * 1024;

	/**
	 * Static, so changing the target affects every log at once.
	 */
	private static int target = TWGRasConfigProperties.RAS_OUT_FILE;
	private static Hashtable logs = new Hashtable();
	private static SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH.mm.ss.SSS");

	private TWGLogImpl logImpl;
	private long components = TWGRas.NONE;
	private int types = TWGRas.RAS_NONE;

	/**
	 * Initialize how logs are written (see TWGLogImpl.initialize).
	 */
	public static void initialize(final int initializer) {
		TWGLogImpl.initialize(initializer);
	}

	/**
	 * Close all logs; records written before are in the files on return.
	 */
	public static void terminate() {
		// Copied to an array first because term() removes entries from logs during the loop.
		final TWGLog[] all = (TWGLog[]) logs.values().toArray(new TWGLog[0]);
		for (int i = 0; i < all.length; i++) {
			all[i].term();
		}
	}

	/**
	 * Set the target: 0 file, 1 stdout.
	 */
	public static void setTarget(final int newTarget) {
		target = newTarget;
	}

	public static int getTarget() {
		return target;
	}

	/**
	 * Return the thread id of the current thread (the Java one here).
	 */
	public static int getNativeThreadID() {
		// The long thread id is cut to an int.
		return (int) Thread.currentThread().getId();
	}

	/**
	 * Return the logger of the named log, created on first use.
	 */
	public static synchronized TWGRasLogger getRasLoggerInstance(
			final String logName) {
		// Synchronized so two threads asking for a new name do not both construct it. The
		// constructor registers itself in logs, so later calls find it.
		final TWGLog log = (TWGLog) logs.get(logName);
		return (log != null ? log : new TWGLog(logName));
	}

	/**
	 * Construct the named log.
	 */
	public TWGLog(final String logName) {
		logImpl = new TWGLogImpl(new StringBuffer().append(
				TWGEnvironment.getLogDirectory()).append(File.separator)
				.toString(), logName, DEFAULT_MAX_FILE_SIZE);
		// A direct constructor call replaces any log already registered under the name.
		logs.put(logName, this);
	}

	public TWGLogImpl getLogImpl() {
		return logImpl;
	}

	public boolean traceOn(final long component, final int type) {
		// Needs at least one matching component bit but every bit of type. With types = 0x3, type
		// 0x2 is on and type 0x6 is off.
		return ((components & component) != 0) && ((types & type) == type);
	}

	public void formatEntry(final long component, final String message) {
		write(component, TWGRas.RAS_MSG_ENTRY, message);
	}

	public void formatEntryH(final long component, final String message) {
		write(component, TWGRas.RAS_MSG_ENTRYH, message);
	}

	public void formatExit(final long component, final String message) {
		write(component, TWGRas.RAS_MSG_EXIT, message);
	}

	public void formatExitH(final long component, final String message) {
		write(component, TWGRas.RAS_MSG_EXITH, message);
	}

	public void formatEntryExit(final long component, final String message) {
		write(component, TWGRas.RAS_MSG_ENTRY_EXIT, message);
	}

	public void formatEntryExitH(final long component, final String message) {
		write(component, TWGRas.RAS_MSG_ENTRY_EXITH, message);
	}

	public void formatDebug(final long component, final String message) {
		write(component, TWGRas.RAS_MSG_DEBUG, message);
	}

	/**
	 * The stack trace follows through a TWGRasWriter.
	 */
	public void formatDebug(final long component, final String message,
			final Throwable e) {
		write(component, TWGRas.RAS_MSG_DEBUG, message);
	}

	public void formatDebugH(final long component, final String message) {
		write(component, TWGRas.RAS_MSG_DEBUGH, message);
	}

	public void formatDebugH(final long component, final String message,
			final Throwable e) {
		write(component, TWGRas.RAS_MSG_DEBUGH, message);
	}

	public void formatDump(final long component, final String message,
			final byte[] data, final int dataLength) {
		dump(component, TWGRas.RAS_MSG_DUMP_HEADER, TWGRas.RAS_MSG_DUMP_DATA,
				message, data, dataLength);
	}

	public void formatDumpH(final long component, final String message,
			final byte[] data, final int dataLength) {
		dump(component, TWGRas.RAS_MSG_DUMP_HEADERH,
				TWGRas.RAS_MSG_DUMP_DATAH, message, data, dataLength);
	}

	public void formatError(final long component, final String message) {
		write(component, TWGRas.RAS_MSG_ERROR, message);
	}

	/**
	 * The stack trace follows through a TWGRasWriter.
	 */
	public void formatError(final long component, final String message,
			final Throwable e) {
		write(component, TWGRas.RAS_MSG_ERROR, message);
	}

	public void setMaxFileSize(final int maxFileSize) {
		logImpl.setMaxFileSize(maxFileSize);
	}

	public long getComponents() {
		return components;
	}

	public int getTypes() {
		return types;
	}

	public void setComponent(final long component) {
		components |= component;
	}

	public void unsetComponent(final long component) {
		components &= ~component;
	}

	public void setType(final int type) {
		types |= type;
	}

	public void unsetType(final int type) {
		types &= ~type;
	}

	public void updateParms() {
		logImpl.updateParms();
	}

	/**
	 * Close the log and wait (at most 5 seconds) until its writer is done.
	 */
	public void term() {
		// The entry is removed before closing, so a later lookup builds a new log rather than
		// returning this closed one.
		logs.remove(logImpl.name());
		logImpl.close();
		if (logImpl.writerThread != null) {
			try {
				// Waits at most 5000 ms; an interrupt just ends the wait early.
				logImpl.writerThread.join(5000);
			} catch (final InterruptedException exception) {
			}
		}
	}

	/**
	 * Write a dump: the message as header record, then the data record.
	 */
	private void dump(final long component, final int headerType,
			final int dataType, final String message, final byte[] data,
			final int dataLength) {
		// With a null message only the data record is written, with no header.
		if (message != null) {
			write(component, headerType, message);
		}
		if (target == TWGRasConfigProperties.RAS_OUT_SYSOUT) {
			// Only the first dataLength bytes are dumped. Arrays.copyOf pads with zeros if
			// dataLength exceeds data.length and throws if it is negative.
			RasDump.dumpData(Arrays.copyOf(data, dataLength));
		} else {
			logImpl.writeData(data, dataLength, component, dataType,
					getNativeThreadID());
		}
	}

	/**
	 * Write one text record.
	 */
	private void write(final long component, final int type,
			final String message) {
		if (target == TWGRasConfigProperties.RAS_OUT_SYSOUT) {
			final StringBuffer sb = new StringBuffer();
			// SimpleDateFormat is not thread-safe, so the shared formatter is used only under its
			// own lock.
			synchronized (formatter) {
				sb.append(formatter.format(new Date()));
			}
			RasView.addLevel(sb, type);
			System.out.println(sb.append(message).toString());
		} else {
			logImpl.write(message, component, type, getNativeThreadID());
		}
	}
}
