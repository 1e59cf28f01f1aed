/*
 * Subtype of ServiceNodeException with no added state, so callers can catch it separately; its
 * constructors pass message and cause straight to the parent.
 */
package com.syrerio.twg.libs;

public class ServiceNodeModeException extends ServiceNodeException {
  public ServiceNodeModeException() {
    super();
  }

  public ServiceNodeModeException(String message) {
    super(message);
  }

  public ServiceNodeModeException(String message, Throwable cause) {
    super(message, cause);
  }

  public ServiceNodeModeException(Throwable cause) {
    super(cause);
  }
}
