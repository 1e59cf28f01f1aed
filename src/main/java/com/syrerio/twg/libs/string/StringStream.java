package com.syrerio.twg.libs.string;

import com.syrerio.twg.libs.adapter.CloneAdapter;

/**
 * This is a string parser -- a stream that advances through a fixed, known input string.
 */

public class StringStream extends CloneAdapter {

  private String iDat = null;
  /**
   * Nothing clamps iPos. seek() and adjustPos() accept negative or past-end values, and only
   * isValid()/eos() keep reads from going out of range.
   */
  private int iPos = 0;
  
  /**
   * The input may be null. eos() and isValid() treat null as "no data", but length(), advanceTo(),
   * nextIndexOf() and substring() use iDat directly and throw NullPointerException.
   */
  public StringStream(String aDat) {
    iDat = aDat;
  }
  
  /*
   * Get accessor
   */
  public String getData() {
    return iDat;
  }

  /*
   * Get accessor
   */
  public synchronized int getPos() {
    return iPos;
  }
  
  /*
   * Set accessor
   */
  public synchronized void seek(int aPos) {
    iPos = aPos;
  }
  
  public synchronized int adjustPos(int aOffset) {
    return iPos += aOffset;
  }
  
  /*
   * Set accessor
   */
  public synchronized int reset() {
    return iPos = 0;
  }
  
  /**
   * Move the current position forward up to -- but NOT including --
   * a _single_ occurance of the indicated char.
   */
  public synchronized int advanceTo(char aChar) {
    // The position stops ON the delimiter, not after it, so a second call does not move. For
    // example, "a,b" from 0 with ',' gives 1, then 1 again. A negative iPos searches from 0.
    iPos = iDat.indexOf(aChar, iPos);
    if (iPos == -1)
      iPos = iDat.length(); // Go to end of string.
    return iPos;
  }
  
  /**
   *
   * @return -- length of input string
   */
  public int length() {
    return iDat.length();
  }
  
  /**
   * Are we at the beginning of the string?
   */
  public synchronized boolean isReset() {
    return iPos == 0;
  }
  
  /*
   * Have we reached the end of the input?
   */
  public synchronized boolean eos() {
    return (iDat == null) || (iPos >= iDat.length());
  }
  
  /*
   * Position is outside acceptable range
   */
  public boolean outOfRange() {
    return ! isValid(iPos);
  }
  
  /*
   * There are more characters available.
   */
  public boolean hasMoreElements() {
    return ! eos();
  }
  
  public synchronized int available() {
    // outOfRange() covers a null input and negative positions. For example, "abc" at position 1
    // gives 2.
    return (outOfRange() ? 0 : iDat.length() - iPos);
  }
  
  /*
   * The indicated position is within the numerical range of the string, making it valid.
   */
  public boolean isValid(int aPeekPos) {
    return ((iDat != null) && (aPeekPos >= 0) && (aPeekPos < iDat.length()));
  }
  
  /*
   *
   * @return -- character at iPos
   */
  public char peek() throws Exception {
    return peek(iPos);
  }

  /*
   * Get character at specified location
   * @return -- character at aPos
   */
  public char peek(int aPos) throws Exception {
    // A bad index becomes this class's Exception naming the position, not a
    // StringIndexOutOfBoundsException.
    if (! isValid(aPos))
      throw syntaxError(aPos);
    return (iDat.charAt(aPos));
  }

  /*
   * Return the character at the current position and advance past it.
   *
   * @return -- current character
   */
  public synchronized char read() throws Exception {
    char aResult = peek();
    // Reached only when peek() succeeded, so a failed read leaves the position unchanged.
    ++iPos;
    return aResult;
  }
  
  public char read(int newPos) throws Exception {
    // seek() and read() each take the lock separately, so another thread may move the position
    // between them.
    seek(newPos);
    return read();
  }
  
  public synchronized String readTo(char chDelimiter) throws Exception {
    if (eos())
      return null;
    try {
      // Arguments are evaluated left to right, so the start is the position before advanceTo()
      // moves it. For example, "key=val" gives "key" and leaves the position on '='. The caller
      // must skip that '=' itself, or the next readTo('=') returns "".
      return iDat.substring(iPos, advanceTo(chDelimiter));
    } catch (StringIndexOutOfBoundsException e) {
      
      /** Convert to our own type of exception. **/
      
      throw new Exception(e);
    }
  }
  
  /**
   * Return index of next occurance of given character (within input string) or -1.
   */
  public int nextIndexOf(char aChar) {
    return iDat.indexOf(aChar, iPos);
  }
  
  /*
   * Read the string starting at the specified position.
   *
   * @return -- new string object.
   */
  public String substring(int aPos) throws Exception {
    try {
      // aPos is an absolute index, not relative to the current position, and the position is not
      // changed.
      return iDat.substring(aPos);
    } catch (StringIndexOutOfBoundsException e) {
      
      /** Convert to our own type of exception. **/
      
      throw new Exception(e);
    }
  }
  
  /*
   * @param aPos -- zero-based index of starting position for the portion of 
   *                the original string that will make up the new sub-string.
   * @param aEnd -- zero-based index of ending position for the portion of 
   *                the original string that will make up the new sub-string.
   * @return -- new string object built from the specified portion of original string.
   */
  public String substring(int aPos, int aEnd) throws Exception {
    try {
      // Both indices are absolute, and the position is not changed.
      return iDat.substring(aPos, aEnd);
    } catch (StringIndexOutOfBoundsException e) {
      
      /** Convert to our own type of exception. **/
      
      throw new Exception(e);
    }
  }
  
  public boolean compareTo(String aTarget) {
    return compareTo(aTarget, false);// Leave characte rcase as-is
  }
  
