/*
 * Builds a one-row system location table from the location entries of TWGUser.properties in the
 * data directory, with one attribute for each entry of LOCATION_FIELDS.
 */
package com.syrerio.tic;

import com.syrerio.twg.libs.TWGEnvironment;
import com.syrerio.twg.log.TWGRas;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class SystemLocationGroup extends TicGroup {

	public static final String INV_TIC_LOCATION_FILE = "TWGUser.properties";
	
	/**
	 * The position in this array fixes the attribute id as index plus one, so CITY is 1 and
	 * USER_DATA2 is 11; reordering the array renumbers the attributes.
	 */
	public static final String[] LOCATION_FIELDS = {"LOCATION.CITY",
    												"LOCATION.STATE",
    												"LOCATION.ZIPCODE",
    												"LOCATION.COUNTRY",
    												"LOCATION.ROOM_NUMBER",
    												"LOCATION.BUILDING",
    												"LOCATION.FLOOR",
    												"LOCATION.LATITUDE",
    												"LOCATION.LONGITUDE",
    												"LOCATION.USER_DATA1",
    												"LOCATION.USER_DATA2"};

	public SystemLocationGroup()
	{
		super(TicTable.TIC_GROUP_SYSTEM_LOCATION,1);
	}	
	
	public TicTable getTable()
	{
		TicTable table = new TicTable(getId(), getVersion());
		TicTableRow row = new TicTableRow();
		Properties props = new Properties();
		
		try {
			FileInputStream fileIn = new FileInputStream(TWGEnvironment.getDataDirectory() + File.separator + INV_TIC_LOCATION_FILE);
			
			props.load(fileIn);
			fileIn.close();
			fileIn = null;
			
			String value = null;
			tic_data_type_value val;
			TicTableAttrib attrib;
			for (int i = 0; i < LOCATION_FIELDS.length; i++) {
				value = props.getProperty(LOCATION_FIELDS[i]);
				
				// Missing or empty entries become empty strings rather than being skipped, so once
				// the file is read the row always holds all eleven attributes.
				if (value != null && value.length() > 0) {
					val = new tic_data_type_value(value);
				} else {
					val = new tic_data_type_value("");
				}
				
				attrib = new TicTableAttrib( i+1, val );
				row.addAttrib(attrib);
			}
		} catch (FileNotFoundException fnfe) {
			// FileNotFoundException must be caught before IOException because it is a subclass of
			// it. Either failure happens before the loop, so the row stays empty and the table is
			// returned with no rows.
			TWGRas.error(TWGRas.INVENTORY,"File Not Found Exception in the SystemLocationGroup.getTable()", fnfe);
		} catch (IOException e) {
			TWGRas.error(TWGRas.INVENTORY,"I/O Exception in the SystemLocationGroup.getTable()", e);
		}
		if (row.getNumAttribs() > 0)
			table.addRow(row);
		return table;
	}
}
