package com.syrerio.twg.alertmgr;

import com.syrerio.twg.libs.IntelByteBuffer;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 *	The event detail structure.  The user
 * supplies the data or it is derived from the byte array.  The flag indicates if the 
 * event detail is 'hidden' (via setHidden()) or not.
 */
public class TWGEventDetail implements Serializable {

	///////////////////////////////////////////////////////////
	//           collected data type definitions             //
	///////////////////////////////////////////////////////////

	public final static int TYPE_CHAR = 1;
	public final static int TYPE_SHORT = 2;
	public final static int TYPE_INT = 3;
	public final static int TYPE_LONG = 4;
	public final static int TYPE_BOOLEAN = 5;
	public final static int TYPE_FLOAT = 6;
	public final static int TYPE_DOUBLE = 7;
	public final static int TYPE_OCTET = 8;
	public final static int TYPE_STRING = 9;
	public final static int TYPE_DATETIME = 10; // Date and Time
	public final static int TYPE_UNICHAR = 11;
	public final static int TYPE_BYTE = 12;

	// Sizes of supported ways to Collect Data.
	//
	public final static int SIZEOF_TYPE_BYTE = 1;
	public final static int SIZEOF_TYPE_CHAR = 1;
	public final static int SIZEOF_TYPE_BOOLEAN = 1;
	public final static int SIZEOF_TYPE_UNICHAR = 2;
	public final static int SIZEOF_TYPE_SHORT = 2;
	public final static int SIZEOF_TYPE_INT = 4;
	public final static int SIZEOF_TYPE_LONG = 8;
	public final static int SIZEOF_TYPE_FLOAT = 4;
	public final static int SIZEOF_TYPE_DOUBLE = 8;
	public final static int SIZEOF_TYPE_DATETIME = 8;

	private String id;
	private String label;
	private Locale labelLocale;
	private String reference;
	/**
	 * Holds one of the TYPE_ values. They are written into the encoded detail as they are, so
	 * renumbering any of them changes the encoding.
	 */
	private int dataType;
	// Boxed value matching dataType; TYPE_OCTET data is held as a Byte[]
	private Object data = null;
	private int flags = 0;

	// Bit maps for flags
	private static final int FLAGS_HIDE_IN_EVENT_LOG = 1; // 1 = Hide Event in the Event Log

	// -- Public Methods --------------------------------------//

	/**
	 * Create a TWGEventDetail object with no label, locale or reference and
	 * the data specified.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, byte data) {
		this(id, null, null, null, data);
	}

	/**
	 * Create a TWGEventDetail object with no label, locale or reference and
	 * the data specified.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, char data) {
		this(id, null, null, null, data);
	}

	/**
	 * Create a TWGEventDetail object with no label, locale or reference and
	 * the data specified.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, short data) {
		this(id, null, null, null, data);
	}

	/**
	 * Create a TWGEventDetail object with no label, locale or reference and
	 * the data specified.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, int data) {
		this(id, null, null, null, data);
	}

	/**
	 * Create a TWGEventDetail object with no label, locale or reference and
	 * the data specified.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, long data) {
		this(id, null, null, null, data);
	}

	/**
	 * Create a TWGEventDetail object with no label, locale or reference and
	 * the data specified.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param data - The boolean data info.
	 */
	public TWGEventDetail(String id, boolean data) {
		this(id, null, null, null, data);
	}

	/**
	 * Create a TWGEventDetail object with no label, locale or reference and
	 * the data specified.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, float data) {
		this(id, null, null, null, data);
	}

	/**
	 * Create a TWGEventDetail object with no label, locale or reference and
	 * the data specified.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, double data) {
		this(id, null, null, null, data);
	}

	/**
	 * Create a TWGEventDetail object with no label, locale or reference and
	 * the data specified.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, byte[] data) {
		this(id, null, null, null, data);
	}

	/**
	 * Create a TWGEventDetail object with no label, locale or reference and
	 * the data specified.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, String data) {
		this(id, null, null, null, data);
	}

	/**
	 * Create a TWGEventDetail object with no label, locale or reference and
	 * the data specified.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, java.util.Date data) {
		this(id, null, null, null, data);
	}

	/**
	 * Create a TWGEventDetail object with no label, locale or reference.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param dataType - The data type description.
	 * @param data - The data.
	 */
	public TWGEventDetail(String id, int dataType, Object data) {
		// Nothing ties data to dataType here. Writing, sizing, copying and printing cast data by
		// dataType, so data must be the boxed type the matching setData would store, with Byte[]
		// for TYPE_OCTET. Anything else fails with ClassCastException.
		this(id, null, null, null);
		this.dataType = dataType;
		this.data = data;
	}

