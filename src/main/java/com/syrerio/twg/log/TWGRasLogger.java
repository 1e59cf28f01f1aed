package com.syrerio.twg.log;

/**
 * TWGRasLogger is what TWGRas writes its records through. The class named
 * by TWGRasConfigProperties (default TWGLog) implements it.
 */
public interface TWGRasLogger {

	/**
	 * Return true iff records of the given type are written for the
	 * component.
	 */
	public boolean traceOn(long component, int type);

	public void formatEntry(long component, String message);

	public void formatEntryH(long component, String message);

	public void formatExit(long component, String message);

	public void formatExitH(long component, String message);

	public void formatEntryExit(long component, String message);

	public void formatEntryExitH(long component, String message);

	public void formatDebug(long component, String message);

	public void formatDebug(long component, String message, Throwable e);

	public void formatDebugH(long component, String message);

	public void formatDebugH(long component, String message, Throwable e);

	public void formatDump(long component, String message, byte[] data,
			int dataLength);

	public void formatDumpH(long component, String message, byte[] data,
			int dataLength);

	public void formatError(long component, String message);

	public void formatError(long component, String message, Throwable e);

	public void setMaxFileSize(int maxFileSize);

	public long getComponents();

	public int getTypes();

	public void setComponent(long component);

	public void unsetComponent(long component);

	public void setType(int type);

	public void unsetType(int type);

	/**
	 * Pass the current settings on to whoever shares this log.
	 */
	public void updateParms();

	/**
	 * Close the log.
	 */
	public void term();
}
