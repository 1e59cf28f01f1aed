package com.syrerio.twg.libs.adapter;

/**
 * Base class for classes that can be copied: it makes clone() public and
 * takes away its checked exception.  The copy is the shallow copy of
 * Object.clone(); subclasses override clone() when they need more.
 */
public class CloneAdapter implements Cloneable {

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // cannot happen: we are Cloneable
      throw new InternalError(e);
    }
  }
}
