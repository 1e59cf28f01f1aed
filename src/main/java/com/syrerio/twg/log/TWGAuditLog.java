package com.syrerio.twg.log;

/**
 * TWGAuditLog provides a mechanism for audit logging of specific Director events.
 */

public interface TWGAuditLog {
	

	
	/**
	 * audit
	 * 
	 * @param auditRecord
	 */
	public void audit(TWGAuditRecord auditRecord);
	/**
	 * audit
	 * 
	 * @param records
	 */
	public void audit(TWGAuditRecord [] records);
		
	/**
	 * audit
	 * 
	 * @param categoryID
	 * @param msgID
	 * @param resource
	 * @param keys
	 * @param values
	 */
	public void audit(int categoryID, String msgID, String resource, String[] keys, String[] values);
	
	/**
	 * audit
	 * 
	 * @param categoryID
	 * @param msgID
	 * @param resource
	 * @param keys
	 * @param values
	 * @param userID
	 * @param host
	 */
	public void audit(int categoryID, String msgID, String resource, String[] keys, String[] values, String userID, String host);

	/**
	 * Obtain the translation of <em>key</em> in the resource bundle
	 * @param key
	 */
	public String getTranslatedString(String key);

	/**
	 *  Check if the audit categories specified by <em>mask</em> are enabled
	 * @param mask
	 */
	public boolean auditingEnabled(long mask);
	
	/**
	 *  Check if the audit category specified by <em>categoryID</em> is enabled
	 * @param categoryID
	 */
	public boolean auditingEnabled(int categoryID);


}
