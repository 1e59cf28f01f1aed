package com.syrerio.tic;


/**
 * A typed value whose type code follows the Java class held in val; the buffer form is a 4-byte
 * type code followed by the payload.
 */
public class tic_data_type_value {

  private Object val;
	
  public static final int TIC_UCHAR      = 1;
  public static final int TIC_USHORT     = 2;
  public static final int TIC_ULONG      = 3;
  public static final int TIC_UQUAD      = 4;
  public static final int TIC_FLOAT      = 5;
  public static final int TIC_DOUBLE     = 6;
  public static final int TIC_STRING     = 7;
  public static final int TIC_OCTETSTRING= 8;
  public static final int TIC_DATETIME   = 9;
  /**
   * The high bit marks a value with unknown content and the low bits keep the type code, so
   * TIC_UNKNOWN_VALUE + TIC_ULONG is 0x80000003.
   */
  public static final int TIC_UNKNOWN_VALUE = (1 << 31);

  private static final byte[] NULL_OCTET = new byte[0];
  /**
   * Shared by every default-constructed instance; setUnknownValue makes a fresh one instead.
   */
  private static final UnknownDataTypeValue DEF_UNKNOWN = new UnknownDataTypeValue(TIC_UNKNOWN_VALUE + TIC_ULONG);


  public tic_data_type_value(byte value)
  {
	  this.val = new Byte(value);
  }

  public tic_data_type_value(short value)
  {
	  this.val = new Short(value);
  }

  public tic_data_type_value(int value)
  {
	  this.val = new Integer(value);
  }

  public tic_data_type_value(long value)
  {
	  this.val = new Long(value);
  }

  public tic_data_type_value(float value)
  {
	  this.val = new Float(value);
  }

  public tic_data_type_value(double value)
  {
	  this.val = new Double(value);
  }

  public tic_data_type_value(String value)
  {
	  this.val = new tic_string(value);
  }

  public tic_data_type_value(byte[] value,int offset,int length)
  {
	  this.val = new tic_octet(value,offset,length);
  }

  public tic_data_type_value(java.util.Date date)
  {
	  this.val = new tic_TimeBlock(date);
  }

  public tic_data_type_value()
  {
    val = DEF_UNKNOWN;
  }


  public void setStringValue(String value)
  {
	  this.val = new tic_string(value);
  }

  public void setIntegerValue(int value)
  {
	  this.val = new Integer(value);
  }

  public void setDoubleValue(double value)
  {
	  this.val = new Double(value);
  }

  public void setOctetValue(byte[] value,int offset,int length)
  {
	  this.val = new tic_octet(value,offset,length);
  }

  public void setUnknownValue()
  {
	  this.val = new UnknownDataTypeValue(TIC_UNKNOWN_VALUE + TIC_ULONG);
  }


  /**
   * Goes by the class of val, not by which constructor or setter ran. Unknown holders report their
   * own code, flag included.
   */
  public int getValueType()
  {
    if(val instanceof Integer)      return TIC_ULONG;
    if(val instanceof Double)       return TIC_DOUBLE;
    if(val instanceof tic_string)   return TIC_STRING;
    if(val instanceof tic_octet)    return TIC_OCTETSTRING;
    if(val instanceof tic_TimeBlock)return TIC_DATETIME;
    if(val instanceof Byte)         return TIC_UCHAR;
    if(val instanceof Short)        return TIC_USHORT;
    if(val instanceof Long)         return TIC_UQUAD;
    if(val instanceof Float)        return TIC_FLOAT;
    if(val instanceof UnknownDataTypeValue)
    	return ((UnknownDataTypeValue)val).tic_type;

    return TIC_UNKNOWN_VALUE + TIC_ULONG;
  }


  public int intValue()
  {
    if(val instanceof Number)
      return ((Number)val).intValue();

    // Integer.MIN_VALUE marks a non-numeric value; unlike the other getters, a date is not
    // converted here.
    return Integer.MIN_VALUE;
  }

  public long longValue()
  {
    if(val instanceof Number)
      return ((Number)val).longValue();

    if(val instanceof tic_TimeBlock)
      return ((tic_TimeBlock)val).getTime();

    return Long.MIN_VALUE;
  }

  public double doubleValue()
  {
    if(val instanceof Number)
      return ((Number)val).doubleValue();

    if(val instanceof tic_TimeBlock)
      return ((tic_TimeBlock)val).getTime();

    // The most negative finite double, not Double.MIN_VALUE, which is the smallest positive one.
    return -Double.MAX_VALUE;
  }

  public float floatValue()
  {
    if(val instanceof Number)
      return ((Number)val).floatValue();

    if(val instanceof tic_TimeBlock)
      return ((tic_TimeBlock)val).getTime();

    return -Float.MAX_VALUE;
  }

