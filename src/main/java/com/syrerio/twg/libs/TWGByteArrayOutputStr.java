package com.syrerio.twg.libs;

/**
 * Writes the big-endian layout TWGByteArrayInputStr reads back; arrays and strings carry a 2-byte
 * length prefix.
 */
public class TWGByteArrayOutputStr extends ByteArrayOutputStr {

    private static final int SIZEOF_SHORT = 2;

    /**
     * Returns the byte count writeUTF produces, prefix included. Char 0 counts 2 bytes and chars
     * above 0x7FF count 3, so "aé€" gives 2 + 1 + 2 + 3 = 8. Null gives 2, the size of the -1
     * marker. The 0xFFFE limit that writeUTF enforces is not checked here.
     */
    public static int lengthUTF(String value) {

        int length = 0;

        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                int character = value.charAt(i);
                if ((character >= 0x0001) && (character <= 0x007F))
                    length++;
                else
                if (character > 0x07FF)
                    length += 3;
                else
                    length += 2;
            }
        }
        // We also put length field +2 bytes
        return SIZEOF_SHORT + length;
    }

    public TWGByteArrayOutputStr() {
        super();
    }

    public TWGByteArrayOutputStr(int size) {
        super(size);
    }

    /**
     * writeBoolean -
     * See the general contract of the writeBoolean method in DataOutput.
     * Bytes for this operation are written to the buffer beginning at the
     * current count and incrementing the count of the number of bytes written.
     *
     * @param  (in)  value to be written to buffer
     */
    public void writeBoolean(boolean value) {

        super.write(value ? 1 : 0);
    }

    /**
     * writeDouble -
     * See the general contract of the writeDouble method in DataOutput.
     * Bytes for this operation are written to the buffer beginning at the
     * current count and incrementing the count of the number of bytes written.
     *
     * @param  (in)  value to be written to buffer
     */
    public void writeDouble(double value) {

        // doubleToLongBits folds every NaN into one bit pattern, so NaN payloads are not kept.
        writeLong(Double.doubleToLongBits(value));

    }

    /**
     * writeDouble -
     * See the general contract of the writeDouble method in DataOutput.
     * Bytes for this operation are written to the buffer beginning at the
     * current count and incrementing the count of the number of bytes written.
     *
     * @param  (in)  length of the array value to be written to buffer
     * @param  (in)  array of values to be written to buffer
     */
    public void writeDouble(short length, double[] value) {

        // The count is written as given and exactly that many elements follow, so value must hold
        // at least length items. A negative count writes only the prefix, and the reader turns any
        // negative count into null.
        writeShort(length);

        for (int i = 0; i < length; i++)
            writeDouble(value[i]);
    }

    /**
     * writeFloat -
     * See the general contract of the writeFloat method in DataOutput.
     * Bytes for this operation are written to the buffer beginning at the
     * current count and incrementing the count of the number of bytes written.
     *
     * @param  (in)  value to be written to buffer
     */
    public void writeFloat(float value) {

        // floatToIntBits folds every NaN into one bit pattern, so NaN payloads are not kept.
        writeInt(Float.floatToIntBits(value));

    }

    /**
     * writeFloat -
     * See the general contract of the writeFloat method in DataOutput.
     * Bytes for this operation are written to the buffer beginning at the
     * current count and incrementing the count of the number of bytes written.
     *
     * @param  (in)  length of the array value to be written to buffer
     * @param  (in)  array of values to be written to buffer
     */
    public void writeFloat(short length, float[] value) {

        // Same count rule as writeDouble(short, double[]).
        writeShort(length);

        for (int i = 0; i < length; i++)
            writeFloat(value[i]);
    }

    /**
     * writeInt -
     * See the general contract of the writeInt method in DataOutput.
     * Bytes for this operation are written to the buffer beginning at the
     * current count and incrementing the count of the number of bytes written.
     *
     * @param  (in)  value to be written to buffer
     */
    public void writeInt(int value) {

        // Most significant byte first, the order readInt rebuilds.
        super.write((value >>> 24) & 0xFF);
        super.write((value >>> 16) & 0xFF);
        super.write((value >>> 8) & 0xFF);
        super.write((value) & 0xFF);

    }

    /**
     * writeInt -
     * See the general contract of the writeInt method in DataOutput.
     * Bytes for this operation are written to the buffer beginning at the
     * current count and incrementing the count of the number of bytes written.
     *
     * @param  (in)  length of the array value to be written to buffer
     * @param  (in)  array of values to be written to buffer
     */
    public void writeInt(short length, int[] value) {

        // Same count rule as writeDouble(short, double[]).
        writeShort(length);

        for (int i = 0; i < length; i++)
            writeInt(value[i]);
    }

    /**
     * writeLong -
     * See the general contract of the writeLong method in DataOutput.
     * Bytes for this operation are written to the buffer beginning at the
     * current count and incrementing the count of the number of bytes written.
     *
     * @param  (in)  value to be written to buffer
     */
    public void writeLong(long value) {

        // Eight bytes, most significant first; readLong reads them back as a high int followed by
        // a low int.
        super.write(((int) ((value >>> 56) & 0xFF)));
        super.write(((int) ((value >>> 48) & 0xFF)));
        super.write(((int) ((value >>> 40) & 0xFF)));
        super.write(((int) ((value >>> 32) & 0xFF)));
        super.write(((int) ((value >>> 24) & 0xFF)));
        super.write(((int) ((value >>> 16) & 0xFF)));
        super.write(((int) ((value >>> 8) & 0xFF)));
        super.write(((int) ((value) & 0xFF)));

    }

    /**
     * writeLong -
     * See the general contract of the writeLong method in DataOutput.
     * Bytes for this operation are written to the buffer beginning at the
     * current count and incrementing the count of the number of bytes written.
     *
     * @param  (in)  length of the array value to be written to buffer
     * @param  (in)  array of values to be written to buffer
     */
    public void writeLong(short length, long[] value) {

        // Same count rule as writeDouble(short, double[]).
        writeShort(length);

        for (int i = 0; i < length; i++)
            writeLong(value[i]);
    }

    /**
     * writeShort -
     * See the general contract of the writeShort method in DataOutput.
     * Bytes for this operation are written to the buffer beginning at the
     * current count and incrementing the count of the number of bytes written.
     *
     * @param  (in)  value to be written to buffer
     */
    public void writeShort(short value) {

        // Shifting promotes the short to int with sign extension; the mask keeps just the wanted
        // byte, so -2 becomes 0xFF 0xFE.
        super.write((value >>> 8) & 0xFF);
        super.write((value) & 0xFF);
    }

    /**
     * writeUTF -
     * See the general contract of the writeUTF method in DataOutput.
     * Bytes for this operation are written to the buffer beginning at the
     * current count and incrementing the count of the number of bytes written.
     *
     * @param  (in)  value to be written to buffer
     */
    public void writeUTF(String value) {

        int length = 0;

        if (value != null) {
            // This first pass only sizes the output, because the length prefix has to precede the
            // character bytes.
            for (int i = 0; i < value.length(); i++) {
                int character = value.charAt(i);
                if ((character >= 0x0001) && (character <= 0x007F))
                    length++;
                else
                if (character > 0x07FF)
                    length += 3;
                else
                    length += 2;
            }

            // Right-justify length into 2 byte field (unsigned short; 0xFFFF is the null indicator)
            if (length > 0xFFFE)
                throw new IllegalArgumentException("encoded string too long: " + length + " bytes");
            // Write length to buffer
            super.write((length >>> 8) & 0xFF);
            super.write(length & 0xFF);

            for (int i = 0; i < value.length(); i++) {
                int character = value.charAt(i);
                // Char 0 is excluded here and goes to the two-byte branch as 0xC0 0x80, so the
                // encoded text never contains a zero byte.
                if ((character >= 0x0001) && (character <= 0x007F))
                    super.write(character);
                else
                if (character > 0x07FF) {
                    // Every char above 0x7FF, surrogates included, takes three bytes, so a
                    // supplementary character costs six. Example: 0x20AC becomes 0xE2 0x82 0xAC.
                    super.write(0xE0 | ((character >> 12) & 0x0F));
                    super.write(0x80 | ((character >> 6) & 0x3F));
                    super.write(0x80 | ((character) & 0x3F));
                } else {
                    super.write(0xC0 | ((character >> 6) & 0x1F));
                    super.write(0x80 | (character & 0x3F));
                }
            }

        }
        // Null string, so just write null indicator (-1)
        else {

            // -1 length is followed by NOTHING
            length = -1;

            // Write it to the buffer
            super.write((length >>> 8) & 0xFF);
            super.write(length & 0xFF);
        }

    }

}
