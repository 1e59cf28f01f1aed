package com.syrerio.tic;

import java.util.Vector;

/**
 *  TicTable represents a single table returned from a collector.
 *  This data may be used to interface with the Tivoli Inventory Collector.
 */
public class TicTable
{
   /** magic number for this format */
   static final private long TICTABLESIGNATURE = 0x5f544943;   //"_TIC" in ASCII
   /** version number for this format (should be incremented) */
   static final private long TICTABLEVERSION = 1;


   /*
   Definition:
   ulong    : signature;        //Nominally defined as "_TIC" (0x5f544943)
   ulong    : tableformatversion; //The version number of the table format.
   ulong    tableId    //To identify the table.  Table# == Component#
   ulong    tableVersion    //To identify corresponding version of the table struct.
   ulong    NumOfRows        //Number of rows that follow.

   Row N    //Row number as ordinal (not stored) (Perhaps some kind of list containing:)
   Column1            //ValueType and Value (if Value=NULL, Type=0)
   .
   .
   ColumnN            //ValueType and Value (if Value=NULL, Type=0)
   .
   .
   .
   Row N+x
   Column1            //ValueType and Value (if Value=NULL, Type=0)
   .
   .
   ColumnN            //ValueType and Value (if Value=NULL, Type=0)
   */

   // Private constants for converting class to/from a data buffer
   static final private int BLK_SIGNATURE_OFF   = 0;
   /**
    * The header is five 4-byte fields in this order: signature 0, format version 4, group id 8,
    * group version 12, row count 16.
    */
   static final private int BLK_TICTABLEVER_OFF = (BLK_SIGNATURE_OFF + 4);
   static final private int BLK_GROUPID_OFF     = (BLK_TICTABLEVER_OFF + 4);
   static final private int BLK_GROUPVERSION_OFF = (BLK_GROUPID_OFF + 4);
   static final private int BLK_NUMROWS_OFF     = (BLK_GROUPVERSION_OFF + 4);
   /**
    * Equals 20, the header size. Row data starts here, and an empty table occupies exactly these
    * bytes.
    */
   static final private int BLK_ROWDATA_OFF     = (BLK_NUMROWS_OFF + 4);

   // TIC collector versions
   /** major version of the TIC library, used to determine compatibility */
   public static final long TIC_VERSION_MAJOR = 1;
   /** minor version of the TIC library */
   public static final long TIC_VERSION_MINOR = 0;

   //  TIC hardware collector group ids
   /** reserved group id */
   public static final long TIC_GROUP_RESERVED = 0x0000;
   /** used to mark 'end-of-list' group */
   public static final long TIC_GROUP_END_OF_LIST = -1;
   /** component id group */
   public static final long TIC_GROUP_COMPONENTID = 0x0001;
   /** processor group */
   public static final long TIC_GROUP_PROCESSOR = 0x0002;
   /** memory group */
   public static final long TIC_GROUP_MEMORY = 0x0003;
   /** operating system group */
   public static final long TIC_GROUP_OPERATING_SYSTEM = 0x0004;
   /** storage group */
   public static final long TIC_GROUP_STORAGE = 0x0005;
   /** ip address group */
   public static final long TIC_GROUP_IP_ADDRESS = 0x0006;
   /** network adapter group */
   public static final long TIC_GROUP_NETWORK_ADAPTER = 0x0007;
   /** disk partition group */
   public static final long TIC_GROUP_DISK_PARTITION = 0x0008;
   /** pointing device group */
   public static final long TIC_GROUP_POINTING_DEVICE = 0x0009;
   /** keyboard group */
   public static final long TIC_GROUP_KEYBOARD = 0x000A;
   /** logical drive group */
   public static final long TIC_GROUP_LOGICAL_DRIVE = 0x000B;
   /** ipx address group */
   public static final long TIC_GROUP_IPX_ADDRESS = 0x000C;
   /** video group */
   public static final long TIC_GROUP_VIDEO = 0x000D;
   /** printer group */
   public static final long TIC_GROUP_PRINTER = 0x000E;
   /** regional group */
   public static final long TIC_GROUP_REGIONAL = 0x000F;
   /** system enclosure group */
   public static final long TIC_GROUP_SYSTEM_ENCLOSURE = 0x0010;
   /** system user group */
   public static final long TIC_GROUP_SYSTEM_USER = 0x0011;
   /** system location group */
   public static final long TIC_GROUP_SYSTEM_LOCATION = 0x0012;
   /** unix system params group */
   public static final long TIC_GROUP_UNIX_SYSTEM_PARAMS = 0x0013;
   /** scan information group */
   public static final long TIC_GROUP_SCAN_INFO = 0x0014;
   /** system parameters group */
   public static final long TIC_GROUP_PC_SYSTEM_PARAMS = 0x0015;
   /** serial port group */
   public static final long TIC_GROUP_SERIAL_PORT = 0x0016;
   /** parallel port group */
   public static final long TIC_GROUP_PARALLEL_PORT = 0x0017;
   /** smbios group */
   public static final long TIC_GROUP_SMBIOS = 0x0018;
   /** installed packages bundled group (summary) */
   public static final long TIC_GROUP_INSTALLED_PKGS= 0x0019;
   /** installed patches bundled group */
   public static final long TIC_GROUP_INSTALLED_PATCHES = 0x001A;

