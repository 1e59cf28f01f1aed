package com.syrerio.twg.log;

/**
 * Factory of the remote logs (TWGEnvironment.getRemoteLogFactoryClassName).
 */
public interface TWGRemoteLogFactory {

	/**
	 * Initialize the factory.
	 * 
	 * @param localWriter
	 *            true in the JVM that writes the log files
	 */
	public void initialize(boolean localWriter) throws TWGRemoteLogException;

	/**
	 * Create the remote log for a log.
	 */
	public TWGRemoteLog create(TWGLogImpl impl) throws TWGRemoteLogException;

	/**
	 * Return true if four zero bytes go before each serialized message.
	 */
	public boolean isPrepend4();

	/**
	 * Pass changed RAS parameters on.
	 */
	public void updateParms();
}
