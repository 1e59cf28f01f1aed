/*
 * Builds an identifier from a format version, a component code, a server ID and a unique number,
 * prints it as text and moves it to and from a 24-byte layout in an IntelByteBuffer. The public
 * constructors take the server ID from the caller or from a lazily cached local value, and take
 * the unique number from a synchronized clock-based counter that all instances share. Equality and
 * hashing use server ID, unique number and component, but not version. The buffer methods move the
 * buffer's start to the given offset, read or write 24 bytes, then restore start and offset and
 * return the offset just past the record.
 */
package com.syrerio.twg.engine;

import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.libs.ServiceNodeException;

public class GlobalUniqueID {
    
    /* Component IDs                                */
    public static final int COMP_ID_ENGINE         = 0x00000001;
    public static final String COMP_ID_ENGINE_TXT =
        "Engine";
    public static final int COMP_ID_MONITOR        = 0x00000002;
    public static final String COMP_ID_MONITOR_TXT  =
        "Monitor";
    public static final int COMP_ID_ALERT_MGR     = 0x00000003;
    public static final String COMP_ID_ALERT_MGR_TXT =
        "AlertMgr";

    /* 0x19 == 25 decimal                                  */
    public static final int VERSION_2               = 25;
    /**
     * Every new ID carries this version, and readGlobalUniqueID also stamps it onto records read
     * in the older layout, so in practice an instance never holds a lower version.
     */
    public static final int VERSION_CURRENT    = VERSION_2;
    /**
     * Server ID that getLocalUniqueId returns when ServiceNode throws.
     */
    public static final int DEFAULT_SERVICE_NODE_ID = 12242973;

    /**
     * Last number handed out by generateId(); shared by all instances and only changed inside that
     * synchronized method.
     */
    private static long lastUniqueID = 0L;
    /**
     * Cached local server ID; 0 means not yet fetched, so a lookup that itself yields 0 is
     * repeated on the next call.
     */
    private static long currentServerID = 0L;
    
    /**
     * Members of a GlobalUniqueID Object
     */
    private int version;
    private int compID;
    private long serverID;
    private long uniqueID;


    /** Private Constructor
     */
    private GlobalUniqueID() {
        this.version    = VERSION_CURRENT;
        this.serverID   = 0;
        this.uniqueID   = 0;
        this.compID     = 0;
    }


    /** Public Constructor, where only the Component ID is provided.
     *  The Server ID is that of the local server.
     *
     * @param compId
     *
     */
    public GlobalUniqueID(int compId) {
        // Chaining to this() sets version to VERSION_CURRENT; the other three fields are
        // overwritten below.
        this();

        // The first call in the process triggers the ServiceNode lookup; later calls reuse the
        // cached value.
        this.serverID   = GlobalUniqueID.getCurrentServerID();
        this.uniqueID   = generateId();
        this.compID     = compId;
    }


    /** Public Constructor, where the Server ID & Component ID
     *  are provided.
     *
     * @param sId
     * @param compId
     */
    public GlobalUniqueID(long sId, int compId) {
        this();
        
        this.serverID   = sId;
        this.uniqueID   = generateId();
        this.compID     = compId;
    }
    

    /**
     * Copy Constructor
     * - Deep Copy!
     *
     * @param id
     */
    public GlobalUniqueID(GlobalUniqueID id) {
        // Unlike equals, the copy also keeps the version.
        this.version    = id.getVersion();
        this.serverID   = id.getServerId();
        this.uniqueID   = id.getUniqueId();
        this.compID     = id.getComponentId();
    }

    public int sizeOfGlobalUniqueID() {
        // Always 24 bytes, the same as getIntelByteBufferSize.
        return( this.getIntelByteBufferSize() );
    }


    public IntelByteBuffer toIntelByteBuffer() {
        IntelByteBuffer buf = new IntelByteBuffer(this.sizeOfGlobalUniqueID());
        this.writeIntelByteBuffer(buf);
        
        return buf;
    }

