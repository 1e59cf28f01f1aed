/*
 * Runs the inventory broker against the inventory data under twgroot/proddata, with a temporary
 * root that holds copies of TWGUser.properties and the CIM instances file. System properties point
 * the broker at these paths. The first test checks which table ids the broker supports and the
 * text of a plain table and a CIM-backed table. It also checks that a table comes back unchanged
 * through writeBuffer and readBuffer. The second test writes and reads back every
 * tic_data_type_value kind, and checks that a reader skips a value of an unrecognised type by the
 * length stored after its type id.
 */
package com.syrerio.tic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J22: the inventory broker with the shipped twgroot/proddata/inventory files, the example
 * TWGUser.properties and the stand-in CIM server serving instances.cim.
 */
public class TicAgentBrokerTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception
	{
		// The class rule's folder exists for the whole class, so setUp can fill it before any test
		// runs. The data folder is made first because Files.copy does not create missing parent
		// directories.
		File root = tmp.getRoot();
		new File(root, "data").mkdirs();
		copy("TWGUser.properties", new File(root, "data/TWGUser.properties"));
		copy("instances.cim", new File(root, "instances.cim"));
		// These properties are set in setUp, so they are in place before either test constructs a
		// broker.
		System.setProperty("twg.directory.root", root.getPath());
		System.setProperty("twg.directory.proddata", new File("twgroot/proddata").getAbsolutePath());
		System.setProperty("cim.instances", new File(root, "instances.cim").getPath());
	}

	private static void copy(String resource, File to) throws Exception
	{
		// getResourceAsStream resolves the name against this class's package, so both files sit
		// beside the test class as resources. A missing resource gives null, and Files.copy then
		// throws instead of copying.
		try (InputStream in = TicAgentBrokerTest.class.getResourceAsStream(resource))
		{
			Files.copy(in, to.toPath());
		}
	}

	@Test
	public void brokerListsAndCollectsJavaGroups()
	{
		TicAgentBroker broker = new TicAgentBroker();
		assertTrue(broker.init(0, 0));
		long[] ids = broker.getSupportedTables();
		// The ids are sorted before the comparison, so the order getSupportedTables returns them
		// in does not matter.
		Arrays.sort(ids);
		assertArrayEquals(new long[] { 0x1, 0x10, 0x12, 0x26, 0x28, 0x29 }, ids);

		TicTable location = broker.getTable(0x12);
		// Each row prints one numbered column per line. Columns whose value is an empty string
		// still appear as "n = " with nothing after, as with columns 5 and 8 to 11 here.
		assertEquals("\nTicTable System Location (12) ver=1\n  Row\n    1 = Raleigh\n    2 = NC\n    3 = 27709\n    4 = USA"
			+ "\n    5 = \n    6 = 062\n    7 = 2\n    8 = \n    9 = \n    10 = \n    11 = ", location.toString());

		// one row per instance of the class in the namespace; each CIM type converted
		TicTable cim = broker.getTable(0x26);
		// One row is printed per CIM instance. The second row shows only columns 1 and 3, so
		// columns that instance has no value for are left out of the text entirely, unlike the
		// empty columns of the location table.
		assertEquals("\nTicTable Fibre Adapter (26) ver=1\n  Row\n    1 = FCA 1\n    2 = Emulex LP11002\n    3 = 3\n    4 = 64"
			+ "\n    5 = 4250000000\n    6 = 41\n    7 = 37.5\n    8 = 2024-01-15 09:30:00.000 UTC"
			+ "\n    9 = 10000000C92B1122 Slot 3 \n    10 = 8\n  Row\n    1 = FCA 2\n    3 = 4", cim.toString());

		// getLengthNeeded sizes the buffer exactly: writeBuffer must report the same count, the
		// bytes start with the ASCII tag _TIC, and readBuffer into a new table must use the same
		// number of bytes and give identical text.
		byte[] buf = new byte[cim.getLengthNeeded()];
		assertEquals(buf.length, cim.writeBuffer(buf, 0));
		assertEquals("_TIC", new String(buf, 0, 4, StandardCharsets.US_ASCII));
		TicTable back = new TicTable();
		assertEquals(buf.length, back.readBuffer(buf, 0));
		assertEquals(cim.toString(), back.toString());

		// groups without a collector here still have their names
		assertEquals("System User", TicTable.getGroupNameFromId(TicTable.TIC_GROUP_SYSTEM_USER));
		assertEquals("SCSI Device", TicTable.getGroupNameFromId(TicTable.TIC_GROUP_SCSI_DEVICE));
	}

	/** every value type written and read back; a value of a type unknown to the reader is skipped by its length */
	@Test
	public void valuesRoundTripAndUnknownTypesAreSkipped()
	{
		byte[] octets = { 0, (byte)0xFF, 0x7F };
		Date date = new Date(1705311000123L);
		tic_data_type_value[] vals = { new tic_data_type_value((byte)-2), new tic_data_type_value((short)-300),
			new tic_data_type_value(-70000), new tic_data_type_value(1L << 40), new tic_data_type_value(1.5f),
			new tic_data_type_value(-2.25), new tic_data_type_value("Z\u00fcrich"), new tic_data_type_value(octets, 0, 3),
			new tic_data_type_value(date), new tic_data_type_value() };
		// These are the expected texts in the same order as vals. Octets print as lowercase hex,
		// the date prints in UTC to the millisecond, and a value made with the no-argument
		// constructor prints as Unknown followed by its type id in hex.
		String[] texts = { "-2", "-300", "-70000", "1099511627776", "1.5", "-2.25", "Z\u00fcrich", "00ff7f",
			"2024-01-15 09:30:00.123 UTC", "Unknown(0x80000003)" };
		for (int i = 0; i < vals.length; i++)
		{
			// Each value is written into a buffer of exactly getLengthNeeded bytes. Write and read
			// must both use all of it and keep the value type.
			byte[] buf = new byte[vals[i].getLengthNeeded()];
			assertEquals(buf.length, vals[i].writeBuffer(buf, 0));
			tic_data_type_value back = new tic_data_type_value();
			assertEquals(buf.length, back.readBuffer(buf, 0));
			assertEquals(vals[i].getValueType(), back.getValueType());
			assertEquals(texts[i], back.toString());
		}
		// The date is written again into a larger 32-byte buffer and read back, which checks that
		// dateValue returns the same millisecond instant and not only the same text.
		tic_data_type_value time = new tic_data_type_value();
		byte[] buf = new byte[32];
		vals[8].writeBuffer(buf, 0);
		time.readBuffer(buf, 0);
		assertEquals(date, time.dateValue());

		// type 42 with a 3-byte value, then a string
		buf = new byte[11 + 9];
		// The hand-made record is type id 42 and length 3, each written by WriteLONG, followed by
		// three bytes left zero: 4 + 4 + 3 = 11 bytes. The offset then points past them, where the
		// 9-byte string value "x" is written, giving 20 bytes in all.
		int off = ByteBuffer.WriteLONG(buf, 42, 0);
		off = ByteBuffer.WriteLONG(buf, 3, off) + 3;
		new tic_data_type_value("x").writeBuffer(buf, off);
		tic_data_type_value unknown = new tic_data_type_value();
		tic_data_type_value next = new tic_data_type_value();
		// readBuffer on the unknown value returns the offset just past its 11 bytes, and the
		// second read starts there. That read must then end exactly at byte 20.
		assertEquals(buf.length, next.readBuffer(buf, unknown.readBuffer(buf, 0)));
		// A type the reader does not know comes back with TIC_UNKNOWN_VALUE or-ed into its id.
		assertEquals(42 | tic_data_type_value.TIC_UNKNOWN_VALUE, unknown.getValueType());
		assertEquals("x", next.toString());
	}
}
