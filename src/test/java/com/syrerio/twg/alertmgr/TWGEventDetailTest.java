/*
 * Writes four event details of different data types back to back into one IntelByteBuffer sized by
 * the sum of their sizeOfTWGEventDetail values. It then reads them back in the same order with the
 * buffer constructor and checks each field. Both directions share one offset, so each write and
 * each read must move it by exactly that detail's size.
 */
package com.syrerio.twg.alertmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.Locale;

import com.syrerio.twg.libs.IntelByteBuffer;

import org.junit.Test;

/**
 * J18: alert event details to and from their wire form.
 */
public class TWGEventDetailTest
{
	@Test
	public void detailsRoundTripBackToBackThroughTheWireForm()
	{
		TWGEventDetail text = new TWGEventDetail("disk.msg", "Message \u00e9", Locale.CANADA_FRENCH,
			"ref-1", "Disk C: full \u20ac");
		TWGEventDetail octets = new TWGEventDetail("raw", new byte[] {1, -2, 3});
		TWGEventDetail when = new TWGEventDetail("when", new Date(1234567890123L));
		TWGEventDetail num = new TWGEventDetail("num", (short) -5);
		TWGEventDetail[] all = {text, octets, when, num};

		int len = 0;
		for (int i = 0; i < all.length; i++)
			len += all[i].sizeOfTWGEventDetail();
		IntelByteBuffer buf = new IntelByteBuffer(len);
		for (int i = 0; i < all.length; i++)
			all[i].writeIntelByteBuffer(buf);
		// The offset equals the summed sizes, which shows each write advanced by exactly its own
		// size.
		assertEquals(len, buf.GetOffset());
		// overall length first, little-endian
		assertEquals(text.sizeOfTWGEventDetail(), buf.GetBuffer()[0] & 0xFF);

		// The offset is set back to 0 so the reading constructors start at the first detail. Each
		// one leaves the offset at the start of the next.
		buf.SetOffset(0);
		TWGEventDetail t = new TWGEventDetail(buf);
		TWGEventDetail o = new TWGEventDetail(buf);
		TWGEventDetail w = new TWGEventDetail(buf);
		TWGEventDetail n = new TWGEventDetail(buf);
		assertEquals(len, buf.GetOffset());

		assertEquals("disk.msg", t.getId());
		assertEquals("Message \u00e9", t.getLabel());
		assertEquals(Locale.CANADA_FRENCH, t.getLabelLocale());
		assertEquals("ref-1", t.getReference());
		assertEquals(TWGEventDetail.TYPE_STRING, t.getDataType());
		assertEquals("Disk C: full \u20ac", t.getData());

		assertEquals("raw", o.getId());
		// A detail built without label or locale reads back with both null.
		assertNull(o.getLabel());
		assertNull(o.getLabelLocale());
		assertEquals(TWGEventDetail.TYPE_OCTET, o.getDataType());
		// Octet data comes back as a boxed Byte array, not a byte[], so it is cast and compared
		// against Byte values.
		assertArrayEquals(new Byte[] {1, -2, 3}, (Byte[]) o.getData());

		assertEquals(new Date(1234567890123L), w.getData());
		assertEquals(TWGEventDetail.TYPE_SHORT, n.getDataType());
		assertEquals(Short.valueOf((short) -5), n.getData());
	}
}