	/**
	 * Create a TWGEventDetail object.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param label - The label used to describe this event detail.
	 * @param labelLocale - The locale of the label.
	 * @param reference - The information used from the event source to identify this
	 *        event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, String label, Locale labelLocale, String reference, byte data) {
		this(id, label, labelLocale, reference);
		setData(data);
	}

	/**
	 * Create a TWGEventDetail object.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param label - The label used to describe this event detail.
	 * @param labelLocale - The locale of the label.
	 * @param reference - The information used from the event source to identify this
	 *        event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, String label, Locale labelLocale, String reference, char data) {
		this(id, label, labelLocale, reference);
		setData(data);
	}

	/**
	 * Create a TWGEventDetail object.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param label - The label used to describe this event detail.
	 * @param labelLocale - The locale of the label.
	 * @param reference - The information used from the event source to identify this
	 *        event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, String label, Locale labelLocale, String reference, short data) {
		this(id, label, labelLocale, reference);
		setData(data);
	}

	/**
	 * Create a TWGEventDetail object.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param label - The label used to describe this event detail.
	 * @param labelLocale - The locale of the label.
	 * @param reference - The information used from the event source to identify this
	 *        event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, String label, Locale labelLocale, String reference, int data) {
		this(id, label, labelLocale, reference);
		setData(data);
	}

	/**
	 * Create a TWGEventDetail object.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param label - The label used to describe this event detail.
	 * @param labelLocale - The locale of the label.
	 * @param reference - The information used from the event source to identify this
	 *        event detail.
	 * @param data - The data value.
	 */
	public TWGEventDetail(String id, String label, Locale labelLocale, String reference, long data) {
		this(id, label, labelLocale, reference);
		setData(data);
	}

	/**
	 * Create a TWGEventDetail object.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param label - The label used to describe this event detail.
	 * @param labelLocale - The locale of the label.
	 * @param reference - The information used from the event source to identify this
	 *        event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, String label, Locale labelLocale, String reference, boolean data) {
		this(id, label, labelLocale, reference);
		setData(data);
	}

	/**
	 * Create a TWGEventDetail object.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param label - The label used to describe this event detail.
	 * @param labelLocale - The locale of the label.
	 * @param reference - The information used from the event source to identify this
	 *        event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, String label, Locale labelLocale, String reference, float data) {
		this(id, label, labelLocale, reference);
		setData(data);
	}

	/**
	 * Create a TWGEventDetail object.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param label - The label used to describe this event detail.
	 * @param labelLocale - The locale of the label.
	 * @param reference - The information used from the event source to identify this
	 *        event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, String label, Locale labelLocale, String reference, double data) {
		this(id, label, labelLocale, reference);
		setData(data);
	}

	/**
	 * Create a TWGEventDetail object.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param label - The label used to describe this event detail.
	 * @param labelLocale - The locale of the label.
	 * @param reference - The information used from the event source to identify this
	 *        event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, String label, Locale labelLocale, String reference, byte[] data) {
		this(id, label, labelLocale, reference);
		setData(data);
	}

	/**
	 * Create a TWGEventDetail object.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param label - The label used to describe this event detail.
	 * @param labelLocale - The locale of the label.
	 * @param reference - The information used from the event source to identify this
	 *        event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, String label, Locale labelLocale, String reference, String data) {
		this(id, label, labelLocale, reference);
		setData(data);
	}

	/**
	 * Create a TWGEventDetail object.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param label - The label used to describe this event detail.
	 * @param labelLocale - The locale of the label.
	 * @param reference - The information used from the event source to identify this
	 *        event detail.
	 * @param data - The data info.
	 */
	public TWGEventDetail(String id, String label, Locale labelLocale, String reference, java.util.Date data) {
		this(id, label, labelLocale, reference);
		setData(data);
	}

