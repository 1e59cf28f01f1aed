/*
 * Turns every block name the VPDParser returns into one row of the on-board devices table. Each
 * row gets a running index starting at 1 in the parser's iteration order, the block's "TM" value
 * as its type when present, the fixed status "Enabled" and the block name as its description. When
 * there are no blocks, the table has no rows.
 */
package com.syrerio.tic;

import java.util.Iterator;

public class OnBoardDeviceGroup extends TicGroup {
	
	VPDParser vpdparser = new VPDParser();
	
	public OnBoardDeviceGroup()
	{
		super(TicTable.TIC_GROUP_ON_BOARD_DEVICES,1);
	}
	public final static long TIC_ATTRIB_ONBOARD_DEVICE_INDEX = 1;
	public final static long TIC_ATTRIB_ONBOARD_DEVICE_TYPE = 2;
	public final static long TIC_ATTRIB_ONBOARD_DEVICE_STATUS = 3;
	public final static long TIC_ATTRIB_ONBOARD_DEVICE_DESCRIPTION = 4;
	
	public TicTable getTable()
	{
		TicTable table = new TicTable(getId(), getVersion());
		TicTableRow row = null;
		tic_data_type_value val = null;
		
		Iterator vpdblockiter = vpdparser.getNames();
		String blockname = null;
		// The index only counts rows, so it follows whatever order getNames returns the block
		// names in.
		int i = 1;
		while (vpdblockiter.hasNext())
		{
			blockname = (String) vpdblockiter.next();
			
			row = new TicTableRow();
			val = new tic_data_type_value(i);
			TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_ONBOARD_DEVICE_INDEX, val );
			row.addAttrib(attrib);
			String Type = vpdparser.getValueString(blockname,"TM");
			if (Type != null)
			{
				val = new tic_data_type_value(Type);
				attrib = new TicTableAttrib( TIC_ATTRIB_ONBOARD_DEVICE_TYPE, val );
				row.addAttrib(attrib);
			}
			String Status = new String("Enabled");
			if (Status != null)
			{
				val = new tic_data_type_value(Status);
				attrib = new TicTableAttrib( TIC_ATTRIB_ONBOARD_DEVICE_STATUS, val );
				row.addAttrib(attrib);
			}
			val = new tic_data_type_value(blockname);
			attrib = new TicTableAttrib( TIC_ATTRIB_ONBOARD_DEVICE_DESCRIPTION, val );
			row.addAttrib(attrib);
			
			i++;
			table.addRow(row);
		}
		
		return table;
	}

}
