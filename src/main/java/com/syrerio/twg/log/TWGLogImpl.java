package com.syrerio.twg.log;

import com.syrerio.twg.libs.ObjectQueue;
import com.syrerio.twg.libs.ServiceThread;
import com.syrerio.twg.libs.TWGEnvironment;
import com.syrerio.twg.libs.TWGOpSysEvent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * @exclude
 * 
 * TWGLog untility class.
 */
public class TWGLogImpl implements Runnable {

	/**
	 * Commands share the queue with log messages; run() compares them with equals, so any Integer
	 * of value 1 clears the log.
	 */
	private static final Integer COMMAND_CLEAR_LOG = new Integer(1);

	/**
	 * Set only by initialize(). Constructors read these static fields, so initialize() has to run
	 * before any log is built.
	 */
	static TWGRemoteLogFactory remoteLogFactory = null;

	static String remoteLogClassName = TWGEnvironment
			.getRemoteLogFactoryClassName();
	static boolean localWriter = false;
	static boolean remoteLogPrepend4 = false;

	String logName = null;
	int maxFileSize = 0;
	String logPath = null;
	String defPath = null;
	String bakPath = null;

	TWGRemoteLog remoteLog = null;
	RandomAccessFile defineFile = null;
	RandomAccessFile logFile = null;
	TWGLogListener listener = null;
	long serviceTime = 0;
	long wrapTime = 0;
	ObjectQueue queue = null;
	Thread writerThread = null;
	/**
	 * Volatile because the writer thread clears it on exit while producer threads read it before
	 * enqueuing.
	 */
	volatile boolean writerActive = true;
	boolean deleted = false;

	/**
	 * Static initialize how the log is written. If initializer is -2 or 4 the
	 * log is written locally through a writer thread per log. If a remote log
	 * factory class name is configured, a remote log factory is created as
	 * well; for initializer -2 only if external VM access to the agent IPC is
	 * allowed.
	 * 
	 * @param initializer
	 *            the log initialization mode
	 */
	static void initialize(final int initializer) {

		// Only these two modes write files locally; in every other mode messages go straight to
		// the remote log, if there is one.
		if (initializer == TWGRas.INIT_AGENT || initializer == TWGRas.INIT_ENGINE) {

			localWriter = true;
		}

		// Only instantiate a Remote Log class if the name was provided.
		if (remoteLogClassName != null && // Mode -2 needs external VM access
				(initializer != TWGRas.INIT_AGENT ||
				// OK to proceed if flag says so.
				TWGEnvironment.isAgentIPCExternalVMAccessible())) {

			// If loading or instantiation fails, remoteLogFactory is never assigned and stays
			// null. If initialize() throws, the factory was already assigned, so that catch resets
			// it.
			try {

				final Class cls = Class.forName(remoteLogClassName);
				remoteLogFactory = (TWGRemoteLogFactory) cls.newInstance();

				// Always pass to remote factory whether localWriter is true or
				// false.
				remoteLogFactory.initialize(localWriter);
			} catch (final ClassNotFoundException exception) {
				exception.printStackTrace();
			} catch (final IllegalAccessException exception) {
				exception.printStackTrace();
			} catch (final InstantiationException exception) {
				exception.printStackTrace();
			} catch (final TWGRemoteLogException exception) {
				exception.printStackTrace();
				remoteLogFactory = null;
			}
			if (remoteLogFactory != null) {
				// Read only from a factory that initialized successfully; otherwise the flag stays
				// false.
				remoteLogPrepend4 = remoteLogFactory.isPrepend4();
			}
		}
	}

