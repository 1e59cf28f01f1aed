/*
 * Builds a one-row inventory table for the baseboard group from VPD data. getTable reads several
 * keywords from the "System Planar" block through the VPDParser and adds each value it finds as an
 * attribute, so a keyword that yields null simply leaves its attribute out of the row.
 */
package com.syrerio.tic;

public class BaseBoardGroup extends TicGroup {

	VPDParser vpdparser = new VPDParser();
	
	public BaseBoardGroup()
	{
		// Passes the baseboard group id and table version 1 to TicGroup; getTable reads both back
		// through getId and getVersion when it creates the table.
		super(TicTable.TIC_GROUP_BASEBOARD,1);
	}

	/**
	 * Attribute ids used as the keys of the row's attributes; getTable fills ids 1 through 7 only.
	 */
	public final static long TIC_ATTRIB_BASEBOARD_MANUFACTURER = 1;
	public final static long TIC_ATTRIB_BASEBOARD_PRODUCT = 2;
	public final static long TIC_ATTRIB_BASEBOARD_VERSION = 3;
	public final static long TIC_ATTRIB_BASEBOARD_SERIAL_NUMBER = 4;
	public final static long TIC_ATTRIB_BASEBOARD_BOARD_TYPE = 5;
	public final static long TIC_ATTRIB_BASEBOARD_BASEBOARD_INDEX = 6;
	public final static long TIC_ATTRIB_BASEBOARD_ASSETTAG =7;
	public final static long TIC_ATTRIB_BASEBOARD_HOT_SWAPPABLE = 8;
	public final static long TIC_ATTRIB_BASEBOARD_REPLACEABLE = 9;
	public final static long TIC_ATTRIB_BASEBOARD_REMOVEABLE = 0xA;
	public final static long TIC_ATTRIB_BASEBOARD_DAUGHTERBOARD_REQUIRED = 0xB;
	public final static long TIC_ATTRIB_BASEBOARD_HOSTING_BOARD = 0xC;

	
	public TicTable getTable()
	{
		TicTable table = new TicTable(getId(), getVersion());
		TicTableRow row = null;
		tic_data_type_value val = null;

		row = new TicTableRow();
		
		// When a lookup yields null, the check skips that attribute rather than adding an empty
		// one; the same pattern repeats for each keyword below.
		String Manufacturer = vpdparser.getValueString("System Planar","MN");
		if (Manufacturer!=null){
			val = new tic_data_type_value(Manufacturer);
			TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_BASEBOARD_MANUFACTURER, val );
			row.addAttrib(attrib);
		}
		
		String Product = vpdparser.getValueString("System Planar","PN");
		if (Product!=null){
			val = new tic_data_type_value(Product);
			TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_BASEBOARD_PRODUCT, val );
			row.addAttrib(attrib);
		}
		
		String Version = vpdparser.getValueString("System Planar","EC");
		if (Version!=null){
			val = new tic_data_type_value(Version);
			TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_BASEBOARD_VERSION, val );
			row.addAttrib(attrib);
		}
		
		String Serial = vpdparser.getValueString("System Planar","SN");
		if (Serial!=null){
			val = new tic_data_type_value(Serial);
			TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_BASEBOARD_SERIAL_NUMBER, val );
			row.addAttrib(attrib);
		}
		
		String btype = vpdparser.getValueString("System Planar","VK");
		if (btype!=null){
			val = new tic_data_type_value(btype);
			TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_BASEBOARD_BOARD_TYPE, val );
			row.addAttrib(attrib);
		}
		
		// The index is fixed at 1 and added unconditionally, since the row describes a single
		// baseboard.
		val = new tic_data_type_value(1);
		TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_BASEBOARD_BASEBOARD_INDEX, val );
		row.addAttrib(attrib);		
		
		String assettag = vpdparser.getValueString("System Planar","FN");
		if (assettag!=null){
			val = new tic_data_type_value(assettag);
			attrib = new TicTableAttrib( TIC_ATTRIB_BASEBOARD_ASSETTAG, val );
			row.addAttrib(attrib);
		}
		
		// The index attribute is always added above, so the row always has at least one attribute
		// here and the table ends with exactly one row.
		if (row.getNumAttribs() > 0 )
			table.addRow(row);
		
		return table;
	}

}