    /**
     * Get methods for members
     */
    public final long getServerId() {
        return(this.serverID);
    }

    public final long getUniqueId() {
        return(this.uniqueID);
    }

    public final int getComponentId() {
        return(this.compID);
    }

    public final int getVersion() {
        return(this.version);
    }


    /**
     * equals
     */
    public boolean equals( Object obj ) {
        // Version is not compared, so two IDs that differ only in version are equal.
        if ( (obj != null) &&
             (obj instanceof GlobalUniqueID) ) {
            GlobalUniqueID id = (GlobalUniqueID)obj;
            return
                (this.uniqueID == id.getUniqueId() &&
                 this.serverID == id.getServerId() &&
                 this.compID   == id.getComponentId()
                     ) ? true : false;
        }

        return(false);
    }


    /**
     * hashCode
     */
    public int  hashCode() {
        // Equal IDs produce identical strings, because the string is built from the same three
        // fields that equals compares. For example, "FF.3E8.Engine" comes from server 255, unique
        // 1000 and component 1.
        return this.getAsString().hashCode();
    }
    

    public void print( ) {
        System.out.println("\tServer    ID       = " + this.serverID );
        System.out.println("\tUnique    ID       = " + this.uniqueID  );
        System.out.println("\tComponent ID       = " + this.getComponentIdAsString()
                         );                            
    }

    public String toString() {
        return(this.toString(false));
    }

    /**
     * The long form adds the version and shows the unique number in decimal; the short form is
     * getAsString.
     */
    public String toString( boolean longForm ) {
        if (longForm) {
            return("\tServer ID    = " +
                   Long.toHexString(this.serverID).toUpperCase( ) +
                   "\tUnique ID    = " +
                   this.uniqueID +
                   "\tComponent ID = " +
                   this.getComponentIdAsString( ) +
                   "\tVersion      = " +
                   this.version);
        }
        else {
            return  (this.getAsString());
        }
    }

    public String getAsString() {


        // Server and unique numbers are upper-case hex and the component is shown by name; for
        // example server 255, unique 1000 and component 3 give "FF.3E8.AlertMgr".
        return (Long.toHexString(this.getServerId()).toUpperCase() + "." +
                Long.toHexString(this.getUniqueId()).toUpperCase() + "." +
                this.getComponentIdAsString());
    }
    
    /** getLocalUniqueId
     */
    public static long getLocalUniqueId(){
        // Starting from the default means an exception below leaves this value to be returned.
        long serverUID = DEFAULT_SERVICE_NODE_ID;
        try{
            IntelByteBuffer iBB = new IntelByteBuffer(ServiceNode.LocalUniqueID());
            // The first 8 bytes of the ServiceNode result are read as the server ID.
            serverUID = iBB.ReadLong64();
        } catch (ServiceNodeException exception) {
            // Ignored, so that a default service node ID can be returned.
        }
        return serverUID;
    }
    
    /** getCurrentServerID
     */
    public static long getCurrentServerID() {
        if (GlobalUniqueID.currentServerID==0){
            GlobalUniqueID.currentServerID = GlobalUniqueID.getLocalUniqueId();
        }
        return currentServerID;
    }
    
    /** generateId
     */
    private static synchronized long generateId(){
        // If the clock has not moved past the last value, the counter steps by one instead. For
        // example, with last = 1000 and the clock at 1000, the result is 1001; a second call in
        // the same millisecond gives 1002. This keeps values rising and distinct within the
        // process.
        long newId = System.currentTimeMillis();
        if (newId<= GlobalUniqueID.lastUniqueID){
            newId = GlobalUniqueID.lastUniqueID+1;
        }
        GlobalUniqueID.lastUniqueID = newId;
        return newId;
    }
    