    /** PART group */
    public static final long TIC_GROUP_PART                = 0x001B;
    /** USB Device group */
    public static final long TIC_GROUP_USB_DEVICE          = 0x001C;
    /** Device Driver group */
    public static final long TIC_GROUP_DEVICE_DRIVER       = 0X001D;
    /** PCI Device group */
    public static final long TIC_GROUP_PCI_DEVICE          = 0x001E;
    /** Lan Network ID group */
    public static final long TIC_GROUP_LAN_NETWORK_ID      = 0x001F;
    /** IDE Device group */
    public static final long TIC_GROUP_IDE_DEVICE          = 0x0020;

    /** IDE adapter group */
    public static final long TIC_GROUP_IDE_ADAPTER          = 0x0021;
    /** SCSI adapter group */
    public static final long TIC_GROUP_SCSI_ADAPTER          = 0x0022;
    /** SCSI device group */
    public static final long TIC_GROUP_SCSI_DEVICE          = 0x0023;
    /**
     * Each new group constant needs a matching case in getGroupNameFromId, or its name comes back
     * as "Unknown".
     */
    public static final long TIC_GROUP_CIM_ADAPTER    = 0x0024;
    public static final long TIC_GROUP_PHYS_CONTAINER    = 0x0025;
    public static final long TIC_GROUP_FIBRE_ADAPTER    = 0x0026;
    public static final long TIC_GROUP_VIRTUAL_COMPUTER_SYSTEM = 0x0027;
    public static final long TIC_GROUP_ON_BOARD_DEVICES = 0x0028;
    public static final long TIC_GROUP_BASEBOARD = 0X00000029;


    /** the table column data */
   private Vector rows;
   /** the version of the group represented by this table */
   private long version;
   /** the id of the group represented by this table */
   private long groupId;

   /**
    *  Constructor function to make a new table object
    *  @param id the group id
    *  @param vers the group version
    */
   public TicTable(long id, long vers)
   {
      this.groupId = id;
      this.version = vers;
      rows = new Vector();

   }

   /**
    *  Default constructor to make a new table object
    */
   public TicTable()
   {
      this.groupId = 0;
      this.version = 0;
      rows = new Vector();
   }

   /**
    *  Method to retrieve the group id
    *  @return the group id
    */
   public long getGroupId()
   {
      return groupId;
   }

   /**
    *  Method to retrieve the group version
    *  @return the group version
    */
   public long getGroupVersion()
   {
      return version;
   }

/**
 *  Method to retrieve the group name
 *  @return the group name
 */
public String getGroupName()
   {
      return getGroupNameFromId(groupId);
   }

   /**
    *  Method to add a row of data to this table instance.
    *  @param row the new row data
    */
   public void addRow(TicTableRow row)
   {
      rows.addElement(row);
   }

   /**
    *  Method to retrieve the number of rows in this table
    *  @return the number of rows in this table
    */
   public int getNumRows()
   {
      return rows.size();
   }

   /**
    *  Method to retrieve a row of data
    *  @param index the row number to retrieve
    *  @return the row data
    */
   public TicTableRow getRow(int index)
   {
      TicTableRow row;
      try
      {
         // An index that is negative or not below the row count makes elementAt throw, and that is
         // turned into null.
         row = (TicTableRow)rows.elementAt(index);
      }
      catch ( ArrayIndexOutOfBoundsException e )
      {
         row = null;
      }
      return row;
   }