	/**
	 * Create a TWGEventDetail object.
	 * 
	 * @param ed - The TWGEventDetail to copy.
	 */
	public TWGEventDetail(TWGEventDetail ed) {
		// Data is rebuilt through setData, so octet arrays and dates get new containers instead of
		// sharing the source's. If the source has no data, only its type is copied. For a type not
		// listed below, data is not copied either.
		this.setId(ed.getId());
		this.setLabel(ed.getLabel());
		this.setLabelLocale(ed.getLabelLocale());
		this.setReference(ed.getReference());
		this.setDataType(ed.getDataType());
		this.setFlags(ed.getFlags());

		if (ed.getData() != null) {
			switch (ed.getDataType()) {
			case TYPE_UNICHAR:
			case TYPE_CHAR:
				this.setData(((Character) ed.getData()).charValue());
				// As on read, setData(char) always sets TYPE_UNICHAR, so the source's type is put
				// back afterwards.
				this.setDataType(ed.getDataType());
				break;

			case TYPE_STRING:
				this.setData((String) ed.getData());
				break;

			case TYPE_BOOLEAN:
				this.setData(((Boolean) ed.getData()).booleanValue());
				break;

			case TYPE_BYTE:
				this.setData(((Byte) (ed.getData())).byteValue());
				break;

			case TYPE_SHORT:
				this.setData(((Short) (ed.getData())).shortValue());
				break;

			case TYPE_DOUBLE:
				this.setData(((Double) (ed.getData())).doubleValue());
				break;

			case TYPE_FLOAT:
				this.setData(((Float) (ed.getData())).floatValue());
				break;

			case TYPE_DATETIME:
				this.setData((java.util.Date) (ed.getData()));
				break;

			case TYPE_LONG:
				this.setData(((Long) (ed.getData())).longValue());
				break;

			case TYPE_INT:
				this.setData(((Integer) (ed.getData())).intValue());
				break;

			case TYPE_OCTET:
				// The stored Byte[] is unboxed here because setData(byte[]) boxes it again into a
				// new array.
				Byte[] data = (Byte[]) ed.getData();
				byte[] byteArray = new byte[data.length];
				for (int i = 0; i < data.length; i++) {
					byteArray[i] = data[i].byteValue();
				}
				this.setData(byteArray);
				break;

			default:
			}
		}
	}

	/**
	 * Create a TWGEventDetail object.
	 * 
	 * @param id - The unique ID for this event detail.
	 * @param label - The label used to describe this event detail.
	 * @param labelLocale - The labelLocale associated with label and reference.
	 * @param reference - The information used from the event source to identify this
	 *        event detail.
	 */
	private TWGEventDetail(String id, String label, Locale labelLocale, String reference) {
		this.setId(id);
		this.setLabel(label);
		this.setLabelLocale(labelLocale);
		this.setReference(reference);
	}

	/**
	 * Set the unique identifier for this event detail.
	 * 
	 * @param id - The unique ID for this event detail.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Get the unique identifier for this event detail.
	 * 
	 * @return id - The unique ID for this event detail.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set the label for this event detail.
	 * 
	 * @param label - The label used to describe this event detail.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Return the label for this event detail.
	 * 
	 * @return label - The label used to describe this event detail.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Set the locale for this event detail.
	 * 
	 * @param locale - The locale associated with the label.
	 */
	public void setLabelLocale(Locale locale) {
		labelLocale = locale;
	}

	/**
	 * Return the locale of the label for this event detail.
	 * 
	 * @return labelLocale - The labelLocale associated with the label.
	 */
	public Locale getLabelLocale() {
		return labelLocale;
	}

	/**
	 * Set the reference for this event detail.
	 * 
	 * @param reference - The information used from the event source to identify this
	 *        event detail.
	 */
	public void setReference(String reference) {
		this.reference = reference;
	}

	/**
	 * Return the reference for this event detail.
	 * 
	 * @return reference - The information used from the event source to identify
	 *         this event detail.
	 */
	public String getReference() {
		return reference;
	}

	/**
	 * Return the dataType.
	 * 
	 * @return dataType
	 */
	public int getDataType() {
		return dataType;
	}

	/**
	 * Set the dataType.
	 * 
	 * @param type
	 */
	private void setDataType(int type) {
		dataType = type;
	}

	/**
	 * Return the data.
	 * 
	 * @return data
	 */
	public Object getData() {
		return data;
	}

	/**
	 * Store the data internally as a byte object.
	 * 
	 * @param data
	 */
	public void setData(byte data) {
		dataType = TYPE_BYTE;
		this.data = new Byte(data);
	}

	/**
	 * Store the data internally as a character object.
	 * 
	 * @param data
	 */
	public void setData(char data) {
		dataType = TYPE_UNICHAR;
		this.data = new Character(data);
	}

	/**
	 * Store the data internally as a short object.
	 * 
	 * @param data
	 */
	public void setData(short data) {
		dataType = TYPE_SHORT;
		this.data = new Short(data);
	}

	/**
	 * Store the data internally as a int object.
	 * 
	 * @param data
	 */
	public void setData(int data) {
		dataType = TYPE_INT;
		this.data = new Integer(data);
	}

	/**
	 * Store the data internally as a long object.
	 * 
	 * @param data
	 */
	public void setData(long data) {
		dataType = TYPE_LONG;
		this.data = new Long(data);
	}

	/**
	 * Store the data internally as a Boolean object.
	 * 
	 * @param data
	 */
	public void setData(boolean data) {
		dataType = TYPE_BOOLEAN;
		this.data = new Boolean(data);
	}