    /** Generate GUID given a MAC address and a system name
     */
    public static long generateId(byte[] macAddress, String systemName){
        // This static overload is not used by the constructors; it returns a long built from
        // clock, MAC and name bytes.
        byte[] uniqueIdBytes = new byte[8];
        
        // The MAC path is taken only for exactly 6 bytes; null or any other length falls back to
        // the full 64-bit millisecond clock.
        if ( macAddress != null && macAddress.length == 6 ) {
            long timeMillis = System.currentTimeMillis();
            // Only the low 32 bits of the clock are written, at offset 0.
            IntelByteBuffer.WriteLONG(uniqueIdBytes, (int)timeMillis,0);

            // The six MAC bytes are folded into bytes 7 down to 2, in reverse order.
            uniqueIdBytes[7] ^= macAddress[0];
            uniqueIdBytes[6] ^= macAddress[1];
            uniqueIdBytes[5] ^= macAddress[2];
            uniqueIdBytes[4] ^= macAddress[3];
            uniqueIdBytes[3] ^= macAddress[4];
            uniqueIdBytes[2] ^= macAddress[5];

            // The clock is read a second time, in seconds, and its low four bytes go into bytes 0,
            // 1, 6 and 7.
            long timeSecs = System.currentTimeMillis()/1000;

            uniqueIdBytes[0] ^= (timeSecs & 0xff);
            uniqueIdBytes[1] ^=  ((timeSecs >> 8) & 0xff);
            uniqueIdBytes[6] ^=  ((timeSecs >> 16) & 0xff);
            uniqueIdBytes[7] ^=  ((timeSecs >> 24) & 0xff);

        } else {
            IntelByteBuffer.WriteLong64(uniqueIdBytes,System.currentTimeMillis(),0);
        }
        
        if (systemName != null){
            /** xor the string into uniqueID to further
             *  guarantee uniqueness
             */
            for (int i = 0; i < systemName.length(); i++){
                // The compound XOR keeps only the low 8 bits of each char, and the index wraps
                // every 8 chars; for example, the 9th and 10th chars land on bytes 0 and 1 again.
                uniqueIdBytes[i%8] ^= systemName.charAt(i); 
            }
        }
        
        // The 8 mixed bytes are read back from offset 0 as one long.
        return IntelByteBuffer.ReadLong64(uniqueIdBytes,0);
    }
    
    /** clone
     */
    public Object clone(){
        
        // Cloning goes through the copy constructor, so all four fields, including version, carry
        // over.
        return new GlobalUniqueID(this);
    }

    
    /** getComponentIdAsString
     */
    public String getComponentIdAsString(  ) {
        String rcString = null;

        // Codes outside the three constants are shown with their number; for example 7 gives
        // "Undefined:(7)".
        switch (compID) {
            case GlobalUniqueID.COMP_ID_ENGINE:{
                rcString = GlobalUniqueID.COMP_ID_ENGINE_TXT;
                     break;
            }
            case GlobalUniqueID.COMP_ID_MONITOR:{
                rcString = GlobalUniqueID.COMP_ID_MONITOR_TXT;
                     break;
            }
            case GlobalUniqueID.COMP_ID_ALERT_MGR:{
                rcString = GlobalUniqueID.COMP_ID_ALERT_MGR_TXT;
                     break;
            }
            default: {
                rcString = "Undefined:(" + compID + ")";
                   break;
            }
        }
        return( rcString );
    }

    /** IntelByteBuffer serialization/deserialization
     */
    
    /** getIntelByteBufferSize
     */
    public int getIntelByteBufferSize( ){

        // Fixed total: 4 + 4 + 8 + 8 = 24 bytes, matching what the write and read methods move.
        int iBBSize = 0;
                
        /* version, compID are 4byte fields         */
        iBBSize += 4;
        iBBSize += 4;

        /* serverID, uniqueID are 8byte fields      */
        iBBSize += 8;
        iBBSize += 8;   // form of Intel Long

        return iBBSize;
    }
    

    /** getIntelByteBuffer
     */
    public IntelByteBuffer getIntelByteBuffer(){
        // Same result as toIntelByteBuffer; the write also advances the new buffer's offset to 24.
        IntelByteBuffer iBB = new IntelByteBuffer(this.getIntelByteBufferSize());
        writeIntelByteBuffer(iBB);

        return iBB;
    }

