package com.syrerio.twg.log;

/**
 * This class implements the TWGAuditLog interface and provides a null
 * implementation; that is, auditing is not performed.
 * 
 * @see TWGAuditLog
 */
public class TWGNullAuditLog implements TWGAuditLog {

	/**
	 * @see TWGAuditLog#audit(int, String, String, String[], String[])
	 */
	public void audit(final int action, final String user,
			final String requestingSystem, final String[] requestedSystems,
			final String[] parms) {
	}

	/**
	 * @see TWGAuditLog#audit(int, String, String, String[], String[], String,
	 *      String)
	 */
	public void audit(final int action, final String user,
			final String requestingSystem, final String[] requestedSystems,
			final String[] parms, final String directorApp,
			final String operation) {
	}

	/**
	 * Returns false. This class performs no auditing.
	 */
	public boolean auditingEnabled(final int action) {
		return false;
	}

	/**
	 * Returns false. This class performs no auditing.
	 */
	public boolean auditingEnabled(final long actionCategory) {
		return false;
	}

	/**
	 * @see TWGAuditLog#audit(TWGAuditRecord)
	 */
	public void audit(final TWGAuditRecord record) {
	}

	/**
	 * Returns an empty string.
	 */
	public String getTranslatedString(final String key) {
		return "";
	}

	/**
	 * @see TWGAuditLog#audit(TWGAuditRecord[])
	 */
	public void audit(final TWGAuditRecord[] records) {
	}
}
