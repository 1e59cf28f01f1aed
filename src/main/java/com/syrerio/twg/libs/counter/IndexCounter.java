package com.syrerio.twg.libs.counter;

import com.syrerio.twg.libs.ProgramErrorException;
import com.syrerio.twg.libs.adapter.CloneAdapter;

////////////////////////////////////////////////////////////////////////////////
//
// IndexCounter - Class
//
// A counter over the index range low..high that wraps around, and that keeps
// track of the range of positions in use, as for a ring buffer: the value is
// the position the next element goes to, the count the number of positions
// in use ending just before the value.
//
////////////////////////////////////////////////////////////////////////////////

public class IndexCounter extends CloneAdapter
{
    // Lowest index of the range
    private int iLow;
    // Number of indexes in the range
    private int iSize;
    // Current position (where the next element goes)
    private int iValue;
    // Number of positions in use
    private int iCount;
    /** Construct a counter over aLow..aHigh, starting at aLow, empty.
     * @exception ProgramErrorException if aLow > aHigh
     */
    public IndexCounter(int aLow, int aHigh) throws ProgramErrorException
    {
        if (aLow > aHigh) {
            throw new ProgramErrorException("IndexCounter range " + aLow + ".." + aHigh);
        }
        iLow = aLow;
        iSize = aHigh - aLow + 1;
        iValue = aLow;
        iCount = 0;
    }
    /** @return the current position */
    public long getValue( )
    {
        return iValue;
    }
    /** Set the current position (a position inside the range). */
    public void setValue(long aValue)
    {
        iValue = (int) aValue;
    }
    /** Translate the offset of an element (0 = oldest) to its position.
     * @return position of the element
     */
    public int xlate(int aOffset)
    {
        int aOff = (iValue - iLow - iCount + aOffset) % iSize;
        if (aOff < 0) {
            aOff += iSize;
        }
        return iLow + aOff;
    }
    /** Advance the position; one more position is in use unless all
     * were (then the oldest is dropped).
     */
    public void increment( )
    {
        iValue = (iValue - iLow + 1) % iSize + iLow;
        if (iCount < iSize) {
            iCount++;
        }
    }
    /** @return position of the oldest element (-1 when empty) */
    public int xlateStart( )
    {
        return isEmpty( ) ? -1 : xlate(0);
    }
    /** @return position of the newest element (-1 when empty) */
    public int xlateEnd( )
    {
        return isEmpty( ) ? -1 : xlate(iCount - 1);
    }
    /** Undo the last increment: drop the newest element (no-op when empty). */
    public void recover( )
    {
        if (!isEmpty( )) {
            iValue = (iValue - iLow + iSize - 1) % iSize + iLow;
            iCount--;
        }
    }
    /** Drop the oldest element (no-op when empty). */
    public void cover( )
    {
        if (!isEmpty( )) {
            iCount--;
        }
    }
    /** @return number of positions in use */
    public long getCount( )
    {
        return iCount;
    }
    /** @return true if no position is in use */
    public boolean isEmpty( )
    {
        return iCount == 0;
    }
}
