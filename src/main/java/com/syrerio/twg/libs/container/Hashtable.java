package com.syrerio.twg.libs.container;

import com.syrerio.twg.libs.HashTbl;

/**
 * The hashtable of the container package: it is the libs HashTbl.
 */
public class Hashtable extends HashTbl
{
}
