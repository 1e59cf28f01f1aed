package com.syrerio.twg.libs;

/**
 * Objects which can describe themselves in a thread's debug stack.
 */
public interface ServicePrint
{
	/**
	 * Add lines describing this object to a list of debug strings.
	 * @param msglist The list the lines (Strings) are added to
	 * @param cur_thrd The thread whose debug stack is being dumped
	 */
	public void addToDebugStrings(Vect msglist, Thread cur_thrd) throws Exception;
}
