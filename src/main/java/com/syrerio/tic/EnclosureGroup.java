package com.syrerio.tic;

	/**
	 * Builds a single-row system enclosure table from VPD. Each attribute is added only when it is
	 * found.
	 */
	public class EnclosureGroup extends TicGroup{

		VPDParser vpdparser = new VPDParser();

		public EnclosureGroup()
		{
			super(TicTable.TIC_GROUP_SYSTEM_ENCLOSURE,1);
		}
		public final static long TIC_ATTRIB_ENCLOSURE_ASSET_TAG = 1;
		public final static long TIC_ATTRIB_ENCLOSURE_MANUFACTURER = 2;
		public final static long TIC_ATTRIB_ENCLOSURE_VERSION = 3;
		public final static long TIC_ATTRIB_ENCLOSURE_MODEL = 4;
		public final static long TIC_ATTRIB_ENCLOSURE_SERIAL_NUMBER = 5;
		
		/**
		 * This is the first block tried for every lookup in this class, with "System" as the
		 * fallback.
		 */
		public final static String ENCLOSURE_VPD_BLOCKNAME = "System VPD";
		
		public TicTable getTable()
		{
			TicTable table = new TicTable(getId(), getVersion());
			TicTableRow row = null;
			tic_data_type_value val = null;

			row = new TicTableRow();
			
			String AssetTag = getSystemInfo("FN");
			if (AssetTag!=null){
				val = new tic_data_type_value(AssetTag);
				TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_ENCLOSURE_ASSET_TAG, val );
				row.addAttrib(attrib);
			}
			
			String Manufacturer = getSystemInfo("MN");
			if (Manufacturer!=null){
				val = new tic_data_type_value(Manufacturer);
				TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_ENCLOSURE_MANUFACTURER, val );
				row.addAttrib(attrib);
			}

			// The version attribute is read from the VK key.
			String Version = getSystemInfo("VK");
			if (Version!=null){
				val = new tic_data_type_value(Version);
				TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_ENCLOSURE_VERSION, val );
				row.addAttrib(attrib);
			}

			String Model = getSystemInfo("TM");
			if (Model!=null){
				val = new tic_data_type_value(Model);
				TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_ENCLOSURE_MODEL, val );
				row.addAttrib(attrib);
			}
			
			// The serial number has its own lookup because it tries two keys across both blocks.
			String Serial = getSerialNumber();
			if (Serial!=null){
				val = new tic_data_type_value(Serial);
				TicTableAttrib attrib = new TicTableAttrib( TIC_ATTRIB_ENCLOSURE_SERIAL_NUMBER, val );
				row.addAttrib(attrib);
			}
			
			// When no key is found in either block, no row is added and the table stays empty.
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
			String valstring = vpdparser.getValueString(ENCLOSURE_VPD_BLOCKNAME, key);
			if (valstring == null)
				valstring = vpdparser.getValueString("System", key);
			
			return valstring;
		}
		
		/*
		 * This method returns the SerialNumber value.  It first searches in the "System VPD" for the
		 * SN key.  If not found, it searches in the "System" VPD for the SN key.  If not found, it
		 * searches in the "System VPD" for the SE key. If not found, it finally searches in the
		 * "System" VPD for the SE key.
		 */
		private String getSerialNumber()
		{
			String valstring = vpdparser.getValueString(ENCLOSURE_VPD_BLOCKNAME, "SN");
			if (valstring == null)
				valstring = vpdparser.getValueString("System", "SN");
			if (valstring == null) {
				valstring = vpdparser.getValueString(ENCLOSURE_VPD_BLOCKNAME, "SE");
				if (valstring == null)
					valstring = vpdparser.getValueString("System", "SE");
			}
			
			return valstring;
		}

	}
