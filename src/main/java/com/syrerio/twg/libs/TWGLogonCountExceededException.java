/*
 * Declares an exception for an exceeded logon count, whose four constructors pass message and
 * cause straight to the parent.
 */
package com.syrerio.twg.libs;

/**
 * Extends TWGBadUserIDException, so any handler that catches that type also catches this one.
 */
public class TWGLogonCountExceededException extends TWGBadUserIDException {
    public TWGLogonCountExceededException() {
	super();
    }
    public TWGLogonCountExceededException(String err) {
	super(err);
    }
    public TWGLogonCountExceededException(String err, Throwable cause) {
        super(err,cause);
    }
    public TWGLogonCountExceededException(Throwable cause) {
        super(cause);
    }
}