  public short shortValue()
  {
    if(val instanceof Number)
      return ((Number)val).shortValue();

    // The cast keeps only the low 16 bits of the time: 70000 becomes 4464.
    if(val instanceof tic_TimeBlock)
      return (short)((tic_TimeBlock)val).getTime();

    return Short.MIN_VALUE;
  }

  public byte byteValue()
  {
    if(val instanceof Number)
      return ((Number)val).byteValue();

    if(val instanceof tic_TimeBlock)
      return (byte)((tic_TimeBlock)val).getTime();

    return Byte.MIN_VALUE;
  }

  public byte[] octetValue()
  {
    if(val instanceof tic_octet)
      return ((tic_octet)val).toByteArray();

    // Null when val is not an octet string.
    return null;
  }


  public java.util.Date dateValue()
  {
    if(val instanceof tic_TimeBlock)
      return ((tic_TimeBlock)val).toDate();

    return null;
  }

  public String toString()
  {
    return val.toString();
  }


  /**
   * Must equal the bytes writeBuffer writes: 4 for the type code plus the payload, e.g. 6 for a
   * Short. Unknown values count the placeholder written for their base type.
   */
  public int getLengthNeeded()
  {
	int len = 4;
    int typ = getValueType();
    boolean is_unknown = val instanceof UnknownDataTypeValue;

    // Masking clears the unknown flag so an unknown value is sized like its base type.
    switch(typ & 0x7FFFFFFF) {
      case TIC_UCHAR: len += 1; break;
      case TIC_USHORT: len += 2; break;
      case TIC_ULONG: len += 4; break;
      case TIC_UQUAD: len += 8; break;
      case TIC_FLOAT: len += 4; break;
      case TIC_DOUBLE: len += 8; break;
      case TIC_STRING:
        if(is_unknown) {
            len += tic_string.getLengthNeeded("");
        } else {
        	len += ((tic_string)val).getLengthNeeded();
        }
        break;
      case TIC_OCTETSTRING: {
        if(is_unknown)
          len += tic_octet.getLengthNeeded(NULL_OCTET);
        else
          len += ((tic_octet)val).getLengthNeeded();
        break;
      }
      case TIC_DATETIME: len += 28; break;
      // Matches the 4-byte zero writeBuffer emits for unrecognized codes.
      default: len += 4; break;
    }

    return len;
  }


  public int writeBuffer(byte[] buf,int off)
  {
    int typ = getValueType();
    // The code goes out first, flag included, so readBuffer knows to skip rather than decode the
    // payload.
    off = ByteBuffer.WriteULONG(buf,typ,off);

    boolean is_unknown = val instanceof UnknownDataTypeValue;

    switch(typ & 0x7FFFFFFF) {
    case TIC_UCHAR: {
      // Unknown values write a zero or empty placeholder of the type's width, keeping the layout
      // that getLengthNeeded and readBuffer expect.
      if(is_unknown)
        off = ByteBuffer.WriteUCHAR(buf,0,off);
      else
        off = ByteBuffer.WriteUCHAR(buf,((Byte)val).shortValue(),off);
    } break;
    case TIC_USHORT: {
      if(is_unknown)
        off = ByteBuffer.WriteUSHORT(buf,0,off);
      else
        off = ByteBuffer.WriteUSHORT(buf,((Short)val).intValue(),off);
    } break;
    case TIC_ULONG: {
      if(is_unknown)
        off = ByteBuffer.WriteLONG(buf,0,off);
      else
        off = ByteBuffer.WriteLONG(buf,((Integer)val).intValue(),off);
    } break;
    case TIC_UQUAD: {
      if(is_unknown)
        off = ByteBuffer.WriteLong64(buf,0,off);
      else
        off = ByteBuffer.WriteLong64(buf,((Long)val).longValue(),off);
    } break;
    case TIC_FLOAT: {
      if(is_unknown)
        off = ByteBuffer.WriteFloat(buf,0,off);
      else
        off = ByteBuffer.WriteFloat(buf,((Float)val).floatValue(),off);
    } break;
    case TIC_DOUBLE: {
      if(is_unknown)
        off = ByteBuffer.WriteDouble(buf,0,off);
      else
        off = ByteBuffer.WriteDouble(buf,((Double)val).doubleValue(),off);
    } break;
    case TIC_STRING: {
      if(is_unknown)
        off = tic_string.writeBuffer("",buf,off);
      else
    	  off = ((tic_string)val).writeBuffer(buf,off);
    } break;
    case TIC_OCTETSTRING: {
      if(is_unknown)
        off = tic_octet.writeBuffer(NULL_OCTET,buf,off);
      else
    	  off = ((tic_octet)val).writeBuffer(buf,off);
    } break;
    case TIC_DATETIME: {
      if(is_unknown) {
    	tic_TimeBlock tb = new tic_TimeBlock();
        off = tb.writeBuffer(buf,off);
      } else
    	  off = ((tic_TimeBlock)val).writeBuffer(buf,off);
    } break;
    default:
      // skipValue reads this zero as a length of 0, so a reader advances exactly 4 bytes.
      off = ByteBuffer.WriteLONG(buf,0,off);
      break;
    }

    return off;
  }