	/**
	 * Construct a file log.
	 * 
	 * @param logPathPrefix
	 *            Prefix and possible subdirectory of log path
	 * @param logName
	 *            Base name of log
	 * @param maxFileSize
	 *            Maximum file size in bytes
	 */
	TWGLogImpl(final String logPathPrefix, final String logName,
			final int maxFileSize) {

		this.logName = logName;
		this.maxFileSize = maxFileSize;
		// The prefix is joined with no separator, so a directory prefix must end in one. For
		// example, prefix "logs/" and name "TWGRas" give "logs/TWGRas.log", ".bak" and ".def".
		logPath = new StringBuffer().append(logPathPrefix).append(logName)
				.append(".log").toString();
		bakPath = new StringBuffer().append(logPathPrefix).append(logName)
				.append(".bak").toString();
		defPath = new StringBuffer().append(logPathPrefix).append(logName)
				.append(".def").toString();

		// Create and prepare the single writer thread and queue if using single
		// writer
		if (localWriter) {
			queue = new ObjectQueue();
			// The queue must be assigned before start(), because run() dequeues from it right
			// away.
			writerThread = new Thread(this, new StringBuffer().append(
					"TWGLogImpl <").append(logName).append(">").toString());
			writerThread.setPriority(Thread.NORM_PRIORITY + 1);
			// A daemon thread does not keep the JVM alive, so messages still queued at exit may
			// never reach the file.
			writerThread.setDaemon(true);
			writerThread.start();
		}

		try {
			// Create the remote log if a remote log factory is available.
			if (remoteLogFactory != null) {
				// The remote log is created in local-writer mode too, so both can exist side by
				// side.
				remoteLog = remoteLogFactory.create(this);
			}
		} catch (final Exception exception) {
			System.err
					.println(new StringBuffer(
							"exception creating remote log factory; exception = ")
							.append(exception).toString());
		}
	}

	/**
	 * Get the TWGRemoteLog for this TWGLog.
	 */
	public TWGRemoteLog getRemoteLog() {

		return remoteLog;
	}

	/**
	 * Entry point for log writer thread. Write (enqueued) messages to log.
	 * Since the only writer is this thread, the file size is only checked
	 * periodically and the log is wrapped when it reached the maximum size.
	 * A null entry in the queue ends the thread.
	 */
	public void run() {

		// Logs whose name starts with "TWGRas" start each run with no .log, .bak or .def file.
		if (logName.startsWith("TWGRas")) {
			// start from nothing
			deleteLog();
		}

		try {

			// start with an open log
			openLog();
			boolean done = false;
			int writes = 0;

			while (!done) {
				// Wait for next command
				final Object object = queue.dequeue();

				if (object != null) {

					// if its a log message place it in the log!!
					if (object instanceof TWGLogMsg) {
						final TWGLogMsg logMsg = (TWGLogMsg) object;
						// Check file size only every few hundred writes.

						if (writes++ > 250) {
							writes = 0;

							// The current file becomes .bak, replacing any earlier .bak, so at
							// most two generations are kept.
							if (logFile.length() >= maxFileSize) {
								closeLog();
								wrap();
								openLog();
								// wrapTime comes from the message timestamp, not from the clock.
								wrapTime = logMsg.timeStamp().getTime();
							}
						}

						logMsg.writeToFile(logFile);

						serviceTime = logMsg.timeStamp().getTime();

						// otherwise a command to change the log; only clearing
						// is known
					} else if (object instanceof Integer) {
						final Integer cmd = (Integer) object;

						// Clearing removes .log and .bak only; the .def file survives.
						if (cmd.equals(COMMAND_CLEAR_LOG)) {
							closeLog();
							clearLog();
							openLog();
						} else {
							TWGOutput.println(new StringBuffer(
									"TWGLogImpl.run: ").append(logName).append(
									"; unknown command ").append(cmd)
									.toString());
						}
					}
				} else {
					// A null entry (from close() or delete()) is the only normal way out of the
					// loop.
					done = true;
				}
			}

		} catch (final IOException exception) {
			// An I/O failure also ends the writer. From then on, write() and writeData() silently
			// drop messages.
			TWGOpSysEvent.logApplicationError(ServiceThread
					.getApplicationName(), 1,
					Thread.currentThread().getName(), exception);
		} catch (final InterruptedException exception) {
			TWGOpSysEvent.logApplicationError(ServiceThread
					.getApplicationName(), 1,
					Thread.currentThread().getName(), exception);
		}

		// cleanup for exit
		writerActive = false;
		// closeLog() tolerates a file that is already closed or was never opened.
		closeLog();

		// Files are removed only after the writer has closed them, so the deletion never races an
		// open handle.
		if (deleted) {
			deleteLog();
		}
	}

	/**
	 * Get time of last write or close.
	 */
	long getServiceTime() {
		return serviceTime;
	}

	/**
	 * Get time of last wrap.
	 */
	long getWrapTime() {
		return wrapTime;
	}

	/**
	 * Set max file size.
	 */
	void setMaxFileSize(final int newSize) {
		maxFileSize = newSize;
	}

