package com.syrerio.tic;

/**
 *  TicTableAttrib is one value (column) of a TicTableRow and its attribute id.
 */
public class TicTableAttrib
{
	/** the attribute id within the group */
	private long id;
	/** the value */
	private tic_data_type_value value;

	/**
	 *  @param id the attribute id
	 *  @param value the value
	 */
	public TicTableAttrib(long id, tic_data_type_value value)
	{
		this.id = id;
		this.value = value;
	}

	public long getId()
	{
		return id;
	}

	public tic_data_type_value getValue()
	{
		return value;
	}
}