	/**
	 * Store the data internally as a float object.
	 * 
	 * @param data
	 */
	public void setData(float data) {
		dataType = TYPE_FLOAT;
		this.data = new Float(data);
	}

	/**
	 * Store the data internally as a Double object.
	 * 
	 * @param data
	 */
	public void setData(double data) {
		dataType = TYPE_DOUBLE;
		this.data = new Double(data);
	}

	/**
	 * Store the data internally as a Byte array object.
	 * 
	 * @param data
	 */
	public void setData(byte[] data) {
		dataType = TYPE_OCTET;
		// A null array is stored as null, still with type TYPE_OCTET, and is then neither written
		// nor counted in the size.
		if (data != null) {
			int len = data.length;
			Byte[] bytes = new Byte[len];
			for (int i = 0; i < len; i++) {
				bytes[i] = new Byte(data[i]);
			}
			this.data = bytes;
		} else {
			this.data = data;
		}
	}

	/**
	 * Store the data internally as a String object.
	 * 
	 * @param data
	 */
	public void setData(String data) {
		dataType = TYPE_STRING;
		if (data != null)
			this.data = new String(data);
		else
			this.data = null;
	}

	/**
	 * Store the data internally as a Date object.
	 * 
	 * @param data
	 */
	public void setData(java.util.Date data) {
		dataType = TYPE_DATETIME;
		// data must not be null, since its getTime() is called. The stored Date is a new one, so
		// later changes to the caller's Date do not reach this detail.
		this.data = new Date(data.getTime());
	}

	/**
	 * Allocates exactly sizeOfTWGEventDetail() bytes and writes this detail at the buffer's
	 * current offset.
	 */
	public IntelByteBuffer toIntelByteBuffer() {
		IntelByteBuffer buf = new IntelByteBuffer(this.sizeOfTWGEventDetail());
		this.writeIntelByteBuffer(buf);

		return buf;
	}

	/**
	 * Writes at the buffer's current offset and advances it past the detail.
	 */
	public int writeIntelByteBuffer(IntelByteBuffer buf) {
		int newOff = writeIntelByteBuffer(buf, buf.GetOffset());
		buf.SetOffset(newOff);
		return newOff;

	}