	/**
	 * Update TWGRemoteLog properties specific to this log.
	 */
	void updateParms() {

		if (logName.startsWith("TWGRas") && remoteLogFactory != null) {

			remoteLogFactory.updateParms();
		}
	}

	/**
	 * Get name of log.
	 */
	public String name() {
		return logName;
	}

	/**
	 * Enqueue message to close log.
	 */
	void close() {
		TWGOutput.println(new StringBuffer("TWGLogImpl.close: ").append(
				logName).toString());

		if (localWriter) {
			queue.enqueue(null);
		}
	}

	/**
	 * Enqueue message to delete log.
	 */
	void delete() {
		TWGOutput.println(new StringBuffer("TWGLogImpl.delete: ").append(
				logName).toString());

		if (localWriter) {
			deleted = true;
			queue.enqueue(null);
		}
	}

	/**
	 * Enqueue message to clear all log messages. A new log is then opened.
	 */
	void clearAllMessages() {
		TWGOutput.println(new StringBuffer("TWGLogImpl.clearAllMessages: ")
				.append(logName).toString());

		if (localWriter) {
			queue.enqueue(COMMAND_CLEAR_LOG);
		}
	}

	/**
	 * Open log file. Seek to end of file so new records appended to log.
	 */
	private void openLog() throws IOException {
		// Mode "rw" creates the file if it is missing. Seeking to its length makes the following
		// writes append.
		logFile = new RandomAccessFile(logPath, "rw");

		final long length = logFile.length();

		logFile.seek(length);

		// The header goes through write(), so it is enqueued and written later by this same
		// thread, not written here. It is repeated after every wrap and clear.
		if (logName.startsWith("TWGRas")) {

			write(new StringBuffer().append("Trace log ").append(
					ServiceThread.getApplicationName()).append(
					TWGOpSysEvent.getAppVersion()).append(" os.name=\"")
					.append(System.getProperty("os.name")).append("\"")
					.toString(), TWGRas.LOG,
					TWGRas.RAS_MSG_DEBUG, 0);
		}

		TWGOutput.println(new StringBuffer("TWGLogImpl.openLog: ").append(
				logName).append(" (position = ").append(length).append(")")
				.toString());
	}

	/**
	 * Close log file.
	 */
	private void closeLog() {
		TWGOutput.println(new StringBuffer("TWGLogImpl.closeLog: ").append(
				logName).toString());

		if (logFile != null) {
			try {
				logFile.close();
			} catch (final IOException exception) {
				TWGOutput.println(new StringBuffer(
						"TWGLogImpl.closeLog: exception closing ").append(
						logName).append("; exception = ").append(exception)
						.toString());
			}

			// A close counts as service, so getServiceTime() also moves forward on close.
			serviceTime = System.currentTimeMillis();
			logFile = null;
		}
	}

	/**
	 * Delete log file.
	 */
	private void deleteLog() {
		TWGOutput.println(new StringBuffer("TWGLogImpl.deleteLog: ").append(
				logName).toString());

		File file = new File(logPath);
		file.delete();
		file = new File(bakPath);
		file.delete();
		file = new File(defPath);
		file.delete();
	}

	/**
	 * Clear log file.
	 */
	private void clearLog() {
		TWGOutput.println(new StringBuffer("TWGLogImpl.clearLog: ").append(
				logName).toString());

		File logFile = new File(logPath);

		if (logFile.exists()) {
			final File bakFile = new File(bakPath);

			if (bakFile.exists()) {
				bakFile.delete();
			}

			logFile.delete();
		}
	}

	/**
	 * Wrap log file.
	 */
	private void wrap() {
		TWGOutput
				.println(new StringBuffer("TWGLogImpl.wrap: ").append(logName)
						.toString());

		File logFile = new File(logPath);

		if (logFile.exists()) {
			final File bakFile = new File(bakPath);

			if (bakFile.exists()) {
				bakFile.delete();
			}

			logFile.renameTo(bakFile);
		}
	}

	/**
	 * Open define for reading or writing.
	 */
	synchronized boolean openDefine() {
		TWGOutput.println(new StringBuffer("TWGLogImpl.openDefine: ").append(
				logName).toString());

		// The define file is written from caller threads, not the writer thread. These methods are
		// synchronized so callers do not interleave.
		if (defineFile == null) {
			try {
				defineFile = new RandomAccessFile(defPath, "rw");

				defineFile.seek(defineFile.length());
			} catch (final IOException exception) {
				TWGOutput.println(new StringBuffer(
						"TWGLogImpl.openDefine: exception opening define for ")
						.append(logName).append("; exception = ").append(
								exception).toString());
				return false;
			}
		}

		return true;
	}

