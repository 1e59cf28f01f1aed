package com.syrerio.twg.libs;

/**
 * A reference-counted holder of a value.  The count is raised by addRef()
 * and lowered by delRef(); a holder whose count is zero is empty.
 */
public class RcObject
{
	private Object value;
	private int count;

	/**
	 * Constructor for RcObject.  The count starts at zero.
	 * @param value the value held
	 */
	public RcObject(Object value)
	{
		this.value = value;
		this.count = 0;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public int getCount()
	{
		return count;
	}

	/**
	 * @return true if no reference is held
	 */
	public boolean isEmpty()
	{
		return count == 0;
	}

	/**
	 * Adds a reference.
	 * @exception ProgramLimitException if the count cannot go higher
	 */
	public void addRef() throws ProgramLimitException
	{
		if (count == Integer.MAX_VALUE)
			throw new ProgramLimitException("reference count limit reached");
		count++;
	}

	/**
	 * Drops a reference.
	 * @return true if that was the last reference
	 * @exception ProgramErrorException if no reference was held
	 */
	public boolean delRef() throws ProgramErrorException
	{
		if (count == 0)
			throw new ProgramErrorException("no reference to drop");
		return --count == 0;
	}

	public String toString()
	{
		return GpUtil.forToString(this, "value=" + value + " count=" + count);
	}
}
