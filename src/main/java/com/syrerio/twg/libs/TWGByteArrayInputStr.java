package com.syrerio.twg.libs;

import java.io.UTFDataFormatException;

/**
 * Reads the big-endian layout TWGByteArrayOutputStr writes. Running out of bytes raises
 * ArrayIndexOutOfBoundsException rather than EOFException.
 */
public class TWGByteArrayInputStr extends ByteArrayInputStr {

    private static int SIZEOF_INT = 4;
    private static int SIZEOF_SHORT = 2;

    public TWGByteArrayInputStr(byte[] buffer) {
        super(buffer);
    }

    public TWGByteArrayInputStr(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    /**
     * See the general contract of the readBoolean method of DataInput.
     * Bytes for this operation are read from the buffer beginning at position
     * and incrementing the position count.
     *
     * @return  true if value is non-zero; otherwise false.
     */
    public boolean readBoolean() {

        int buffer = 0;

        buffer = super.read();

        // A negative read() result means the buffer is used up; any nonzero byte counts as true,
        // not only 1.
        if (buffer < 0)
            throw new ArrayIndexOutOfBoundsException();
        else
            return buffer != 0;
    }

    /**
     * See the general contract of the readDouble method of DataInput.
     * Bytes for this operation are read from the buffer beginning at position
     * and incrementing the position count.
     *
     * @return The next double Byte.
     */
    public double readDouble() {

        return Double.longBitsToDouble(readLong());
    }

    /**
     * See the general contract of the readDoubleArray method of TWGDataInput.
     * Bytes for this operation are read from the buffer beginning at position
     * and incrementing the position count.
     *
     * @return The next double array.
     */
    public double[] readDoubleArray() {

        short length = 0;
        double[] value = null;

        length = readShort();

        // The count is a signed short, so at most 32767 elements. Any negative count yields null
        // with nothing more read, and 0 yields an empty array.
        if (length >= 0) {
            value = new double[length];

            for (int i = 0; i < length; i++)
                value[i] = readDouble();
        }
        return value;
    }

    /**
     * See the general contract of the readFloat method of DataInput.
     * Bytes for this operation are read from the buffer beginning at position
     * and incrementing the position count.
     *
     * @return The next float Byte.
     */
    public float readFloat() {

        return Float.intBitsToFloat(readInt());
    }

    /**
     * See the general contract of the readFloatArray method of TWGDataInput.
     * Bytes for this operation are read from the buffer beginning at position
     * and incrementing the position count.
     *
     * @return The next float array.
     */
    public float[] readFloatArray() {

        short length = 0;
        float[] value = null;

        length = readShort();

        // Same count rule as readDoubleArray.
        if (length >= 0) {
            value = new float[length];

            for (int i = 0; i < length; i++)
                value[i] = readFloat();
        }
        return value;
    }

    /**
     * See the general contract of the readInt method of DataInput.
     * Bytes for this operation are read from the buffer beginning at position
     * and incrementing the position count.
     *
     * @return The next integer value.
     */
    public int readInt() {

        int buffer = 0;
        int value = 0;

        for (int i = 0; i < SIZEOF_INT; i++) {
            buffer = super.read();
            if (buffer < 0)
                throw new ArrayIndexOutOfBoundsException();
            else
                value = (value << 8) + buffer;
        }
        return value;
    }

    /**
     * See the general contract of the readIntArray method of TWGDataInput.
     * Bytes for this operation are read from the buffer beginning at position
     * and incrementing the position count.
     *
     * @return The next integer array value.
     */
    public int[] readIntArray() {

        short length = 0;
        int[] value = null;

        length = readShort();

        // Same count rule as readDoubleArray.
        if (length >= 0) {
            value = new int[length];

            for (int i = 0; i < length; i++)
                value[i] = readInt();
        }
        return value;
    }

    /**
     * See the general contract of the readLong method of DataInput.
     * Bytes for this operation are read from the buffer beginning at position
     * and incrementing the position count.
     *
     * @return The next long value.
     */
    public long readLong() {

        // Java evaluates operands left to right, so the first int read is the high word. The low
        // word is masked so its sign bit does not borrow from the high word: high 1 and low -1
        // give 0x1FFFFFFFF.
        return ((long) readInt() << 32) + (readInt() & 0xFFFFFFFFL);
    }

    /**
     * See the general contract of the readLongArray method of TWGDataInput.
     * Bytes for this operation are read from the buffer beginning at position
     * and incrementing the position count.
     *
     * @return The next long array.
     */
    public long[] readLongArray() {

        short length = 0;
        long[] value = null;

        length = readShort();

        // Same count rule as readDoubleArray.
        if (length >= 0) {
            value = new long[length];

            for (int i = 0; i < length; i++)
                value[i] = readLong();
        }
        return value;
    }

    /**
     * See the general contract of the readShort method of DataInput.
     * Bytes for this operation are read from the buffer beginning at position
     * and incrementing the position count.
     *
     * @return The next short value.
     */
    public short readShort() {

        int buffer = 0;
        short value = 0;

        for (int i = 0; i < SIZEOF_SHORT; i++) {
            buffer = super.read();
            if (buffer < 0)
                throw new ArrayIndexOutOfBoundsException();
            else
                value = (short) ((value << 8) + buffer);
        }
        return value;
    }

    /**
     * See the general contract of the readUTF method of DataInput.
     * Bytes for this operation are read from the buffer beginning at position
     * and incrementing the position count.
     *
     * @return The next UTF String value.
     */
    public String readUTF() throws UTFDataFormatException {

        int buffer[] = {
                0, 0, 0
        };
        int bytes = 0;
        int length = 0;
        char[] value = null;

        // A length of 0xFFFF reads back as -1 and stands for a null string. Any other value is an
        // unsigned byte count up to 65534, so 0x8000 means 32768 bytes.
        bytes = readShort();
        if (bytes != -1) {
            bytes &= 0xFFFF;

            // Each char takes at least one byte, so the byte count bounds the char count; only the
            // first length entries end up in the string.
            value = new char[bytes];

            while (bytes > 0) {

                buffer[0] = super.read() & 0xFF;

                // Dispatch on the lead byte's high nibble: 0-7 mean one byte, 12-13 two, 14 three.
                // 8-11 (a continuation byte in lead position) and 15 are rejected. An exhausted
                // buffer gives -1, which masks to 0xFF, so running out of lead bytes also ends
                // here as a format error.
                switch (buffer[0] >> 4) {

                    // A raw zero byte decodes as char 0, although the writer encodes char 0 as two
                    // bytes.
                    case 0:
                    

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:

                        value[length] = (char) buffer[0];
                        length++;
                        bytes--;

                        break;

                    case 12:
                    case 13:

                        buffer[1] = super.read() & 0xFF;
                        // Example: 0xC3 0xA9 decodes to (0x03 << 6) | 0x29 = 0xE9.
                        value[length] = (char)
                                (((buffer[0] & 0x1F) << 6) | (buffer[1] & 0x3F));
                        length++;
                        bytes -= 2;

                        break;
                    case 14:

                        buffer[1] = super.read() & 0xFF;
                        buffer[2] = super.read() & 0xFF;
                        value[length] = (char)
                                (((buffer[0] & 0x0F) << 12) |
                                ((buffer[1] & 0x3F) << 6) | ((buffer[2] & 0x3F)));
                        length++;
                        bytes -= 3;

                        break;

                    default:
                        throw new UTFDataFormatException();
                }

            }
        }

        return (value != null ? new String(value, 0, length) : null);
    }

}