	/**
	 * Writes this detail at off, relative to the buffer's current start. The start is moved to
	 * start+off and the offset reset to 0, so every offset stored in the header is relative to the
	 * beginning of this detail. Both are restored before returning. The result is off plus the
	 * encoded length, which is where a following detail would go.
	 */
	public int writeIntelByteBuffer(IntelByteBuffer buf, int off) {
		int savedStart = buf.GetStart();
		int savedOffset = buf.GetOffset();

		buf.SetStart(savedStart + off);
		buf.SetOffset(0);

		// The header is nine 4-byte fields: overall length, header size, the offsets of id, label,
		// locale and reference, the data type, the data offset and the flags. Variable parts
		// follow the header in that order, with the data last.
		int overallLen = sizeOfTWGEventDetail();
		// appendOff starts at the header size, 36, and each appended string advances it. Because
		// the header occupies offset 0, a stored offset of 0 can only mean the field is absent.
		int appendOff = sizeOfHdr();
		buf.WriteLONG(overallLen); // Overall length of uniEventDetail
		buf.WriteLONG(appendOff); // Offset of data
		// Include all strings
		if (this.getId() != null) {
			buf.WriteLONG(appendOff);
			appendOff = buf.WriteCompUnicode(this.getId(), appendOff);
		} else
			buf.WriteLONG(0);
		if (this.getLabel() != null) {
			buf.WriteLONG(appendOff);
			appendOff = buf.WriteCompUnicode(this.getLabel(), appendOff);
		} else
			buf.WriteLONG(0);
		if (this.labelLocale != null) {
			buf.WriteLONG(appendOff);
			appendOff = buf.WriteASCIIZ(this.getLabelLocale().toString(), appendOff);
		} else
			buf.WriteLONG(0);
		if (this.getReference() != null) {
			buf.WriteLONG(appendOff);
			appendOff = buf.WriteCompUnicode(this.getReference(), appendOff);
		} else
			buf.WriteLONG(0);
		// Data type
		buf.WriteLONG(this.getDataType());
		// The data goes after all four strings, so its offset is appendOff as it stands once the
		// strings are written.
		if (this.getData() != null)
			buf.WriteLONG(appendOff);
		else
			buf.WriteLONG(0);
		buf.WriteLONG(this.getFlags());

		if (this.getData() != null) {
			switch (this.getDataType()) {
			case TWGEventDetail.TYPE_CHAR: {
				char ch = ((Character) this.getData()).charValue();
				// Only one byte is written, so the char's upper 8 bits are dropped.
				buf.WriteCHAR((byte) ch, appendOff);
				break;
			}
			case TWGEventDetail.TYPE_UNICHAR:
				char ch = ((Character) this.getData()).charValue();
				buf.WriteUnicode(ch, appendOff);
				break;
			case TWGEventDetail.TYPE_BYTE:
				byte b = ((Byte) this.getData()).byteValue();
				buf.WriteCHAR(b, appendOff);
				break;
			case TWGEventDetail.TYPE_SHORT: {
				short s = ((Short) this.getData()).shortValue();
				buf.WriteSHORT(s, appendOff);
				break;
			}
			case TWGEventDetail.TYPE_INT: {
				int value = ((Integer) this.getData()).intValue();
				buf.WriteLONG(value, appendOff);
				break;
			}
			case TWGEventDetail.TYPE_LONG: {
				long value = ((Long) this.getData()).longValue();
				buf.WriteLong64(value, appendOff);
				break;
			}
			case TWGEventDetail.TYPE_BOOLEAN: {
				boolean value = ((Boolean) this.getData()).booleanValue();
				if (value)
					buf.WriteCHAR((byte) (1), appendOff);
				else
					buf.WriteCHAR((byte) (0), appendOff);
				break;
			}
			case TWGEventDetail.TYPE_FLOAT: {
				float f = ((Float) this.getData()).floatValue();
				buf.WriteFloat(f, appendOff);
				break;
			}
			case TWGEventDetail.TYPE_DOUBLE: {
				double d = ((Double) this.getData()).doubleValue();
				buf.WriteDouble(d, appendOff);
				break;
			}
			case TWGEventDetail.TYPE_OCTET: {
				int len = ((Byte[]) this.getData()).length;
				byte[] tmpData;

				// Octet data is a 4-byte count followed by the bytes. WriteLONG returns the offset
				// just past the count. An empty array writes only the count.
				appendOff = buf.WriteLONG(len, appendOff);
				if (len > 0) {
					tmpData = new byte[len];
					for (int i = 0; i < len; i++)
						tmpData[i] = ((Byte[]) this.getData())[i].byteValue();
					buf.WriteCHARArray(tmpData, appendOff);
				}
				break;
			}
			case TWGEventDetail.TYPE_STRING: {
				String str = (String) this.getData();
				if (str != null) {
					// The stored length is the encoded length of the string, not its character
					// count. The reader treats a stored length of 0 as a null string.
					int len = IntelByteBuffer.GetCompUnicodeLength(str);
					appendOff = buf.WriteLONG(len, appendOff);
					buf.WriteCompUnicode(str, appendOff);
				} else
					buf.WriteLONG(0, appendOff);
				break;
			}
			case TWGEventDetail.TYPE_DATETIME: {
				buf.WriteLong64(((java.util.Date) this.getData()).getTime(), appendOff);
				break;
			}
			}
		}

		buf.SetStart(savedStart);
		buf.SetOffset(savedOffset);
		return off + overallLen;
	}
	// end of writeIntelByteBuffer

	public TWGEventDetail(IntelByteBuffer buf) {
		// Reads at the buffer's current offset and advances it past the detail.
		int newOff = readTWGEventDetail(buf, buf.GetOffset());
		buf.SetOffset(newOff);
	}

	/**
	 * Reads at off without moving the buffer's offset.
	 */
	public TWGEventDetail(IntelByteBuffer buf, int off) {
		readTWGEventDetail(buf, off);
	}

