package com.syrerio.twg.log;

/**
 * The writing side of a log kept by another JVM (or by this one).
 */
public interface TWGRemoteLog {

	/**
	 * Write one serialized message (TWGLogMsg.toByteArray) to the log.
	 */
	public void write(byte[] data);
}