    /** IntelByteBuffer constructor
     */
    public GlobalUniqueID(IntelByteBuffer buf){
        // Reads at the buffer's current offset, then advances that offset past the 24 bytes read.
        int newOff = readGlobalUniqueID(buf,buf.GetOffset());
        buf.SetOffset(newOff);
    }

    /** IntelByteBuffer constructor
     */
    public GlobalUniqueID(IntelByteBuffer buf, int off){
        // The buffer's offset is left unchanged; a caller reading several records must step by 24
        // itself.
        readGlobalUniqueID(buf,off);
    }
    
    /** Export object to IntelByteBuffer
     *  - The offset begins a the I Byte Buffer's
     *    default offset value - used for embedded objects
     */
    public int writeIntelByteBuffer(IntelByteBuffer buf){
        // Writes at the current offset and moves the offset to the end of the record, so the next
        // embedded object follows directly.
        int newOff = writeIntelByteBuffer(buf,buf.GetOffset());
        buf.SetOffset(newOff);
        return (newOff);
    }

    /** Export object to IntelByteBuffer  (overload)
     *  - specify the offset using the offset parameter
     */
    public int writeIntelByteBuffer(IntelByteBuffer iBB, int off){
        // The start is moved by off so the writes below begin at offset 0 there; start and offset
        // are restored afterwards, so this overload leaves the caller's cursor where it was.
        int savedStart  = iBB.GetStart();
        int savedOffset = iBB.GetOffset();
        iBB.SetStart(savedStart+off);
        iBB.SetOffset(0);

        iBB.WriteLONG(this.version);        // 4 bytes
        iBB.WriteLONG(this.compID);           // 4 bytes
        iBB.WriteLong64(this.serverID);   // 8 bytes
        iBB.WriteLong64(this.uniqueID);   // 8 bytes
                                        // 24 bytes

        iBB.SetStart(savedStart);
        iBB.SetOffset(savedOffset);
        // Returns off + 24 so callers can chain the next field.
        return(off+this.getIntelByteBufferSize());
    }
    
    /** Import an object from IntelByteBuffer
     */
    public int readGlobalUniqueID(IntelByteBuffer iBB, int off){
        // Mirrors writeIntelByteBuffer: the start is moved to start + off, and both start and
        // offset are restored before returning.
        int overallLen  = 0;
        int savedStart  = iBB.GetStart();
        int savedOffset = iBB.GetOffset();
        iBB.SetStart(savedStart+off);
        iBB.SetOffset(0);

        this.version = iBB.ReadLONG();      // 4 bytes
        overallLen += 4;
        // For a version below 25 the second 4-byte slot is read and discarded. For example, a
        // record with version 24 comes back with version 25 and component 3, whatever that slot
        // held.
        if (this.version < GlobalUniqueID.VERSION_2) {
            /* Older data: the field in the 'COMP_ID' slot */
            /* is skipped                                  */
            iBB.ReadLONG();                 // 4 bytes

            /* Force 'VERSION' to current value and treat  */
            /* the ID as coming from the Alert Manager     */
            this.version = GlobalUniqueID.VERSION_CURRENT;
            this.compID = GlobalUniqueID.COMP_ID_ALERT_MGR;

            // 8 bytes
            this.serverID = iBB.ReadLong64();
            // 8 bytes
            this.uniqueID = iBB.ReadLong64();
            // Both branches consume the same 20 bytes after the version, so every record takes 24
            // bytes.
            overallLen += 20;
        } else {
            this.compID = iBB.ReadLONG();         // 4 bytes

            // 8 bytes
            this.serverID = iBB.ReadLong64();
            // 8 bytes
            this.uniqueID = iBB.ReadLong64();
            overallLen += 20;
        }

        iBB.SetStart(savedStart);
        iBB.SetOffset(savedOffset);
        // The returned offset points just past the record, whichever branch ran.
        return(off+overallLen);
    }
}
