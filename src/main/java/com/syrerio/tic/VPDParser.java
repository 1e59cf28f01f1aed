/*
 * Reads the device-tree VPD file /proc/device-tree/ibm,vpd into a static byte array, splits it
 * into length-prefixed blocks and parses each block with the inner tagged-data class. Lookups walk
 * the blocks in file order and pick the first whose 0x82 resource name equals the requested name.
 * They then return keyword entries from that block's 0x90 resources as three-element vectors of
 * key, length and value. The constructor runs load and then the split under one shared static
 * lock, because the byte array is static and every instance replaces it. main prints one keyword
 * when given a block name and key, and otherwise dumps every keyword of every block.
 */
package com.syrerio.tic;

import com.syrerio.twg.log.TWGRas;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;


public class VPDParser
{

    /**
     * Two arguments are read as block name then keyword; any other count lists each block name
     * followed by its keyword vectors.
     */
    public static void main(String[] arg) {
	VPDParser myvpdparser = new VPDParser();
	if (arg.length == 2) {
	    java.util.Vector keyword = myvpdparser.getValue(arg[0], arg[1]);
	    if (keyword != null) {
		System.out.println("Found: " + keyword.toString());
	    } else {
		System.out.println(arg[1] + " from block " + arg[0] + " not found.");
	    }
	} else {
	    java.util.Iterator blocknames = myvpdparser.getNames();
	    while (blocknames.hasNext()) {
		String blockname = (String) blocknames.next();
		java.util.Iterator keyiterate = myvpdparser.getKeys(blockname);
		System.out.println();
		System.out.println(blockname);
		while (keyiterate.hasNext()) {
		    java.util.Vector keyword = myvpdparser.getValue(blockname, (String) keyiterate.next());
		    if (keyword != null) {
			System.out.println(keyword.toString());
		    }
		}
	    }
	}
    }
    
    /**
     * Shared by all instances and replaced on every load, so it is only touched while holding
     * vpdSemaphore.
     */
    private static byte[] vpdByteArray = null;

    private Vector vpdVector;
    /**
     * Size of the big-endian length field at the start of each block.
     */
    private final int INTLENGTH = 4;

    public VPDParser() {
	vpdVector = new Vector(10);


	// The lock covers both the load and the split, so another constructor cannot replace the array
	// while this one is walking it; load takes the same lock again, which Java's reentrant
	// monitors allow.
	synchronized (vpdSemaphore) {
	    if (!load()) {
		if (TWGRas.isTraceINVENTORY) {
		    TWGRas.debug(TWGRas.INVENTORY, "Could not load the VPD");
		}
		// On failure vpdVector stays empty, so the lookups return null and getNames yields
		// nothing.
		return;
	    }

	    if (TWGRas.isTraceINVENTORY) {
		TWGRas.debug(TWGRas.INVENTORY, "ibm,vpd loaded.");
	    }




	    // Each block starts with a 4-byte big-endian length that excludes the length field itself.
	    for (int offset = 0; offset < vpdByteArray.length; ) {
		int length = decode_4byte_be_int(vpdByteArray, offset);
		// For example, a prefix of 00 00 00 10 gives length 16, so a 20-byte block including the
		// prefix is copied and the offset moves on by 20.
		vpdVector.add(new VPDTaggedData(vpdByteArray, offset, length + INTLENGTH));
		offset += INTLENGTH + length;
	    }
	}
    }

    private boolean load() {
	String VPD_FILE_NAME = File.separator + "proc" + File.separator + "device-tree" + File.separator + "ibm,vpd";
	boolean worked = false;
	File vpd = new File(VPD_FILE_NAME);
	if (vpd != null && vpd.exists()) {
	    long vpdFileLength = vpd.length();
	    
	    synchronized (vpdSemaphore) {
		// The array is sized from File.length, cast to int.
		vpdByteArray = new byte[(int) vpdFileLength];
		try {
		    FileInputStream fis = new FileInputStream(VPD_FILE_NAME);
		    for (int i = 0; i < vpdFileLength; i++) {
			vpdByteArray[i] = (byte) fis.read();
		    }
		    fis.close();
		    worked = true;
		} catch (IOException ioe) {
		    TWGRas.error(TWGRas.INVENTORY, "VPDParser.readVPD:  IOException when reading ibm,vpd file.  No VPD information provided.");
		    // On a read error the shared array is cleared and false is returned.
		    vpdByteArray = null;
		}
	    }
	}
	else {
	    TWGRas.error(TWGRas.INVENTORY, "VPDParser.readVPD:  No ibm,vpd file exists.");
	}
	return worked;
    }
    
    private static Object vpdSemaphore = new Object();
    
