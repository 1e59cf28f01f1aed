/*
 * Carries one log message whose payload is either a byte dump or UTF text, chosen by masking level
 * with TWGRas.RAS_MSG_ALL and comparing it to RAS_MSG_DUMP_DATA. Every reader and writer uses the
 * same layout: long category, int level, int correlator, int seconds, short milliseconds, then
 * either a short length plus bytes or a modified-UTF string. The stream and RandomAccessFile
 * constructors parse this layout, and writeToFile and toByteArray produce it, so a change in field
 * order must be made in all four places.
 */
package com.syrerio.twg.log;

import com.syrerio.twg.libs.TWGByteArrayInputStr;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UTFDataFormatException;
import java.util.Date;

/**
 * This class represents a ras message (non-formatted message).
 */
public class TWGRasMsg extends TWGLogMsg {
   /**
    * May be longer than dumpLength; writers emit only the first dumpLength bytes, capped at
    * Short.MAX_VALUE.
    */
   protected byte[] dumpData;
   protected int dumpLength;


   public byte[] dumpData() { return dumpData; }

   public int dumpLength() { return dumpLength; }



   public long component() { return category; }


   public int type() { return level; }



   public TWGRasMsg() {}



   public TWGRasMsg(byte[] buf) throws UTFDataFormatException {
      this(new TWGByteArrayInputStr(buf));
   }



   public TWGRasMsg(TWGByteArrayInputStr sin) throws UTFDataFormatException {
      readTWGByteArray(sin);
   }


   public TWGRasMsg(long category,
                    int level,
                    int correlator,
                    int time,
                    short msec,
                    byte[] dumpData,
                    int dumpLength) {
      super(category, level, correlator, time, msec, null);
      this.dumpData = dumpData;
      this.dumpLength = dumpLength;
   }


   public TWGRasMsg(RandomAccessFile fin) throws IOException {
      int time;
      short timeMS;

      category = fin.readLong();
      level = fin.readInt();
      correlator = fin.readInt();
      time = fin.readInt();
      timeMS = fin.readShort();
      if ((level & TWGRas.RAS_MSG_ALL) == TWGRas.RAS_MSG_DUMP_DATA) {
         // Writers cap the length at Short.MAX_VALUE, so the signed short read back stays
         // non-negative.
         dumpLength = fin.readShort();
         dumpData = new byte[dumpLength];
         fin.readFully(dumpData);
      } else {
         text = fin.readUTF();
      }
      // The cast to long before multiplying keeps large second counts from overflowing int; for
      // example, time 5 and timeMS 250 give 5250 ms.
      timeStamp = new Date((((long)time) * 1000) + timeMS);
   }



   /**
    * Copies only the header fields and timestamp; dumpData and dumpLength keep their defaults, and
    * the text is replaced.
    */
   public TWGRasMsg(TWGRasMsg msg, String Text) {
      category = msg.category;
      level = msg.level;
      correlator = msg.correlator;
      timeStamp = msg.timeStamp;
      text = Text;
   }


   /**
    * Read a single message from a byte array.
    */
   public void readTWGByteArray(TWGByteArrayInputStr sin)
      throws UTFDataFormatException {
      int time;
      short timeMS;

      category = sin.readLong();
      level = sin.readInt();
      correlator = sin.readInt();
      time = sin.readInt();
      timeMS = sin.readShort();
      if ((level & TWGRas.RAS_MSG_ALL) == TWGRas.RAS_MSG_DUMP_DATA) {
         dumpLength = sin.readShort();
         dumpData = new byte[dumpLength];
         try {
            sin.read(dumpData);
         }
         catch (IOException e) {
            // Clears the partial dump and rethrows as UTFDataFormatException, with the IOException
            // as its cause, because that is the only checked exception the constructors declare.
            dumpLength = 0;
            text = "Error reading dump data";
            UTFDataFormatException udfx =
               new UTFDataFormatException(text);
            udfx.initCause(e);
            throw udfx;
         }
      } else {
         // Resetting dumpLength keeps toByteArray from sizing its buffer from a stale dump length.
         dumpLength = 0;
         text = sin.readUTF();
      }
      timeStamp = new Date((((long)time) * 1000) + timeMS);
   }


   /**
    * Write this object to a random access file.
    */
   public void writeToFile(RandomAccessFile raf) throws IOException {
      long millis = timeStamp.getTime();
      // Splits epoch millis back into the stored pair; 5250 ms becomes time 5 and timeMS 250.
      int time = (int) (millis / 1000);
      short timeMS = (short)(millis % 1000);

      raf.writeLong(category);
      raf.writeInt(level);
      raf.writeInt(correlator);
      raf.writeInt(time);
      raf.writeShort(timeMS);
      if ((level & TWGRas.RAS_MSG_ALL) == TWGRas.RAS_MSG_DUMP_DATA) {
         // The length goes out as a short, so anything past 32767 bytes is cut off.
         int length =
            (dumpLength <= Short.MAX_VALUE ? dumpLength : Short.MAX_VALUE);
         raf.writeShort(length);
         if (length>0)
            raf.write(dumpData, 0, length);
      } else {
         String string = (text != null ? text : "");
         try {
            raf.writeUTF(string);
         }
         catch (UTFDataFormatException exception) {
            // writeUTF rejects strings that encode to more than 65535 bytes; 2<<13 is 16384 chars,
            // and at most 3 bytes each gives 49152 bytes, so the retry fits.
            raf.writeUTF(string.substring(0, Math.min(string.length(),
                                                      2<<13)));
         }
      }
   }



   public byte[] toByteArray() {
      return toByteArray(false);
   }

   /**
    * Serialize this message to a byte array.
    * @param prepend - whether to write four zero bytes before the message data.
    */
   public byte[] toByteArray(boolean prepend){
      long millis = timeStamp.getTime();
      int time = (int) (millis / 1000);
      short timeMS = (short)(millis % 1000);

      ByteArrayOutputStream byteArrayOutputStream =
         new ByteArrayOutputStream(150+dumpLength);
      DataOutputStream sout =
         new DataOutputStream(byteArrayOutputStream);

      try {
	// Four zero bytes go ahead of the message, so a reader must skip them before parsing.
	if (prepend)
		sout.writeInt(0);

         sout.writeLong(category);
         sout.writeInt(level);
         sout.writeInt(correlator);
         sout.writeInt(time);
         sout.writeShort(timeMS);
         if ((level & TWGRas.RAS_MSG_ALL) == TWGRas.RAS_MSG_DUMP_DATA) {
            int length =
               (dumpLength <= Short.MAX_VALUE ? dumpLength : Short.MAX_VALUE);
            sout.writeShort(length);
            if (length>0)
               sout.write(dumpData, 0, length);
         } else {
            String string = (text != null ? text : "");
            try {
               sout.writeUTF(string);
            }
            catch (UTFDataFormatException exception) {
               // Same 16384-char fallback as writeToFile, for the same 65535-byte writeUTF limit.
               sout.writeUTF(string.substring(0, Math.min(string.length(),
                                                          16384)));
            }
         }
      }
      catch (IOException e) {}
      // Any IOException above is ignored, so whatever bytes were written before it are returned.
      return byteArrayOutputStream.toByteArray();
   }
}