   /**
    *  Method to retrive a group name from a group id
    *  @param id the group id to look up
    *  @return the group name
    */
   public static String getGroupNameFromId(long id)
   {
      String s;
      // Ids are compared on their low 32 bits only. For example, 0x100000002 names "Processor",
      // and an unsigned 0xFFFFFFFF matches the end-of-list case because it casts to -1. Two
      // constants with the same low 32 bits could not both be case labels.
      switch ((int)id)
      {
         case (int)TIC_GROUP_RESERVED:
            s = "Reserved";
            break;
         case (int)TIC_GROUP_COMPONENTID:
            s = "ComponentID";
            break;
         case (int)TIC_GROUP_PROCESSOR:
            s = "Processor";
            break;
         case (int)TIC_GROUP_MEMORY:
            s = "Memory";
            break;
         case (int)TIC_GROUP_OPERATING_SYSTEM:
            s = "Operating System";
            break;
         case (int)TIC_GROUP_STORAGE:
            s = "Storage";
            break;
         case (int)TIC_GROUP_IP_ADDRESS:
            s = "IP Address";
            break;
         case (int)TIC_GROUP_NETWORK_ADAPTER:
            s = "Network Adapter";
            break;
         case (int)TIC_GROUP_DISK_PARTITION:
            s = "Disk Partition";
            break;
         case (int)TIC_GROUP_POINTING_DEVICE:
            s = "Pointing Device";
            break;
         case (int)TIC_GROUP_KEYBOARD:
            s = "Keyboard";
            break;
         case (int)TIC_GROUP_LOGICAL_DRIVE:
            s = "Logical Drive";
            break;
         case (int)TIC_GROUP_IPX_ADDRESS:
            s = "IPX Address";
            break;
         case (int)TIC_GROUP_VIDEO:
            s = "Video";
            break;
         case (int)TIC_GROUP_PRINTER:
            s = "Printer";
            break;
         case (int)TIC_GROUP_REGIONAL:
            s = "Regional";
            break;
         case (int)TIC_GROUP_SYSTEM_ENCLOSURE:
            s = "System Enclosure";
            break;
         case (int)TIC_GROUP_SYSTEM_USER:
            s = "System User";
            break;
         case (int)TIC_GROUP_SYSTEM_LOCATION:
            s = "System Location";
            break;
         case (int)TIC_GROUP_UNIX_SYSTEM_PARAMS:
            s = "Unix System Params";
            break;
         case (int)TIC_GROUP_SCAN_INFO:
            s = "Scan Info";
            break;
         case (int)TIC_GROUP_PC_SYSTEM_PARAMS:
            s = "PC System Params";
            break;
         case (int)TIC_GROUP_SERIAL_PORT:
            s = "Serial Port";
            break;
         case (int)TIC_GROUP_PARALLEL_PORT:
            s = "Parallel Port";
            break;
         case (int)TIC_GROUP_SMBIOS:
            s = "SMBios";
            break;
         case (int)TIC_GROUP_INSTALLED_PKGS:
            s = "InstalledPackages";
            break;
         case (int)TIC_GROUP_INSTALLED_PATCHES:
            s =  "InstalledPatches";
            break;
         case (int)TIC_GROUP_PART:
            s = "PART";
            break;
         case (int)TIC_GROUP_USB_DEVICE:
            s = "USB Device";
            break;
         case (int)TIC_GROUP_DEVICE_DRIVER:
            s = "Device Driver";
            break;
         case (int)TIC_GROUP_PCI_DEVICE:
            s = "PCI Device";
            break;
         case (int)TIC_GROUP_LAN_NETWORK_ID:
            s = "Lan Network ID";
            break;
         case (int)TIC_GROUP_IDE_DEVICE:
            s = "IDE Device";
            break;
         case (int)TIC_GROUP_IDE_ADAPTER:
            s = "IDE Adapter";
            break;
         case (int)TIC_GROUP_SCSI_ADAPTER:
            s = "SCSI Adapter";
            break;
         case (int)TIC_GROUP_SCSI_DEVICE:
            s = "SCSI Device";
            break;
         case (int)TIC_GROUP_CIM_ADAPTER:
            s = "CIM Adapter";
            break;
         case (int)TIC_GROUP_PHYS_CONTAINER:
            s = "Phys Container";
            break;
         case (int)TIC_GROUP_FIBRE_ADAPTER:
            s = "Fibre Adapter";
            break;
         case (int)TIC_GROUP_VIRTUAL_COMPUTER_SYSTEM:
            s = "Virtual Computer System";
            break;
         case (int)TIC_GROUP_ON_BOARD_DEVICES:
            s = "On Board Devices";
            break;
         case (int)TIC_GROUP_BASEBOARD:
            s = "BaseBoard";
            break;
         case (int)TIC_GROUP_END_OF_LIST:
            s = "Group End-of-list";
            break;
         default:
            s = "Unknown";
            break;
      }
      return s;
   }