	/**
	 * Reads one detail at off, relative to the buffer's current start. It rebases the start the
	 * same way writeIntelByteBuffer does and restores start and offset afterwards. It returns off
	 * plus the stored overall length, so the caller steps over the whole encoded detail however
	 * much of it was read.
	 */
	public int readTWGEventDetail(IntelByteBuffer buf, int off) {
		int savedStart = buf.GetStart();
		int savedOffset = buf.GetOffset();

		buf.SetStart(savedStart + off);
		buf.SetOffset(0);

		int overallLen, offData, offId, offLabel, offLabelLocale, offReference;
		int dataType;
		overallLen = buf.ReadLONG();
		buf.ReadLONG(); // skip the offData
		offId = buf.ReadLONG();
		offLabel = buf.ReadLONG();
		offLabelLocale = buf.ReadLONG();
		offReference = buf.ReadLONG();
		dataType = buf.ReadLONG();
		offData = buf.ReadLONG();
		this.setFlags(buf.ReadLONG());

		// Zero offsets mark absent strings, and those fields are left untouched.
		if (offId > 0)
			id = buf.ReadCompUnicode(offId);
		if (offLabel > 0)
			label = buf.ReadCompUnicode(offLabel);
		if (offLabelLocale > 0) {
			String locale = new String(buf.ReadASCIIZ(offLabelLocale));
			// The locale was written as the ASCII form of Locale.toString() and is converted back
			// here.
			labelLocale = TWGLocale.toLocale(locale);
		}
		if (offReference > 0)
			reference = buf.ReadCompUnicode(offReference);
		// An offset of 0 means no data was written; only the type is kept, and data is left as it
		// was. For a type outside the cases below, neither data nor type is set.
		if (offData > 0) {
			byte b;
			byte[] tmpData;
			switch (dataType) {
			case TWGEventDetail.TYPE_CHAR:
				setData((char) buf.ReadCHAR(offData));
				// setData(char) records TYPE_UNICHAR, so the one-byte type is restored after it.
				// Swapping these two lines would lose TYPE_CHAR.
				setDataType(dataType);
				break;
			case TWGEventDetail.TYPE_UNICHAR:
				setData(buf.ReadUnicode(offData));
				break;
			case TWGEventDetail.TYPE_BYTE:
				setData(buf.ReadCHAR(offData));
				break;
			case TWGEventDetail.TYPE_SHORT:
				setData(buf.ReadSHORT(offData));
				break;
			case TWGEventDetail.TYPE_INT:
				setData(buf.ReadLONG(offData));
				break;
			case TWGEventDetail.TYPE_LONG:
				setData(buf.ReadLong64(offData));
				break;
			case TWGEventDetail.TYPE_BOOLEAN: {
				// Any nonzero byte reads as true; writing stores only 0 or 1.
				b = buf.ReadCHAR(offData);
				if (b == 0)
					setData(false);
				else
					setData(true);
				break;
			}
			case TWGEventDetail.TYPE_FLOAT:
				setData(buf.ReadFloat(offData));
				break;
			case TWGEventDetail.TYPE_DOUBLE:
				setData(buf.ReadDouble(offData));
				break;
			case TWGEventDetail.TYPE_OCTET: {
				int len = buf.ReadLONG(offData);
				// The bytes start right after the 4-byte count.
				tmpData = buf.ReadCHARArray(offData + 4, len);
				setData(tmpData);
				break;
			}
			case TWGEventDetail.TYPE_STRING: {
				int len = buf.ReadLONG(offData);
				// A zero length reads back as null rather than as an empty string.
				if (len != 0)
					setData(buf.ReadCompUnicode(offData + 4));
				else
					setData((String) null);
				break;
			}
			case TWGEventDetail.TYPE_DATETIME: {
				setData(new Date(buf.ReadLong64(offData)));
				break;
			}
			}
		} else
			setDataType(dataType);

		buf.SetStart(savedStart);
		buf.SetOffset(savedOffset);

		return off + overallLen;
	}

	// end of method readTWGEventDetail

	public static int sizeOfHdr() {
		// Nine 4-byte fields make 36 bytes. The second field is written as this value and skipped
		// when read.
		return 4 + // overall length (4)
		4 + // offData (4)
		4 + // offId (4)
		4 + // offLabel (4)
		4 + // offLabelLocale (4)
		4 + // offReference (4)
		4 + // dataType (4)
		4 + // data (4)
		4; // flags (4)
	}

	/**
	 * This must match byte for byte what writeIntelByteBuffer emits. toIntelByteBuffer allocates
	 * exactly this size, and the header records it as the overall length, so any change to the
	 * encoding must be made here as well. Example: a detail with only an id and an int holds 36 +
	 * the id's encoded length + 4.
	 */
	public int sizeOfTWGEventDetail() {
		int size = 0;

		size += sizeOfHdr();

		// Include all strings
		if (this.id != null)
			size += IntelByteBuffer.GetCompUnicodeLength(this.id);
		if (this.label != null)
			size += IntelByteBuffer.GetCompUnicodeLength(this.label);
		if (this.labelLocale != null)
			size += IntelByteBuffer.GetASCIIZLength(this.labelLocale.toString());
		if (this.reference != null)
			size += IntelByteBuffer.GetCompUnicodeLength(this.reference);
		// Digest the data fields
		if (this.getData() != null) {
			switch (this.dataType) {
			// These sizes follow what the writer emits for each type: one byte for CHAR, BYTE and
			// BOOLEAN, two for SHORT and UNICHAR, and eight for the millisecond value of a date.
			case TWGEventDetail.TYPE_CHAR:
			case TWGEventDetail.TYPE_BYTE:
			case TWGEventDetail.TYPE_BOOLEAN:
				size += TWGEventDetail.SIZEOF_TYPE_CHAR;
				break;
			case TWGEventDetail.TYPE_SHORT:
			case TWGEventDetail.TYPE_UNICHAR:
				size += TWGEventDetail.SIZEOF_TYPE_SHORT;
				break;
			case TWGEventDetail.TYPE_INT:
				size += TWGEventDetail.SIZEOF_TYPE_INT;
				break;
			case TWGEventDetail.TYPE_LONG:
				size += TWGEventDetail.SIZEOF_TYPE_LONG;
				break;
			case TWGEventDetail.TYPE_FLOAT:
				size += TWGEventDetail.SIZEOF_TYPE_FLOAT;
				break;
			case TWGEventDetail.TYPE_DOUBLE:
				size += TWGEventDetail.SIZEOF_TYPE_DOUBLE;
				break;
			case TWGEventDetail.TYPE_OCTET:
				size += 4; // this is for store length
				if (this.getData() != null)
					size += ((Byte[]) this.getData()).length;
				break;
			case TWGEventDetail.TYPE_STRING:
				size += 4; // this is for store length
				if (this.getData() != null)
					size += IntelByteBuffer.GetCompUnicodeLength((String) this.getData());
				break;
			case TWGEventDetail.TYPE_DATETIME:
				size += TWGEventDetail.SIZEOF_TYPE_DATETIME;
				break;
			}
		}
		return size;
	}

