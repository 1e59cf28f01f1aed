package com.syrerio.tic;

/**
 *  UnknownDataTypeValue stands for a value of a TIC table that is not known
 *  (or of a type this code cannot read); tic_type is its type code with
 *  tic_data_type_value.TIC_UNKNOWN_VALUE set.
 */
public class UnknownDataTypeValue
{
	public int tic_type;

	public UnknownDataTypeValue(int tic_type)
	{
		this.tic_type = tic_type;
	}

	public String toString()
	{
		return "Unknown(0x" + Integer.toHexString(tic_type) + ")";
	}
}
