package com.syrerio.twg.libs.string;

import com.syrerio.twg.libs.GpUtil;

/**
 * String helpers used by the string tools; they hand on to GpUtil.
 */
public class Strings {

  /**
   * Are all the characters of aMember in the character set aSet?
   *
   * @param aIgnoreCase -- true: character case is ignored when comparing
   */
  public static boolean isMemberOf(String aMember, String aSet, boolean aIgnoreCase) {
    if (aIgnoreCase)
      return GpUtil.isMemberOf(aMember.toLowerCase(), aSet.toLowerCase());
    return GpUtil.isMemberOf(aMember, aSet);
  }

  /**
   * @return -- "ClassName[aOutput]", the toString() form of aObject
   */
  public static String forToString(Object aObject, String aOutput) {
    return GpUtil.forToString(aObject, aOutput);
  }
}
