package com.syrerio.twg.libs;

/**
 * An error handler TWGOpSysEvent hands its errors to instead of writing
 * them (class named by the system property twg.classname.error.handler).
 */
public interface TWGErrorHandler
{
    /**
     *  Handle an unhandled exception.
     *  @param app Application name and version.
     *  @param thrd Thread where the exception occured.
     *  @param excpt Exception (throwable).
     */
    public void handleUnhandledException(String app, Thread thrd, Throwable excpt);

    /**
     *  Log an application error.
     *  @param app Application name and version.
     *  @param errcode Error code.
     *  @param errmsg Error message.
     */
    public void logApplicationError(String app, int errcode, String errmsg);
}