  /*
   * Does the source string (&gt; current position) &quot;begin with&quot; the given target string?
   * The current position is advanced by the target's length (limited to the end of input).
   *
   * @param aTarget -- actual value to compare against
   * @param aIgnoreCase -- true: character case is ignored when comparing; false: characters are compared as-is
   * @return -- &quot;begins with&quot; result
   */
  public synchronized boolean compareTo(String aTarget, boolean aIgnoreCase) {
    if ((aTarget == null) || eos())
      return false;
    // regionMatches returns false, not an exception, when aTarget runs past the end of input.
    boolean aResult = iDat.regionMatches(aIgnoreCase, iPos, aTarget, 0, aTarget.length());
    // The position advances even on a mismatch. For example, "abc" at 1 with "bcdef" returns false
    // and leaves the position at 3. To backtrack, save getPos() and seek() back.
    iPos = Math.min(iPos + aTarget.length(), iDat.length());
    return aResult;
  }
  
  public boolean charCheck(String aSet, boolean aMemberShipRequired) {
    // A step of 0 checks the current char without consuming it.
    return charMatch(aSet, aMemberShipRequired, 0, false);
  }
  
  public boolean charCheck(String aSet, boolean aMemberShipRequired, boolean aIgnoreCase) {
    return charMatch(aSet, aMemberShipRequired, 0, aIgnoreCase);
  }
  
  /*
   * Look at the character located some number of bytes past the current position.  Check for its presence / absence in the specified character set.
   */
  public boolean charCheckAt(int aLookAheadAmount, String aSet, boolean aMemberShipRequired) {
    return charCheckAt(aLookAheadAmount, aSet, aMemberShipRequired, false);//Leave character casas is
  }
  
  /*
   * Look at the character located some number of bytes past the current position.  Check for its presence / absence in the specified character set.
   */
  public synchronized boolean charCheckAt(int aLookAheadAmount, String aSet, boolean aMemberShipRequired, boolean aIgnoreCase) {
    // The lock is held across save, move and restore, so other threads never see the look-ahead
    // position. A negative look-ahead or one past the end makes the check return false.
    int aPos = getPos();
    adjustPos(aLookAheadAmount);//Advance
    boolean aResult = charCheck(aSet, aMemberShipRequired, aIgnoreCase);
    seek(aPos);
    return aResult;
  }
  
  /*
   * Advance iPos by one character unless the end of input was reached.
   *
   * @return -- true: iPos was incremented
   *             false: end of input, iPos was not incremented
   */
  public boolean charMatch() {
    // Unlike the set-matching overloads, this advances without looking at the character.
    if (eos())
      return false;
    ++iPos;
    return true;
  }
  
  /*
   * Check to see if the current character matches with any one of the set of characters listed in aSet,
   * then advance iPos by one.
   *
   * @return -- membership result, inverted if aMemberShipRequired is false
   */
  public boolean charMatch(String aSet, boolean aMemberShipRequired) {
    return charMatch(aSet, aMemberShipRequired, 1, false);// Default case sensitivity: as-is
  }
  
  /*
   * Check to see if the current character matches with any one of the set of characters listed in aSet,
   * then advance iPos by one.
   *
   * @return -- membership result, inverted if aMemberShipRequired is false
   */
  public boolean charMatch(String aSet, boolean aMemberShipRequired, boolean aIgnoreCase) {
    return charMatch(aSet, aMemberShipRequired, 1, aIgnoreCase);
  }
  
  /*
   * Check to see if the current character matches with any one of the set of characters listed in aSet,
   * then advance iPos by aPosAdjustAmount.
   *
   * @return -- false if iPos is out of range; otherwise the membership result,
   *            inverted if aMemberShipRequired is false
   */
  private boolean charMatch(String aSet, boolean aMemberShipRequired, int aPosAdjustAmount, boolean aIgnoreCase) {
    //Use backwards logic to halt if position is outside valid range
    if (outOfRange())
      return false;
    String aItem = new StringBuffer("").append(iDat.charAt(iPos)).toString();
    boolean aMember = Strings.isMemberOf(aItem, aSet, aIgnoreCase);
    //Advance to next position, if indicated
    adjustPos(aPosAdjustAmount);
    // With aMemberShipRequired false this tests for absence. For example, set " \t" with current
    // 'x' returns true.
    return aMemberShipRequired ? aMember : ! aMember;
  }
  
  /*
   * Copy of the current object
   */
  public synchronized Object clone() {
    // The clone shares the immutable input String but keeps its own position, so moving one stream
    // does not move the other.
    StringStream aResult = new StringStream(iDat);
    aResult.seek(iPos);
    return aResult;
  }
  
  /*
   * @return -- string representation
   */
  public String toString() {
    return Strings.forToString(this, new StringBuffer().append("String=").append(iDat).append(" position=").append(iPos).toString());
  }
  
  
  
  
  /*
   * Class wrapper for exception handling
   */
  public class Exception extends java.lang.Exception {
    public Exception() {
      super();
    }

    public Exception(String aMsg) {
      super(aMsg);
    }

    public Exception(String aMsg, Throwable aCause) {
      super(aMsg, aCause);
    }

    public Exception(Throwable aCause) {
      super(aCause);
    }
  }
  
  
  /*
   * Indicate current iPos as placement of trouble
   */
  public Exception syntaxError() {
    return syntaxError(getPos());
  }
  
  
  /*
   * Indicate iPos as placement of trouble
   *
   * @param aPos -- position to report for error condition
   *
   * @return -- exception describing the error position
   */
  public Exception syntaxError(int aPos) {
    // The message embeds the whole input string and the absolute position.
    return new Exception(new StringBuffer().append("Syntax error: ").append(getData()).append(" at: ").append(aPos).toString());
  }
  
  
}
