package com.syrerio.twg.libs;

import java.io.PrintStream;
import java.io.PrintWriter;

/** This exception is raised when a feature is not installed.
   */

public class ServiceNodeUninstalledOptionException extends
ServiceNodeFunctionUnsupportedException
{


    /** 
    * construct a new exception with <code>null</code> as its message.
    */
	public ServiceNodeUninstalledOptionException()
	{
	}


	/** 
	* Constructs a new exception with the specified message
	* @param message the message.
         * @see #ServiceNodeUninstalledOptionException(java.lang.String, java.lang.Throwable)
	 */
	public ServiceNodeUninstalledOptionException(String message)
	{
	    super(message);
	}
    
	/**
	 * Constructs a new exception with the message and throwable.
	 * @param message the message.
	 * @param cause the <code>Throwable</code> that is the cause.
	 */
	 public ServiceNodeUninstalledOptionException(String message, Throwable cause)
	{
	    // The cause is passed up, but every printStackTrace overload below is empty. Printing
	    // therefore shows neither this trace nor the cause's, so callers must read getMessage or
	    // getCause.
	    super(message, cause);
	}
	    
	/**
	 * Constructs a new exception with the <code>Throwable</code>.
	 * @param cause the <code>Throwable</code> that is the cause.
	 */
	public ServiceNodeUninstalledOptionException(Throwable cause)
	{
	    super(cause);
	}
	
	/** 
	 * Print a stack trace. This is a no-op.
	 */
	public void printStackTrace(){}

	/** 
	 * Print a stack trace to the <code>PrintStream</code>. 
	 * This is a no-op.
	 * @param s the specified <code>PrintStream</code>.
	 */
	public void printStackTrace (PrintStream s) {}

	/** Print a stack trace to the <code>PrintWriter</code>.
	 * This is a no-op.
	 * @param s the specified <code>PrintWriter</code>.
	 */
	public void printStackTrace (PrintWriter s) {}

}