  public int readBuffer(byte[] buf,int off)
  {
    int typ = ByteBuffer.ReadLONG(buf,off);
    off += 4;

    // With the flag set nothing is decoded; the offset advances by the fixed width of the base
    // type.
    boolean is_unknown = (typ & TIC_UNKNOWN_VALUE) != 0;

    if(is_unknown) {
      val = new UnknownDataTypeValue(typ);

      switch(typ & 0x7FFFFFFF) {
      case TIC_UCHAR: off += 1; break;
      case TIC_USHORT: off += 2; break;
      case TIC_ULONG: off += 4; break;
      case TIC_UQUAD: off += 8; break;
      case TIC_FLOAT: off += 4; break;
      case TIC_DOUBLE: off += 8; break;
      // Must match the empty placeholders writeBuffer emits for unknown strings and octet strings.
      case TIC_STRING: off += tic_string.getLengthNeeded(""); break;
      case TIC_OCTETSTRING: off += tic_octet.getLengthNeeded(NULL_OCTET); break;
      case TIC_DATETIME: off += 28; break;
      default: {
        // Unrecognized codes are taken to carry a 4-byte length prefix before their data.
        off = skipValue(buf,off);
      } break;
      }
    } else {
      switch(typ & 0x7FFFFFFF) {
      case TIC_UCHAR: {
        val = new Byte(ByteBuffer.ReadCHAR(buf, off));
        off += 1;
      } break;
      case TIC_USHORT: {
        val = new Short(ByteBuffer.ReadSHORT(buf, off));
        off += 2;
      } break;
      case TIC_ULONG: {
        val = new Integer(ByteBuffer.ReadLONG(buf, off));
        off += 4;
      } break;
      case TIC_UQUAD: {
        val = new Long(ByteBuffer.ReadLong64(buf, off));
        off += 8;
      } break;
      case TIC_FLOAT: {
        val = new Float(ByteBuffer.ReadFloat(buf, off));
        off += 4;
      } break;
      case TIC_DOUBLE: {
        val = new Double(ByteBuffer.ReadDouble(buf, off));
        off += 8;
      } break;
      case TIC_STRING: {
    	val = new tic_string();
    	off = ((tic_string)val).readBuffer(buf,off);
      } break;
      case TIC_OCTETSTRING: {
        val = new tic_octet();
        off = ((tic_octet)val).readBuffer(buf,off);
      } break;
      case TIC_DATETIME: {
    	val = new tic_TimeBlock();
    	off = ((tic_TimeBlock)val).readBuffer(buf,off);
      } break;
      default:
    	// The payload is skipped, not kept, so writing this value back emits only the flagged code
    	// and a 4-byte zero.
    	val = new UnknownDataTypeValue(typ | TIC_UNKNOWN_VALUE);

        off = skipValue(buf,off);
        break;
      }
    }

    return off;
  }

  /**
   * Reads a 4-byte length and returns the offset just past the data it covers.
   */
  private static int skipValue(byte[] buf,int off)
  {
    int len = ByteBuffer.ReadLONG(buf,off);
    off += 4;
    // Written as len > buf.length - off so that off + len cannot overflow; negative lengths are
    // rejected too.
    if(len < 0 || len > buf.length - off)
      throw new ArrayIndexOutOfBoundsException("Invalid value length " + len + " at offset " + off);
    return off + len;
  }

  public boolean isULONG() { return val instanceof Integer; }
  public boolean isDOUBLE() { return val instanceof Double; }
  public boolean isSTRING() { return val instanceof tic_string; }
  public boolean isOCTETSTRING() { return val instanceof tic_octet; }
  public boolean isDATETIME() { return val instanceof tic_TimeBlock; }
  public boolean isUCHAR() { return val instanceof Byte; }
  public boolean isUSHORT() { return val instanceof Short; }
  public boolean isUQUAD() { return val instanceof Long; }
  public boolean isFLOAT() { return val instanceof Float; }
  public boolean isUNKNOWN() { return val instanceof UnknownDataTypeValue; }

  public Object getValue() { return this.val; }

}
