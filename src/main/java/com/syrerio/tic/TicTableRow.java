package com.syrerio.tic;

import java.util.Vector;

/**
 *  TicTableRow is one row of a TicTable: a list of attributes.
 *  In a buffer it is a ULONG count of attributes, then for each attribute
 *  its ULONG id followed by its value (type and value, see tic_data_type_value).
 */
public class TicTableRow
{
	/** the TicTableAttrib of this row */
	private Vector attribs = new Vector();

	public void addAttrib(TicTableAttrib attrib)
	{
		attribs.addElement(attrib);
	}

	public int getNumAttribs()
	{
		return attribs.size();
	}

	/**
	 *  Reads a row from a data buffer.
	 *  @return the offset after the row
	 */
	public int readBuffer(byte[] buf, int off)
	{
		long num = ByteBuffer.ReadULONG(buf, off);
		off += 4;
		for (long i = 0; i < num; i++)
		{
			long id = ByteBuffer.ReadULONG(buf, off);
			tic_data_type_value val = new tic_data_type_value();
			off = val.readBuffer(buf, off + 4);
			addAttrib(new TicTableAttrib(id, val));
		}
		return off;
	}

	/**
	 *  Writes this row into a data buffer.
	 *  @return the offset after the row
	 */
	public int writeBuffer(byte[] buf, int off)
	{
		off = ByteBuffer.WriteULONG(buf, attribs.size(), off);
		for (int i = 0; i < attribs.size(); i++)
		{
			TicTableAttrib attrib = (TicTableAttrib)attribs.elementAt(i);
			off = ByteBuffer.WriteULONG(buf, attrib.getId(), off);
			off = attrib.getValue().writeBuffer(buf, off);
		}
		return off;
	}

	/**
	 *  @return the length in bytes this row needs in a data buffer
	 */
	public int getLengthNeeded()
	{
		int len = 4;
		for (int i = 0; i < attribs.size(); i++)
			len += 4 + ((TicTableAttrib)attribs.elementAt(i)).getValue().getLengthNeeded();
		return len;
	}

	/**
	 *  @return the row in human readable form (for debug), one attribute a line
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer("\n  Row");
		for (int i = 0; i < attribs.size(); i++)
		{
			TicTableAttrib attrib = (TicTableAttrib)attribs.elementAt(i);
			sb.append("\n    ").append(attrib.getId()).append(" = ").append(attrib.getValue().toString());
		}
		return sb.toString();
	}
}