   /**
    *  Method to dump this table in human readable form (for debug)
    */
   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append(new StringBuffer().
                append("\nTicTable ").
                append(this.getGroupName()).
                append(" (").
                append(Integer.toHexString((int)this.groupId)).
                append(") ver=").append(this.version).toString());
      for (int i=0; i<rows.size(); i++)
      {
         TicTableRow aRow = (TicTableRow)rows.elementAt(i);
         sb.append(aRow.toString());
      }
      return sb.toString();
   }

   /**
    *  Method to retrieve a table object from a data buffer.
    *  @param buf the data buffer to read from
    *  @param off the offset into the buffer to read from
    *  @return the new offset in the buffer, the next table could be
    *          read from this point.
    */
   public int readBuffer(byte[] buf, int off)
   {
      int len = 0;
      // A wrong signature only prints a message. Parsing continues with whatever the header fields
      // hold, so a misplaced offset yields arbitrary ids and row counts rather than an exception.
      long signature = ByteBuffer.ReadULONG(buf, off + BLK_SIGNATURE_OFF);
      if ( signature != TICTABLESIGNATURE )
      {
         System.out.println("TicTable Signature incorrect!");
      }
      // the table format version is read but not checked
      ByteBuffer.ReadULONG(buf, off + BLK_TICTABLEVER_OFF);
      // Group id and version read here replace the values set by the constructor.
      groupId = ByteBuffer.ReadULONG(buf, off + BLK_GROUPID_OFF);
      version = ByteBuffer.ReadULONG(buf, off + BLK_GROUPVERSION_OFF);
      long numRows = ByteBuffer.ReadULONG(buf, off + BLK_NUMROWS_OFF);
      len = BLK_ROWDATA_OFF + off;
      // Rows are appended to any already in the table, so reading into a non-empty table
      // accumulates rows.
      for (long i=0;i<numRows; i++)
      {
         TicTableRow aRow = new TicTableRow();
         // Each row returns the offset just past itself, which becomes the start of the next row.
         len = aRow.readBuffer(buf, len);
         addRow(aRow);
      }
      // The result is the offset after the last row. For example, off 100 with zero rows returns
      // 120.
      return len;
   }

   /**
    *  Method to convert a table object into a data buffer.
    *  @param buf the buffer to write to
    *  @param off the offset to write the table data into
    *  @return the new offset into the buffer, the next table could be
    *          written from this point.
    */
   public int writeBuffer(byte[] buf, int off)
   {
      // This method does no size check of its own. The caller must provide at least off +
      // getLengthNeeded() bytes.
      ByteBuffer.WriteULONG(buf, TICTABLESIGNATURE, off + BLK_SIGNATURE_OFF);
      // The current format version is always written, not any version read earlier.
      ByteBuffer.WriteULONG(buf, TICTABLEVERSION, off + BLK_TICTABLEVER_OFF);
      ByteBuffer.WriteULONG(buf, groupId, off + BLK_GROUPID_OFF);
      ByteBuffer.WriteULONG(buf, version, off + BLK_GROUPVERSION_OFF);
      // The row count comes from the rows actually held, so it always matches the rows written
      // below.
      ByteBuffer.WriteULONG(buf, rows.size(), off + BLK_NUMROWS_OFF);
      int len = BLK_ROWDATA_OFF + off;
      for (int i=0; i<rows.size(); i++)
      {
         TicTableRow aRow = (TicTableRow)rows.elementAt(i);
         len = aRow.writeBuffer(buf, len);
      }
      return len;
   }

   /**
    *  Method to return the length in bytes needed to represent this table in
    *  a data buffer.
    *  @return the length of space needed in the data buffer for this table
    */
   public int getLengthNeeded()
   {
      // Must equal the distance writeBuffer advances: 20 plus the sum of the row lengths. For
      // example, two rows of 12 bytes each need 44.
      int len = BLK_ROWDATA_OFF;
      if (rows.size() > 0) {
         for (int i=0; i<rows.size(); i++)
         {
            len += ((TicTableRow)rows.elementAt(i)).getLengthNeeded();
         }
      }
      return len;
   }
}