    /**
     * Masking with 0xff stops negative bytes from sign-extending; bytes 00 00 01 02 decode to 258.
     */
    public int decode_4byte_be_int(byte[] buffer, int off) {
	return ((0xff & buffer[off]) << 24
		| (0xff & buffer[off + 1]) << 16
		| (0xff & buffer[off + 2]) << 8
		| (0xff & buffer[off + 3]));
    }

    /**
     * Little-endian order: bytes 0A 01 decode to 0x010A, which is 266.
     */
    public int decode_2byte_le_int(byte[] buffer, int off) {
	return (0xff & buffer[off] | (0xff & buffer[off + 1]) << 8);
    }


    /**
     * Only the first block with a matching name is searched; null means no such block or no such
     * keyword in it.
     */
    public Vector getValue(String blockname, String key) {
	Iterator vpditerate = vpdVector.iterator();

	while (vpditerate.hasNext()) {
	    VPDTaggedData tagdata = (VPDTaggedData) vpditerate.next();
	    String bname = tagdata.getBlockName();
	    if (bname.equals(blockname)) {
		return tagdata.getKeyVector(key);
	    }
	}

	return null;
    }

    /**
     * Index 2 of a keyword vector is the value string.
     */
    public String getValueString(String blockname, String key) {
	Iterator vpditerate = vpdVector.iterator();

	while (vpditerate.hasNext()) {
	    VPDTaggedData tagdata = (VPDTaggedData) vpditerate.next();
	    String bname = tagdata.getBlockName();
	    if (bname.equals(blockname)) {
		Vector value = tagdata.getKeyVector(key);
		if (value != null)
		    return (String) value.elementAt(2);
	    }
	}

	return null;
    }

    /**
     * Names come back in file order, one per block, so repeated names appear more than once.
     */
    public Iterator getNames() {
	Vector namevec = new Vector(10);
	Iterator vpditerate = vpdVector.iterator();

	while (vpditerate.hasNext()) {
	    VPDTaggedData tagdata = (VPDTaggedData) vpditerate.next();
	    namevec.add(tagdata.getBlockName());
	}

	return namevec.iterator();
    }

    /**
     * Returns null when no block has the given name.
     */
    public Iterator getKeys(String name) {
	Iterator vpditerate = vpdVector.iterator();

	while (vpditerate.hasNext()) {
	    VPDTaggedData tagdata = (VPDTaggedData) vpditerate.next();
	    if (tagdata.getBlockName().equals(name))
		return tagdata.getKeys();
	}

	return null;
    }

    public void showNames() {
	Iterator vpditerate = vpdVector.iterator();
	while (vpditerate.hasNext()) {
	    VPDTaggedData tagdata = (VPDTaggedData) vpditerate.next();
	    System.out.println("VPD Block Name is : " + tagdata.getBlockName());
	}
    }

    /**
     * An inner class so that it can use the outer decode helpers and INTLENGTH. vpdhash keeps the
     * raw 0x82 and 0x90 resource bytes under "82" and "90", with a later resource replacing an
     * earlier one. vpd90vector gathers keyword vectors from every 0x90 resource in the block.
     */
    class VPDTaggedData {
	private byte vpdblockbytes[] = null;
	Hashtable vpdhash = new Hashtable(10);
	Vector vpd90vector = new Vector(10);

	public VPDTaggedData(byte vpdblockbytes[], int offset, int length) {
	    this.vpdblockbytes = new byte[length];
	    System.arraycopy(vpdblockbytes, offset, this.vpdblockbytes, 0, length);
	    // Parsing starts after the block's own 4-byte length field.
	    int blockoffset = INTLENGTH;
	    boolean bogus = false;

	    // Stops at the end of the block, or at the first unknown tag or out-of-range read.
	    while (blockoffset < this.vpdblockbytes.length && !bogus) {
		switch (this.vpdblockbytes[blockoffset]) {
		case (byte) (0x82):
		    try {
			blockoffset += digestlargeresource82(this.vpdblockbytes, blockoffset);
		    } catch (ArrayIndexOutOfBoundsException aiob) {
			TWGRas.error(TWGRas.INVENTORY, "There is at least some bogus information in the VPD data.  (digestlargeresource82)" + aiob);
			bogus = true;
		    }
		    break;

		case (byte) (0x90):
		    try {
			blockoffset += digestlargeresource90(this.vpdblockbytes, blockoffset);
		    } catch (ArrayIndexOutOfBoundsException aiob) {
			TWGRas.error(TWGRas.INVENTORY, "There is at least some bogus information in the VPD data.  (digestlargeresource90)" + aiob);
			bogus = true;
		    }
		    break;

		case (byte) (0x79):
		    // A 0x79 tag is stepped over as three bytes.
		    blockoffset += 3;
		    break;

		default:
		    TWGRas.error(TWGRas.INVENTORY, "There is at least some bogus information in the VPD data.");
		    bogus = true;
		    break;
		}
	    }
	}
	