	// -- Public Methods --------------------------------------//
	
	/**
	 * Return the data as a string with default locale and time zone.
	 * @return Event detail data as a string
	 */
	public String DataToString() {
		return DataToString(Locale.getDefault(), TimeZone.getDefault());
	}
	
	public String DataToString (Locale locale)
	{
		return DataToString(locale, TimeZone.getDefault());
	}

	public String DataToString(TimeZone timeZone)
	{
		return DataToString(Locale.getDefault(), timeZone);
	}
	
	public String DataToString(Locale locale, TimeZone timeZone)
	{
		String string = null;
		// Returns null when there is no data or when the type is not one listed below.
		if (data == null)
			return string;
		
		switch(dataType)
		{
		case TYPE_BOOLEAN:
			string = ((Boolean)getData()).toString();
			break;
		case TYPE_BYTE :
			string = ((Byte)getData()).toString();
			break;
		case TYPE_CHAR:
			string = ((Character)getData()).toString();
			break;
		case TYPE_DATETIME:
			DateFormat dateTimeFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.LONG,locale); 
			dateTimeFormatter.setTimeZone(timeZone);
			// The pattern changes apply only when the locale's formatter is a SimpleDateFormat;
			// any other formatter is used as is.
			if (dateTimeFormatter instanceof SimpleDateFormat) {
				String fmt = ((SimpleDateFormat)dateTimeFormatter).toPattern();
				// Widen a two-digit year pattern to four digits
				if (fmt.indexOf("yyyy") == -1) {
					// Example: "M/d/yy h:mm" has its first "yy" at index 4. head becomes "M/d/y"
					// and tail "y h:mm", giving "M/d/yyyy h:mm".
					int index = fmt.indexOf("yy");
					if (index != -1) {
						String head = fmt.substring(0, ++index);
						String tail = fmt.substring(index);
						fmt = head + "yy" + tail;
					}
				}
				// Any 'z' in the pattern counts as a time zone already present. Otherwise " z"
				// appends the zone name for timeZone.
				if (fmt.indexOf("z")== -1) fmt +=  " z";
				((SimpleDateFormat)dateTimeFormatter).applyPattern(fmt);
			}
			string = dateTimeFormatter.format((Date)getData());
			break;
		case TYPE_DOUBLE:
			string = ((Double)getData()).toString();
			break;
		case TYPE_FLOAT:
			string = ((Float)getData()).toString();
			break;
		case TYPE_LONG:
			string = ((Long)getData()).toString();
			break;
		case TYPE_OCTET:
			string = TWGEventDetail.ByteArrayToString((Byte[])getData());
			break;
		case TYPE_SHORT:
			string = ((Short)getData()).toString();
			break;
		case TYPE_STRING:
			string = (String)getData();
			break;
		case TYPE_INT :
			string = ((Integer)getData()).toString();
			break;
		case TYPE_UNICHAR:
			string = ((Character)getData()).toString();
			break;
		}
		
