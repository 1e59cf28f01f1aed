package com.syrerio.tic;

import com.syrerio.twg.log.TWGRas;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Builds a single-row component identification table from system VPD, with proc-file fallbacks for
 * the serial number.
 */
public class ComponentIDGroup extends TicGroup {
		
	public final static  long TIC_ATTRIB_COMPID_MANUFACTURER = 1;
	public final static  long TIC_ATTRIB_COMPID_PRODUCT = 2;
	public final static  long TIC_ATTRIB_COMPID_VERSION = 3;
	public final static  long TIC_ATTRIB_COMPID_SERIAL_NUMBER = 4;
	public final static  long TIC_ATTRIB_COMPID_INSTALLATION = 5;
	public final static  long TIC_ATTRIB_COMPID_VERIFY = 6;
	public final static  long TIC_ATTRIB_COMPID_UUID = 7;

	VPDParser vpdparser = new VPDParser();
	
	
	public ComponentIDGroup()
	{
		super(TicTable.TIC_GROUP_COMPONENTID,1);
	}
	
	public TicTable getTable()
	{
		TicTable table = new TicTable(getId(), getVersion());
		TicTableRow row = new TicTableRow();
		tic_data_type_value val = null;
		
		// The UUID is added first. Attribute ids come from the constants, so the order of addition
		// does not change them.
		String UUID = getSystemInfo("MU");
		if (UUID!=null){
			val = new tic_data_type_value(UUID);
			TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_COMPID_UUID, val );
			row.addAttrib(attrib);
		}
		
		String Manufacturer = getSystemInfo("MN");
		if (Manufacturer!=null){
			val = new tic_data_type_value(Manufacturer);
			TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_COMPID_MANUFACTURER, val );
			row.addAttrib(attrib);
		}

		String SerialNumber = getSystemInfo("SE");
		// VPD "SE" wins, and the proc files are read only when neither VPD block has it.
		if (SerialNumber==null)
			SerialNumber = getiSeriesSerialNumber();
			
		if (SerialNumber!=null){
			val = new tic_data_type_value(SerialNumber);
			TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_COMPID_SERIAL_NUMBER, val );
			row.addAttrib(attrib);
		}
		
		String TypeModel = getSystemInfo("TM");
		if (TypeModel!=null){
			val = new tic_data_type_value(TypeModel);
			TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_COMPID_PRODUCT, val );
			row.addAttrib(attrib);
		}

		String Version = getSystemInfo("ET");
		if (Version!=null){
			val = new tic_data_type_value(Version);
			TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_COMPID_VERSION, val );
			row.addAttrib(attrib);
		}

		if (row.getNumAttribs() > 0 )
			table.addRow(row);
		
		return table;
	}
	
	/*
	 * This method returns the VPD value.  It first searches in the "System VPD" and
	 * if not found it searches in the "System" VPD.
	 */
	private String getSystemInfo(String key)
	{
		String valstring = vpdparser.getValueString("System VPD", key);
		if (valstring == null)
			valstring = vpdparser.getValueString("System", key);
		
		return valstring;
	}
	
	/*
	 * This method retrieves the iSeries serial number by reading the /proc/iSeries/config
	 * file, falling back to /proc/ppc64/lparcfg.  If an IOException is thrown we will log a
	 * message and just continue on.  If the serial number is null we will return null and the
	 * serial number attribute will not be set in the ComponentID Table.
	 */
	private String getiSeriesSerialNumber()
	{
		String serialnum = null;
		Properties configprops = new Properties();
		FileInputStream configfile;
		try {
			configfile = new FileInputStream("/proc/iSeries/config");
			if (configfile != null) {
				// Each line is parsed as a Properties entry, so SRLNBR must appear as a key.
				configprops.load(configfile);
				String srlnbr = configprops.getProperty("SRLNBR");
				if (srlnbr != null)
					serialnum = new String(srlnbr);
			}
			configfile.close();
			configfile=null;
		}
		catch (IOException iox) {
			TWGRas.debug(TWGRas.INVENTORY, "Trouble reading the /proc/iSeries/config file.");
		}
		
		// This is also reached when the first file is missing, because FileNotFoundException is an
		// IOException. configprops still holds any keys loaded from the first file.
		if (serialnum == null) {
			try {
				configfile = new FileInputStream("/proc/ppc64/lparcfg");
				if (configfile != null) {
					configprops.load(configfile);
					String lparserial = configprops.getProperty("serial_number");
					if (lparserial != null)
						serialnum = new String(lparserial);
					// Get only the last 7 characters of the serial number
					if (serialnum != null && serialnum.length() >= 7)
						serialnum = serialnum.substring(serialnum.length()-7, serialnum.length());
					configfile.close();
					configfile=null;
				}
			}
			catch (IOException iox) {
				TWGRas.debug(TWGRas.INVENTORY, "Trouble reading the /proc/ppc64/lparcfg file.");
			}
		}
		
		return serialnum;
	}
}