	/**
	 * Close define.
	 */
	synchronized void closeDefine() {
		TWGOutput.println(new StringBuffer("TWGLogImpl.closeDefine: ").append(
				logName).toString());

		if (defineFile != null) {
			try {
				defineFile.close();
			} catch (final IOException exception) {
				TWGOutput.println(new StringBuffer(
						"TWGLogImpl.closeDefine: exception closing define for ")
						.append(logName).append("; exception = ").append(
								exception).toString());
			}
			defineFile = null;
		}
	}

	/**
	 * Write key/value pair to define.
	 */
	synchronized void define(final String key, final String value) {
		TWGOutput.println(new StringBuffer("TWGLogImpl.define: ").append(
				logName).toString());

		// The define file is opened on first use and then kept open until closeDefine().
		if (defineFile == null) {
			if (!openDefine()) {
				return;
			}
		}

		try {
			final String line = new StringBuffer().append(key).append(" = ")
					.append(value).toString();
			// writeBytes keeps only the low eight bits of each char, so characters beyond that
			// range are altered.
			defineFile.writeBytes(line);
			defineFile.writeByte('\n');
		} catch (final IOException exception) {
			TWGOutput.println(new StringBuffer(
					"TWGLogImpl.define: exception writting to define for ")
					.append(logName).append("; exception = ")
					.append(exception).toString());
		}
	}

	/**
	 * Write a record to log. See TWGLogFile.write for more details.
	 */
	void write(final String text, final long category, final int level,
			final int correlator) {
		final long millis = System.currentTimeMillis();
		// The time is split into whole seconds and the millisecond remainder. For example, 1234567
		// ms gives time 1234 and timeMS 567.
		final int time = (int) (millis / 1000);
		final short timeMS = (short) (millis % 1000);
		// Construct the log message
		final TWGLogMsg logMsg = new TWGLogMsg(category, level, correlator,
				time, timeMS, text);

		// Pass off to the writer for writing.
		if (localWriter) {
			// Once the writer has stopped, messages are dropped rather than queued.
			if (writerActive) {
				queue.enqueue(logMsg);
			}
		} else {
			// In remote mode the message is written on the caller's thread.
			if (remoteLog != null) {
				remoteLog.write(logMsg.toByteArray(remoteLogPrepend4));
			}
		}
	}

	/*
	 * Write binary data to log. See TWGLogFile.writeData for more details.
	 */
	void writeData(final byte[] data, final int dataLength,
			final long category, final int level, final int correlator) {
		final long millis = System.currentTimeMillis();
		final int time = (int) (millis / 1000);
		final short timeMS = (short) (millis % 1000);
		// Construct the RAS message
		final TWGRasMsg rasMsg = new TWGRasMsg(category, level, correlator,
				time, timeMS, data, dataLength);
		// Pass off to the writer for writing.
		if (localWriter) {
			if (writerActive) {
				queue.enqueue(rasMsg);
			}
		} else {
			if (remoteLog != null) {
				remoteLog.write(rasMsg.toByteArray(remoteLogPrepend4));
			}
		}
	}

	/**
	 * Attach a listener.
	 */
	public void attachListener(final TWGLogListener listener,
			final long listenerHandle) {
		// The handle is ignored and only one listener is kept, so a later attach replaces the
		// earlier one.
		this.listener = listener;
	}

	/**
	 * Detach a listener.
	 */
	public void detachListener(final long listenerHandle) {
		// This clears the listener whatever handle is passed.
		listener = null;
	}

	/**
	 * For TWGLogClient: Enqueue a message to be written to the log.
	 * 
	 * @param logMsg
	 *            is a TWGLogMsg class
	 */
	public void enqueueLogMsg(final TWGLogMsg logMsg) {
		// run() treats a null entry as the stop signal, so one must never be enqueued from here.
		if (logMsg == null) {
			throw new IllegalArgumentException("log message is null");
		}

		if (localWriter && writerActive) {
			queue.enqueue(logMsg);
		}
	}
}