	public String getBlockName() {
	    byte[] namebytes = (byte[]) vpdhash.get("82");
	    String namestring = null;
	    if (namebytes != null) {
		// The name length is at bytes 1 and 2 of the resource, and the text starts at byte 3.
		int length = decode_2byte_le_int(namebytes, 1);
		try {
		    namestring = new String(namebytes, 3, length, "US-ASCII");
		} catch (UnsupportedEncodingException uee) {
		    TWGRas.error(TWGRas.INVENTORY, "VPDParser.getBlockName:  This platform does not support the US-ASCII encoding");
		}
	    }
	    return namestring;
	}
	
	/**
	 * Returns the first match only; getKeyVectors returns all matches.
	 */
	public Vector getKeyVector(String key) {
	    Vector toreturn = null;
	    Iterator vpd90iterate = vpd90vector.iterator();
	    while (vpd90iterate.hasNext()) {
		Vector tempvec = (Vector) vpd90iterate.next();
		String firstelement = (String) tempvec.elementAt(0);
		if (firstelement.equals(key)) {
		    toreturn = tempvec;
		    break;
		}
	    }
	    return toreturn;
	}
	
	public Iterator getKeyVectors(String key) {
	    Vector keyvects = new Vector(5);
	    Iterator vpd90iterate = vpd90vector.iterator();
	    while (vpd90iterate.hasNext()) {
		Vector tempvec = (Vector) vpd90iterate.next();
		String firstelement = (String) tempvec.elementAt(0);
		if (firstelement.equals(key)) {
		    keyvects.addElement(tempvec);
		}
	    }
	    return keyvects.iterator();
	}
	
	public Iterator getKeys() {
	    Vector keyvects = new Vector(5);
	    Iterator vpd90iterate = vpd90vector.iterator();
	    while (vpd90iterate.hasNext()) {
		Vector tempvec = (Vector) vpd90iterate.next();
		String firstelement = (String) tempvec.elementAt(0);
		keyvects.addElement(firstelement);
	    }
	    return keyvects.iterator();
	}
	
	public void showVectors() {
	    Iterator vpd90iterate = vpd90vector.iterator();
	    while (vpd90iterate.hasNext()) {
		Vector tempvec = (Vector) vpd90iterate.next();
		System.out.println(tempvec.toString());
	    }
	}
	
	private int digestlargeresource82(byte[] block, int offset) {
	    // The resource is a tag byte, a 2-byte little-endian length, then the data; a length of 5
	    // consumes 8 bytes.
	    int length = decode_2byte_le_int(block, offset + 1);
	    byte resource82[] = new byte[length + 3];
	    System.arraycopy(block, offset, resource82, 0, (length + 3));

	    vpdhash.put("82", resource82);
	    return (length + 3);
	}
	
	private int digestlargeresource90(byte[] block, int offset) {
	    int length = decode_2byte_le_int(block, offset + 1);
	    // Copies length + 5 bytes, while the return value moves the caller on by length + 3.
	    byte resource90[] = new byte[length + 5];
	    System.arraycopy(block, offset, resource90, 0, (length + 5));
	    vpdhash.put("90", resource90);

	    int smlen;

	    boolean bogus = false;
	    // Each keyword entry is a 2-byte ASCII key, a 1-byte length and the value; 0x79 ends the list.
	    for (int blockoffset = 0; blockoffset < length && !bogus; blockoffset += (smlen + 3)) {
		Vector keytriplet = new Vector(2);
		// blockoffset counts from the end of the 3-byte resource header, so the entry starts at
		// blockoffset + 3.
		if (resource90[(blockoffset + 3)] == 0x79) {
		    break;
		} else {
		    // The key is at +3 and +4, the length at +5 and the value from +6; a 4-byte value
		    // moves blockoffset on by 7.
		    smlen = (0xff & resource90[(blockoffset + 5)]);
		    try {
			String keystring = new String(resource90, (blockoffset + 3), 2, "US-ASCII");
			String keyvalue = new String(resource90, (blockoffset + 6), smlen, "US-ASCII");
			keytriplet = new Vector(3);
			keytriplet.add(keystring);
			// The order is key, length, value, which getValueString relies on.
			keytriplet.add(new Integer(smlen));
			keytriplet.add(keyvalue);
			vpd90vector.add(keytriplet);
		    } catch (java.io.UnsupportedEncodingException uee) {
			// An entry whose text cannot be decoded is skipped, and the loop moves on to the next
			// one.
			;
		    }
		}
	    }
	    return (length + 3);
	}
    }
}