		return string;
	}
	
	public static String DataTypeToString(int dataType) {
		String str;

		switch (dataType) {
		case TWGEventDetail.TYPE_CHAR:
			str = "CHAR";
			break;
		case TWGEventDetail.TYPE_SHORT:
			str = "SHORT";
			break;
		case TWGEventDetail.TYPE_INT:
			str = "INT";
			break;
		case TWGEventDetail.TYPE_LONG:
			str = "LONG";
			break;
		case TWGEventDetail.TYPE_BOOLEAN:
			str = "BOOLEAN";
			break;
		case TWGEventDetail.TYPE_FLOAT:
			str = "FLOAT";
			break;
		case TWGEventDetail.TYPE_DOUBLE:
			str = "DOUBLE";
			break;
		case TWGEventDetail.TYPE_OCTET:
			str = "OCTET";
			break;
		case TWGEventDetail.TYPE_STRING:
			str = "STRING";
			break;
		case TWGEventDetail.TYPE_DATETIME:
			str = "DATE and TIME";
			break;
		case TWGEventDetail.TYPE_UNICHAR:
			str = "UNICHAR";
			break;
		case TWGEventDetail.TYPE_BYTE:
			str = "BYTE";
			break;
		default:
			str = "Unknown type";
			break;
		}

		return str;
	}

	// end of method DataTypeToString

	public int getFlags() {
		return flags;
	}

	public void setFlags(int f) {
		flags = f;
	}

	boolean isDisplayable() {
		// Bit 1 of flags hides the detail in the event log. Other bits are ignored here but are
		// still written out with the flags.
		if ((flags & FLAGS_HIDE_IN_EVENT_LOG) == FLAGS_HIDE_IN_EVENT_LOG)
			return false;
		else
			return true;
	}

	/**
	 * This only sets the bit; clearing it requires setFlags.
	 */
	void setHidden() {
		flags |= FLAGS_HIDE_IN_EVENT_LOG;
	}

	public void print() {
		System.out.print(toString());
	}

	public String getLabelAccessibleDescription() {
		return getLabel();
	}
	public String getValueAccessibleDescription() {
		return DataToString();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("\tEvent Detail        : (ID = " + this.getId() + ")\n");
		sb.append("\t\tLabel       : " + this.getLabel() + " (locale=" + this.getLabelLocale() + ")\n");
		sb.append("\t\tReference   : " + this.getReference() + "\n");
		sb.append("\t\tType        : " + DataTypeToString(this.getDataType()) + "\n");
		sb.append("\t\tValue       : ");
		if (this.data != null) {
			switch (dataType) {
			case TWGEventDetail.TYPE_CHAR: {
				sb.append(((Character) this.getData()).toString());
				break;
			}
			case TWGEventDetail.TYPE_UNICHAR: {
				sb.append(((Character) (this.getData())).toString());
				break;
			}
			case TWGEventDetail.TYPE_BYTE: {
				sb.append(((Byte) (this.getData())).toString());
				break;
			}
			case TWGEventDetail.TYPE_SHORT: {
				sb.append(((Short) (this.getData())).toString());
				break;
			}
			case TWGEventDetail.TYPE_INT: {
				sb.append(((Integer) (this.getData())).toString());
			}
				break;
			case TWGEventDetail.TYPE_LONG: {
				sb.append(((Long) (this.getData())).toString());
			}
				break;
			case TWGEventDetail.TYPE_BOOLEAN: {
				sb.append(((Boolean) (this.getData())).toString());
			}
				break;
			case TWGEventDetail.TYPE_FLOAT: {
				sb.append(((Float) (this.getData())).toString());
				break;
			}
			case TWGEventDetail.TYPE_DOUBLE: {
				sb.append(((Double) (this.getData())).toString());
				break;
			}
			case TWGEventDetail.TYPE_OCTET: {
				sb.append(TWGEventDetail.ByteArrayToString((Byte[]) (this.getData())));
				break;
			}
			case TWGEventDetail.TYPE_STRING: {
				sb.append((String) (this.getData()));
				break;
			}
			case TWGEventDetail.TYPE_DATETIME: {
				sb.append(((java.util.Date) (this.getData())).toString());
				break;
			}
			default:
				sb.append("<Unknown>");
			}
		} else
			sb.append("<null>");
		sb.append("\n");
		sb.append("\tFlags             = " + (this.isDisplayable() ? "Show" : "Hide") + "\n");

		return sb.toString();
	}

	// //end of method toString( )

	private static String byteArrayToString(byte[] buf, int begin, int len) {
		// Produces lower-case hex, two digits per byte, with no separators: {0x0A, 0xFF} gives
		// "0aff". The 0xFF mask keeps negative bytes from sign-extending to eight hex digits.
		int i;
		int end = begin + len;
		String s = "";
		String b;
		for (i = begin; i < end; i++) {
			b = Integer.toHexString(0xFF & buf[i]);
			if (b.length() < 2)
				b = "0" + b;
			s = s + b;
		}
		return s;
	}

	public static String ByteArrayToString(Byte[] buf) {
		int i;
		int len = buf.length;
		byte[] byteBuf = new byte[len];
		for (i = 0; i < len; i++) byteBuf[i] = buf[i].byteValue();
		return byteArrayToString(byteBuf, 0, len);
	}
}
