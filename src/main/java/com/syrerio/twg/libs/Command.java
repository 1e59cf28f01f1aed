/*
 * Carries one request or reply between service nodes and turns it into a flat packet and back. It
 * holds a command code, a return code, two growable lists of byte-array parameters (inputs for the
 * request, outputs for the reply), a destination and return address, session bits, flag bits and
 * an id. A requester fills inputs and calls MakeFlatInputBuffer, which assigns a fresh id. The
 * receiver rebuilds the command with UseFlatInputBuffer, adopting that id and swapping the
 * addresses, then attaches outputs and calls MakeFlatOutputBuffer. The requester accepts the reply
 * through UseFlatOutputBuffer only when the ids match. Object parameters pass through one static
 * Deflater and Inflater shared under the class lock, and the remaining methods build text for
 * diagnostics.
 */
package com.syrerio.twg.libs;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.StreamCorruptedException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

public class Command implements ServicePrint
{
    /**
     * Starting value of cmd_timeout for new commands and after ResetInput.
     */
    public static final int DEFAULT_CMD_TIMEOUT = 15000;

    /**
     * Session mode values occupy the low two bits of session_mode; SessionMode masks with 0x03 to
     * read them back.
     */
    public static final byte SESSION_NONE = 0x00;
    public static final byte SESSION_REQUIRED = 0x01;
    public static final byte SESSION_PREFERRED = 0x02;

    // command types
    public static final byte COMMAND_TYPE_INPUT = 0x01;
    public static final byte COMMAND_TYPE_OUTPUT = 0x02;

    // command return codes
    public static final long CMDRET_SEND_FAILED = 0xFFFF0000L;
    public static final long CMDRET_SECURE_FAIL = 0xFFFF0001L;
    public static final long CMDRET_SEND_TIMEOUT = 0xFFFF0002L;
    public static final long CMDRET_SERVICEFAILED = 0xFFFF0003L;
    public static final long CMDRET_ENCRYPT_FAIL = 0xFFFF0004L;
    public static final long CMDRET_INVALID_DEST_ADDRESS = 0xFFFF0005L;
    public static final long CMDRET_NO_LOCAL_SVCNODE_IMPL = 0xFFFF0006L;
    public static final long CMDRET_CREATE_CMDPKT_FAILED = 0xFFFF0007L;
    public static final long CMDRET_ENQUEUE_LOCAL_FAILED = 0xFFFF0008L;
    /**
     * Base of a family of codes: the low 12 bits carry CMD_SENDER_FLAG in bits 8-11 and a failure
     * reason from the byte constants below in bits 0-7, as ReturnCodeToString decodes.
     */
    public static final long CMDRET_SEND_BUFFER_FAILED = 0xFFFF1000L;
    /**
     * Reason codes that go into the low byte of a CMDRET_SEND_BUFFER_FAILED code.
     */
    public static final byte ENQUEUE_FAILED_SECURITY = 0x01;
    public static final byte ENQUEUE_FAILED_NO_DESTPATH = 0x02;
    public static final byte ENQUEUE_FAILED_NO_SVC_NODE_HANDLE = 0x03;
    public static final byte ENQUEUE_FAILED_NO_PROCESS_HANDLE = 0x04;
    public static final byte ENQUEUE_FAILED_COPYDATA = 0x05;
    public static final byte JNI_INITIALIZE_FAILED = 0x06;
    public static final byte JNI_ENTRY_POINT_NOT_LOADED = 0x07;
    public static final byte JNI_HANDLE_NULL = 0x08;
    public static final byte JNI_BUFFER_NULL = 0x09;
    public static final byte RMI_LOOKUP_ERROR = 0x0A;
    public static final byte ENQUEUE_GENERAL_FAILURE = (byte)0xFF;

    // Bit in a send-buffer-failed return code marking that the failure
    // was reported by the sending side rather than the receiving side.
    public static final long CMD_SENDER_FLAG = (1<<8);

    // session-related return codes
    public static final long CMDRET_SESS_DISABLED_LCL = 0xFFFF8004L;
    public static final long CMDRET_SESS_DISABLED_RMT = 0xFFFF8005L;
    public static final long CMDRET_SESS_UNAVAIL_LCL  = 0xFFFF8006L;
    public static final long CMDRET_SESS_UNAVAIL_RMT  = 0xFFFF8007L;
    public static final long CMDRET_SESS_WAIT_EXPIRED = 0xFFFF8008L;
    public static final long CMDRET_SESS_WAITING = 0xFFFF8009L;
    public static final long CMDRET_SESS_WAIT_DONE = 0xFFFF800AL;

    /**
     * Request code; MakeFlatInputBuffer writes it into the packet's return-code field, and
     * UseFlatInputBuffer reads it back from there.
     */
    private long cmd_code;
    /**
     * Reply status; only output packets carry it.
     */
    private long return_code;
    /**
     * Number of used slots; the arrays are kept strictly longer than these counts, which the
     * growth checks in the attach methods rely on.
     */
    private int input_parm_count;
    private int output_parm_count;
    /**
     * Slots can hold null after a detach or a free-after-send, yet the count does not shrink, so
     * the indexes of later parms stay fixed.
     */
    private byte[][] input_parm;
    private byte[][] output_parm;
    private String dest_addr;
    private String return_addr;
    private int cmd_timeout;
    /**
     * Stays 0, matching neither COMMAND_TYPE constant, until one of the setCmdType methods is
     * called.
     */
    private byte cmd_type = 0;
    private ServiceNode senderServiceNode;
    /**
     * Bit layout: 0x03 holds the session mode, 0x04 means a positive wait time, 0x08 means a wait
     * time of -1, 0x40 means release and 0x80 means hold.
     */
    private byte session_mode;		// session mode bits
    /**
     * Kept beside the 0x04 and 0x08 bits that SetSessionWaitTime derives from it.
     */
    private int session_wait_time = 0;

    /**
     * One read cursor shared by the no-argument InputParm and OutputParm, so mixing the two
     * advances the same position.
     */
    private int cur_index;

    /**
     * Bit set built from the FLAGS_ constants below.
     */
    private int flags;
    /**
     * Stays 0 until SetNewID or an incoming packet sets it; replies are matched to requests by
     * this value.
     */
    private long cmd_id;

    /**
     * Global counter shared by all commands and guarded by the Command class lock in SetNewID.
     */
    private static long nxt_cmd_id = 0;
    private CommandCompleteListener cc_listener;

    /**
     * Initial input slot count; the first growth happens when the eighth parm is attached.
     */
    private static final int INPUT_PARM_START_SIZE = 8;

    /**
     * Input growth is twice the current count plus this many slots; the copy constructor rounds
     * capacity up to a multiple of it.
     */
    private static final int INPUT_PARM_BLOCK_SIZE = 16;

    /**
     * One slot so that the first AttachOutputParm triggers growth straight to 32 slots.
     */
    private static final int OUTPUT_PARM_START_SIZE = 1;

    /**
     * Output growth is twice the current count plus this many slots; the copy constructor rounds
     * capacity up to a multiple of it.
     */
    private static final int OUTPUT_PARM_BLOCK_SIZE = 32;

    /**
     * The reply to the command is postponed.
     */
    private static final int FLAGS_POSTPONED = 1;

    /**
     * Drop each input parm once it has been written to the flat buffer.
     */
    private static final int FLAGS_FREE_INPUT_AFTER_SEND = 2;

    /**
     * Set until the first timeout has been handled.
     */
    private static final int FLAGS_FIRST_TIME = 4;

    /**
     * The command is still in use.
     */
    private static final int FLAGS_IN_USE = 8;

    /**
     * Creates the output array lazily; it stays null until the first output is attached or
     * ResetOutput runs. FLAGS_FIRST_TIME starts set.
     */
    public Command ( long cmd, CommandCompleteListener ccl )
    {
        cmd_code = cmd;

        input_parm = new byte[INPUT_PARM_START_SIZE][];
        output_parm = null;

        input_parm_count = 0;
        output_parm_count = 0;

        return_code = 0;

        dest_addr = "";
        return_addr = "";

        cmd_timeout = DEFAULT_CMD_TIMEOUT;

        cur_index = 0;

        flags = FLAGS_FIRST_TIME;
        cmd_id = 0;
        cc_listener = ccl;

        session_mode = 0;
        cmd_code_debug_string = null;
    }

    public Command ( long cmd )
    {
        this(cmd, null);
    }

    /**
     * Deep-copies every parm array so the copy owns its data, but the listener is not copied, so
     * CommandComplete on the copy does nothing until setCommandCompleteListener is called.
     */
    public Command ( Command cmd )
    {
        cmd_code = cmd.cmd_code;

        input_parm_count = cmd.input_parm_count;
        output_parm_count = cmd.output_parm_count;

        // Capacity rounds up past the count: 20 inputs give (20/16+1)*16 = 32 slots, and 0 inputs
        // give 16.
        int cnt=input_parm_count/INPUT_PARM_BLOCK_SIZE + 1;
        input_parm = new byte[cnt*INPUT_PARM_BLOCK_SIZE][];
        for (int i=0; i<input_parm_count; i++)
        {
            if (cmd.input_parm[i] != null)
            {
                input_parm[i] = new byte[cmd.input_parm[i].length];
                System.arraycopy(cmd.input_parm[i], 0, input_parm[i], 0, cmd.input_parm[i].length);
            }
        }

        // Source output_parm may be null when its count is 0; the loop then never reads it. For
        // example, 0 outputs give 32 slots.
        cnt=output_parm_count/OUTPUT_PARM_BLOCK_SIZE + 1;
        output_parm = new byte[cnt*OUTPUT_PARM_BLOCK_SIZE][];
        for (int i=0; i<output_parm_count; i++)
        {
            if (cmd.output_parm[i] != null)
            {
                output_parm[i] = new byte[cmd.output_parm[i].length];
                System.arraycopy(cmd.output_parm[i], 0, output_parm[i], 0, cmd.output_parm[i].length);
            }
        }

        return_code = cmd.return_code;

        cmd_timeout = cmd.cmd_timeout;

        cur_index = cmd.cur_index;

        dest_addr = cmd.dest_addr;
        return_addr = cmd.return_addr;

        // Keeps the source's postponed, in-use and free-after-send bits and re-arms first-timeout
        // handling for the copy.
        flags = cmd.flags | FLAGS_FIRST_TIME;
        cmd_id = cmd.cmd_id;

        session_mode = cmd.session_mode;
        session_wait_time = cmd.session_wait_time;

        cmd_code_debug_string = null;
        cmd_type = cmd.cmd_type;
        // Addresses and the sender node are shared references, not copies.
        senderServiceNode = cmd.senderServiceNode;
    }

    public long CommandCode ( )
    {
        return cmd_code;
    }

    public void SetCommandCode ( long cc )
    {
        cmd_code = cc;
    }

    public long ReturnCode ( )
    {
        return return_code;
    }

    public void SetReturnCode ( long rc )
    {
        return_code = rc;
    }

    /**
     * Masks off the hold, release and wait bits, leaving only the mode.
     */
    public byte SessionMode ( )
    {
        return (byte)(session_mode & 0x03);
    }

    /**
     * Clears the low two bits and ORs in sm whole; UseFlat*Buffer passes the packet's full session
     * byte here, so any higher bits in it are merged into session_mode as well.
     */
    public void SetSessionMode ( byte sm )
    {
        session_mode = (byte)((session_mode&0xfc) | sm);
    }

    /**
     * The byte widens with sign extension, so bit 0x80 makes it negative and the mask 0xff80
     * yields nonzero exactly when the hold bit is set.
     */
    public boolean SessionHold ( )
    {
        return ((session_mode&0xff80)!=0);
    }

    /**
     * Only bit 0x80 survives the byte cast in either branch; the clear mask 0x7F leaves the other
     * bits alone.
     */
    public void SetSessionHold ( boolean b )
    {
        if (b)
            session_mode = (byte)(session_mode | 0xff80);
        else
            session_mode = (byte)(session_mode & 0x007F);
    }

    public boolean SessionRelease ( )
    {
        return ((session_mode&0x0040)!=0);
    }

    /**
     * Bit 0x40 marks release; the clear mask 0xBF removes only that bit.
     */
    public void SetSessionRelease ( boolean b )
    {
        if (b)
            session_mode = (byte)(session_mode | 0x0040);
        else
            session_mode = (byte)(session_mode & 0x00BF);
    }

    public int SessionWaitTime ( )
    {
        return session_wait_time;
    }

    /**
     * -1 sets bit 0x08 and a positive value sets bit 0x04; zero or any other negative value clears
     * both via mask 0xF3. Setting one bit does not clear the other.
     */
    public void SetSessionWaitTime ( int t )
    {
        session_wait_time = t;
        if (session_wait_time == -1)
           session_mode = (byte)(session_mode | 0x0008);
        else if (session_wait_time > 0)
           session_mode = (byte)(session_mode | 0x0004);
        else
           session_mode = (byte)(session_mode & 0x00F3);
    }

    public int NumInputParms ( )
    {
        return input_parm_count;
    }

    public int NumOutputParms ( )
    {
        return output_parm_count;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes by the caller show up in the
     * packet. Null is allowed and is sent as a zero-length parm.
     */
    public void AttachInputParm ( byte data[] )
    {
        // Grows one step early so a free slot always remains: with 8 slots, attaching at count 7
        // reallocates to 7*2+16 = 30 slots.
        if (input_parm_count+1 == input_parm.length)
        {
            byte[][] new_ary = new byte[(input_parm_count*2)+INPUT_PARM_BLOCK_SIZE][];
            System.arraycopy(input_parm, 0, new_ary, 0, input_parm_count);
            input_parm = new_ary;
        }
        input_parm[input_parm_count] = data;

        ++input_parm_count;
    }

    /**
     * Copies length bytes starting at start, so the caller may reuse data afterwards; an
     * out-of-range span throws from System.arraycopy.
     */
    public void AddInputParm ( byte data[], int start, int length )
    {
        byte buf[] = new byte[length];
        System.arraycopy(data, start, buf, 0, length);

        AttachInputParm(buf);
    }

    public void AddInputParm ( byte data[] )
    {
        AddInputParm(data, 0, data.length);
    }

    /**
     * One compressor and one decompressor serve every Command; access goes through the two static
     * synchronized methods so that calls never interleave.
     */
    private static Deflater deflate = null;
    private static Inflater inflate = null;
    private static byte[] inflate_buffer;
    /**
     * Serializes obj through an ObjectOutputStream into a DeflaterOutputStream and returns the
     * compressed bytes. The shared Deflater is created on first use and reset on later calls.
     */
    public static synchronized byte[] CompressObject ( Object obj )
      throws NotSerializableException
    {
        if (deflate == null)
          deflate = new Deflater();
        else
          deflate.reset();
    
        try
        {
          ByteArrayOutputStr outs = new ByteArrayOutputStr();
          DeflaterOutputStream dos = new DeflaterOutputStream(outs, deflate);
          ObjectOutputStream oos = new ObjectOutputStream(dos);
          oos.writeObject(obj);
          oos.flush();
          dos.flush();
          // Closing the deflater stream finishes the compressed data so the tail is present in
          // outs. Because the Deflater was passed in, close does not end it, which is what lets
          // the next call reset and reuse it.
          dos.close();
          outs.close();
          return outs.toByteArray();
        }
        catch (NotSerializableException nse)
        {
          throw nse;
        }
        catch (IOException ios)
        {
          // Other I/O failures are reported as NotSerializableException, with the original kept as
          // the cause, so callers only need to handle the one declared exception type.
          NotSerializableException nsx = new NotSerializableException();
          nsx.initCause(ios);
          throw nsx;
        }
    }

    public void AddObjectAsInputParm ( Object obj )
      throws NotSerializableException
    {
        byte buf[] = CompressObject(obj);
        AttachInputParm(buf);
    }

    /**
     * Creates the one-slot array lazily, so the growth check below runs against a non-null array
     * and replaces it with 32 slots on first use.
     */
    public void AttachOutputParm ( byte data[] )
    {
        if (output_parm == null)
            output_parm = new byte[OUTPUT_PARM_START_SIZE][];

        // Same early-growth rule as for inputs: at count 31 with 32 slots, the array becomes
        // 31*2+32 = 94 slots.
        if (output_parm_count+1 == output_parm.length)
        {
            byte[][] new_ary = new byte[(output_parm_count*2)+OUTPUT_PARM_BLOCK_SIZE][];
            System.arraycopy(output_parm, 0, new_ary, 0, output_parm_count);
            output_parm = new_ary;
        }
        output_parm[output_parm_count] = data;

        ++output_parm_count;
    }

    public void AddOutputParm ( byte data[], int start, int length )
    {
        byte buf[] = new byte[length];
        System.arraycopy(data, start, buf, 0, length);

        AttachOutputParm(buf);
    }

    public void AddOutputParm ( byte data[] )
    {
        AddOutputParm(data, 0, data.length);
    }

    public void AddObjectAsOutputParm ( Object obj )
      throws NotSerializableException
    {
        byte buf[] = CompressObject(obj);
        AttachOutputParm(buf);
    }

    /**
     * Inflates buf into the shared inflate_buffer, growing it 1024 bytes at a time until the
     * stream ends, then reads one serialized object from it. Under the class lock, this must pair
     * with bytes produced by CompressObject.
     */
    public static synchronized Object DecompressObject ( byte[] buf )
      throws ObjectStreamException, ClassNotFoundException
    {
        if (inflate == null)
        {
          inflate = new Inflater();
          inflate_buffer = new byte[1024];
        }
        else
          inflate.reset();
    
        try
        {
          inflate.setInput(buf);
          inflate.inflate(inflate_buffer);
          // Each pass copies the old bytes into a buffer 1024 longer and inflates into the new
          // tail. For 2500 inflated bytes from a 1024-byte start: 1024, then 2048, then 3072 bytes
          // holding the final 452. The buffer is kept at its grown size for later calls.
          while (!inflate.finished())
          {
            byte[] new_inflate_buffer = new byte[inflate_buffer.length + 1024];
            System.arraycopy(inflate_buffer, 0, new_inflate_buffer, 0, inflate_buffer.length);
            // no output and nothing left to inflate: truncated or corrupt data
            if (inflate.inflate(new_inflate_buffer, inflate_buffer.length, 1024) == 0 &&
                !inflate.finished() && (inflate.needsInput() || inflate.needsDictionary()))
              throw new DataFormatException();
            inflate_buffer = new_inflate_buffer;
          }
          // The buffer may hold zeros or older bytes past the inflated data; readObject stops at
          // the end of the first object, so that tail is not read.
          ByteArrayInputStr ins = new ByteArrayInputStr(inflate_buffer);
          ObjectInputStream ois = new ObjectInputStream(ins);
          Object obj = ois.readObject();
          ois.close();
          ins.close();
          return obj;
        }
        catch (ObjectStreamException ose)
        {
          throw ose;
        }
        catch (IOException ios)
        {
          // Non-stream I/O errors and inflater format errors both surface as
          // StreamCorruptedException with the original as cause; ClassNotFoundException passes
          // through unchanged.
          StreamCorruptedException scx = new StreamCorruptedException();
          scx.initCause(ios);
          throw scx;
        }
        catch (DataFormatException dfe)
        {
          StreamCorruptedException scx = new StreamCorruptedException();
          scx.initCause(dfe);
          throw scx;
        }
    }

    /**
     * Out-of-range indexes give null rather than an exception; a detached or freed slot also gives
     * null.
     */
    public byte[] InputParm ( int index )
    {
        if (index >= 0 && index < input_parm_count)
            return input_parm[index];
        else
            return null;
    }

    /**
     * A missing parm, whether out of range or detached, is reported as StreamCorruptedException
     * rather than being passed to the decompressor.
     */
    public Object GetObjectFromInputParm ( int index )
      throws ObjectStreamException, ClassNotFoundException
    {
        byte[] p = InputParm(index);
        if (p == null)
          throw new StreamCorruptedException();

        return DecompressObject(p);
    }

    public byte[] OutputParm ( int index )
    {
        if (index >= 0 && index < output_parm_count)
            return output_parm[index];
        else
            return null;
    }

    public Object GetObjectFromOutputParm ( int index )
      throws ObjectStreamException, ClassNotFoundException
    {
        byte[] p = OutputParm(index);
        if (p == null)
          throw new StreamCorruptedException();

        return DecompressObject(p);
    }

    /**
     * Out-of-range indexes give 0, but the length is read straight from the stored array, so the
     * index must not name a detached, freed or null-attached slot.
     */
    public int InputParmLength ( int index )
    {
        if (index >= 0 && index < input_parm_count)
            return input_parm[index].length;
        else
            return 0;
    }

    public int OutputParmLength ( int index )
    {
        if (index >= 0 && index < output_parm_count)
            return output_parm[index].length;
        else
            return 0;
    }

    /**
     * Hands the array to the caller and leaves null behind; the count is unchanged, so other
     * indexes keep their meaning and later reads of this index give null.
     */
    public byte[] DetachInputParm ( int index )
    {
        byte ret_ary[];

        if (index >= 0 && index < input_parm_count)
        {
            ret_ary = input_parm[index];
            input_parm[index] = null;
        }
        else
        {
            ret_ary = null;
        }

        return ret_ary;
    }

    public byte[] DetachOutputParm ( int index )
    {
        byte ret_ary[];

        if (index >= 0 && index < output_parm_count)
        {
            ret_ary = output_parm[index];
            output_parm[index] = null;
        }
        else
        {
            ret_ary = null;
        }

        return ret_ary;
    }

    public String DestinationAddress ( )
    {
        return dest_addr;
    }

    public void SetDestinationAddress ( String dest )
    {
        dest_addr = dest;
    }

    public String ReturnAddress ( )
    {
        return return_addr;
    }

    public void SetReturnAddress ( String addr )
    {
        return_addr = addr;
    }

    /**
     * Returns the text before the first "::", e.g. "a::b::c" gives "a"; an address without "::"
     * comes back whole.
     */
    public String RootDestinationAddress ( )
    {
        if (dest_addr == null)
            return null;

        int first_sep = dest_addr.indexOf("::");
        if (first_sep == -1)
            return dest_addr;
        else
            return dest_addr.substring(0, first_sep);
    }

    public String RootReturnAddress ( )
    {
        if (return_addr == null)
            return null;

        int first_sep = return_addr.indexOf("::");
        if (first_sep == -1)
            return return_addr;
        else
            return return_addr.substring(0, first_sep);
    }

    /**
     * Clears every flag bit, including postponed, in-use, free-after-send and first-timeout, and
     * restores the default timeout; addresses, session bits and id are left as they are.
     */
    public void ResetInput ( )
    {
        cmd_code = 0;

        input_parm_count = 0;
        input_parm = new byte[INPUT_PARM_START_SIZE][];

        cmd_timeout = DEFAULT_CMD_TIMEOUT;

        cur_index = 0;

        flags = 0;
    }

    /**
     * Allocates a one-slot array, so the next AttachOutputParm grows it to 32 slots.
     */
    public void ResetOutput ( )
    {
        return_code = 0;

        output_parm_count = 0;
        output_parm = new byte[OUTPUT_PARM_START_SIZE][];

        cur_index = 0;
    }

    public void ResetIndex ( )
    {
        cur_index = 0;
    }

    /**
     * Returns the parm at the cursor and then advances it; past the end it returns null but still
     * advances. Call ResetIndex to start over.
     */
    public byte[] InputParm ( )
    {
        return InputParm(cur_index++);
    }

    public byte[] OutputParm ( )
    {
        return OutputParm(cur_index++);
    }

    /**
     * Lays out a reply packet: 32-byte header, return address, destination address, a 4-byte
     * length per output parm, then the parm bytes back to back. If GetASCIIZLength gives 6 and 10
     * and the outputs are 5 bytes and null, the offsets are 32, 38, 48 and 56, and the total is
     * 61. Returns null if either address is null or an offset exceeds 16 bits.
     */
    public byte[] MakeFlatOutputBuffer ( int offset )
    {
        if (dest_addr == null || return_addr == null)
            return null;

        // Header size; the address lengths, the length table and the parm bytes are added to it to
        // size the packet.
        int len = 32;
        int return_addr_len = IntelByteBuffer.GetASCIIZLength(return_addr);
        int dest_addr_len = IntelByteBuffer.GetASCIIZLength(dest_addr);

        len += return_addr_len + dest_addr_len;
        len += 4*output_parm_count;

        for (int i=0; i<output_parm_count; i++)
        {
            if (output_parm[i] != null)
                len += output_parm[i].length;
        }

        CmdPacket cmd = new CmdPacket(len, offset);
        cmd.SetLength(len);
        cmd.SetHeaderLen(32);
        cmd.SetPacketType((byte)1);
        cmd.SetSessionMode(session_mode);

        cmd.SetReturnAddrLen(return_addr_len);
        cmd.SetReturnAddrOff(32);

        cmd.SetDestAddrLen(dest_addr_len);
        cmd.SetDestAddrOff(cmd.ReturnAddrOff()+return_addr_len);

        cmd.SetStepNum(0);

        cmd.SetCmdRetCode(return_code);
        cmd.SetParmCount(output_parm_count);

        int parm_table_off = cmd.DestAddrOff()+dest_addr_len;
        // The table and parm offsets must fit in 16 bits, so long addresses or many parms make the
        // method return null instead of building a packet.
        if (parm_table_off > 0xFFFF)
            return null;

        cmd.SetParmLenTableOff(parm_table_off);

        int parm_off = cmd.ParmLenTableOff() + 4*output_parm_count;
        if (parm_off > 0xFFFF)
            return null;

        cmd.SetParmOff(parm_off);
        cmd.SetCmdID(cmd_id);

        cmd.WriteASCIIZ(return_addr, cmd.ReturnAddrOff());
        cmd.WriteASCIIZ(dest_addr, cmd.DestAddrOff());

        // A null parm is written with length 0 here and contributes no bytes below, which keeps
        // the table and the data in step.
        cmd.SetOffset(cmd.ParmLenTableOff());
        for (int i=0; i<output_parm_count; i++)
        {
            if (output_parm[i] != null)
                cmd.WriteULONG(output_parm[i].length);
            else
                cmd.WriteULONG(0);
        }

        // Parm bytes follow one another with no padding; the reader recovers the boundaries from
        // the length table alone.
        cmd.SetOffset(cmd.ParmOff());
        for (int i=0; i<output_parm_count; i++)
        {
            if (output_parm[i] != null)
                cmd.WriteCHARArray(output_parm[i]);
        }

        return cmd.GetBuffer();
    }

    /**
     * Builds a request packet in the same layout as MakeFlatOutputBuffer, but from the input
     * parms, with packet type 0 and cmd_code in the return-code field.
     */
    public byte[] MakeFlatInputBuffer ( int offset )
    {
        if (dest_addr == null || return_addr == null)
            return null;

        // A fresh id is drawn on every call, so flattening the same command twice yields two
        // different ids, and only a reply carrying the latest one is accepted.
        SetNewID();

        int len = 32;
        int return_addr_len = IntelByteBuffer.GetASCIIZLength(return_addr);
        int dest_addr_len = IntelByteBuffer.GetASCIIZLength(dest_addr);

        len += return_addr_len + dest_addr_len;
        len += 4*input_parm_count;

        for (int i=0; i<input_parm_count; i++)
        {
            if (input_parm[i] != null)
                len += input_parm[i].length;
        }

        CmdPacket cmd = new CmdPacket(len, offset);
        cmd.SetLength(len);
        cmd.SetHeaderLen(32);
        cmd.SetPacketType((byte)0);
        cmd.SetSessionMode(session_mode);

        cmd.SetReturnAddrLen(return_addr_len);
        cmd.SetReturnAddrOff(32);

        cmd.SetDestAddrLen(dest_addr_len);
        cmd.SetDestAddrOff(cmd.ReturnAddrOff()+return_addr_len);

        cmd.SetStepNum(0);

        // Requests carry the command code where replies carry their status.
        cmd.SetCmdRetCode(cmd_code);
        cmd.SetParmCount(input_parm_count);

        int parm_table_off = cmd.DestAddrOff()+dest_addr_len;
        if (parm_table_off > 0xFFFF)
            return null;

        cmd.SetParmLenTableOff(parm_table_off);

        int parm_off = cmd.ParmLenTableOff() + 4*input_parm_count;
        if (parm_off > 0xFFFF)
            return null;

        cmd.SetParmOff(parm_off);
        cmd.SetCmdID(cmd_id);

        cmd.WriteASCIIZ(return_addr, cmd.ReturnAddrOff());
        cmd.WriteASCIIZ(dest_addr, cmd.DestAddrOff());

        cmd.SetOffset(cmd.ParmLenTableOff());
        for (int i=0; i<input_parm_count; i++)
        {
            if (input_parm[i] != null)
                cmd.WriteULONG(input_parm[i].length);
            else
                cmd.WriteULONG(0);
        }

        cmd.SetOffset(cmd.ParmOff());
        for (int i=0; i<input_parm_count; i++)
        {
            if (input_parm[i] != null)
            {
                cmd.WriteCHARArray(input_parm[i]);
                // With FreeInputsAfterSend set, each input is dropped once written, so flattening
                // again would send those parms as zero-length.
                if ((flags & FLAGS_FREE_INPUT_AFTER_SEND) != 0)
                    input_parm[i] = null;
            }
        }

        return cmd.GetBuffer();
    }

    /**
     * Loads a reply into this command. It rejects input packets (low type bit 0) and replies whose
     * id differs from cmd_id. The outputs and return code are cleared first, even when the packet
     * is rejected.
     */
    public boolean UseFlatOutputBuffer ( byte buf[], int off )
    {
        ResetOutput();
        CmdPacket cmd = new CmdPacket(buf, off);

        if ((cmd.PacketType() & 1) == 0)
            return false;

        // output whose cmd_id doesn't match this command is rejected
        if (cmd.CmdID() != cmd_id)
            return false;

        return_code = cmd.CmdRetCode();
        cmd_id = cmd.CmdID();

        SetSessionMode(cmd.SessionMode());

        // The packet's destination becomes this command's return address and vice versa, so the
        // addresses read from the packet's point of view are reversed here.
        SetReturnAddress(cmd.ReadASCIIZ(cmd.DestAddrOff()));
        SetDestinationAddress(cmd.ReadASCIIZ(cmd.ReturnAddrOff()));

        int pcnt = cmd.ParmCount();
        int lentab[] = cmd.ReadLONGArray(cmd.ParmLenTableOff(), pcnt);
        // Packet offsets are relative to the packet start at off; each parm is copied out, so buf
        // can be reused once this returns.
        int curoff = off+cmd.ParmOff();
        for (int i=0; i<pcnt; i++)
        {
            AddOutputParm(buf, curoff, lentab[i]);
            curoff += lentab[i];
        }

        return true;
    }

    /**
     * Rebuilds a request from a packet. It rejects output packets (low type bit 1), resets inputs,
     * flags and timeout first, and performs no id check.
     */
    public boolean UseFlatInputBuffer ( byte buf[], int off )
    {
        ResetInput();
        CmdPacket cmd = new CmdPacket(buf, off);

        if ((cmd.PacketType() & 1) != 0)
            return false;

        cmd_code = cmd.CmdRetCode();
        // Adopting the sender's id means a reply built later with MakeFlatOutputBuffer carries the
        // id the requester waits for.
        cmd_id = cmd.CmdID();
        SetSessionMode(cmd.SessionMode());

        SetReturnAddress(cmd.ReadASCIIZ(cmd.DestAddrOff()));
        SetDestinationAddress(cmd.ReadASCIIZ(cmd.ReturnAddrOff()));

        int pcnt = cmd.ParmCount();
        int lentab[] = cmd.ReadLONGArray(cmd.ParmLenTableOff(), pcnt);
        int curoff = off+cmd.ParmOff();
        for (int i=0; i<pcnt; i++)
        {
            AddInputParm(buf, curoff, lentab[i]);
            curoff += lentab[i];
        }

        return true;
    }

    public static void FreeBuffer ( byte buf[] )
    {
    }

    public static byte[] AllocateBuffer ( int len )
    {
        return new byte[len];
    }

    /**
     * Only the low bit of the packet type is tested: 1 means a reply and 0 means a request.
     */
    public boolean IsFlatOutputBuffer ( byte buf[], int off )
    {
        CmdPacket cmd = new CmdPacket(buf, off);

        if ((cmd.PacketType() & 1) == 0)
            return false;
        else
            return true;
    }

    public boolean IsFlatInputBuffer ( byte buf[], int off )
    {
        CmdPacket cmd = new CmdPacket(buf, off);

        if ((cmd.PacketType() & 1) != 0)
            return false;
        else
            return true;
    }

    /**
     * Ids start at 0 and rise by one across all commands in the process; the class lock keeps two
     * threads from getting the same id.
     */
    public void SetNewID ( )
    {
        synchronized (Command.class)
        {
            cmd_id = nxt_cmd_id;
            ++nxt_cmd_id;
        }
    }

    public final long CmdId()
    {
        return cmd_id;
    }


    /**
     * Hands this command to the listener, if one was given in the constructor or by
     * setCommandCompleteListener.
     */
    public void CommandComplete()
    {
        if (cc_listener != null)
        {
            cc_listener.CommandComplete(this);
        }
    }

    public final void SetTimeOut(int msec)
    {
        cmd_timeout = msec;
    }

    public final int TimeOut()
    {
        return cmd_timeout;
    }

    // this method allows the command to distinguish between an
    // input and an output command.
    public final void setCmdType(byte type)
    {
        cmd_type = type;
    }

    public final byte getCmdType()
    {
        return cmd_type;
    }

    public void setCmdTypeInput()
    {
        setCmdType(COMMAND_TYPE_INPUT);
    }

    public void setCmdTypeOutput()
    {
        setCmdType(COMMAND_TYPE_OUTPUT);
    }

    // set by the command sender; stays null if the sender doesn't set it
    public final void setSenderServiceNode(ServiceNode sn)
    {
        senderServiceNode = sn;
    }

    public final ServiceNode getSenderServiceNode()
    {
        return senderServiceNode;
    }

    /**
     * Sets a bit that ResetInput clears again; the copy constructor carries it over.
     */
    public final void PostponeReply()
    {
        flags |= FLAGS_POSTPONED;
    }

    public final boolean IsPostponedReply()
    {
        if ((flags & FLAGS_POSTPONED) != 0)
            return true;
        else
            return false;
    }
    /**
     * Sets the internal in-use flag.
     */
    final void setInUseFlag() {
        flags |= FLAGS_IN_USE;
    }
    /**
     * Tests the internal in-use flag.
     */
    final boolean isInUse() {
        if ((flags & FLAGS_IN_USE) != 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Clears the internal in-use flag.
     */
    final void setCompleteFlag() {
        flags &= ~FLAGS_IN_USE;
    }

    /**
     * Takes effect in MakeFlatInputBuffer, which nulls each input after writing it.
     */
    public final void FreeInputsAfterSend()
    {
        flags |= FLAGS_FREE_INPUT_AFTER_SEND;
    }

    public void setCommandCompleteListener(CommandCompleteListener ccl)
    {
        cc_listener = ccl;
    }

    /**
     * Clears the bit that both constructors set, so isFirstTimeout reports true only until this is
     * called or ResetInput clears all flags.
     */
    void clearFirstTimeout()
    {
        flags &= ~FLAGS_FIRST_TIME;
    }

    boolean isFirstTimeout()
    {
        return (flags & FLAGS_FIRST_TIME) != 0;
    }

    /**
     * Upper-case hex digits indexed by a nibble value from 0 to 15.
     */
    private static final byte hexChars[] = {
        (byte)'0',
        (byte)'1',
        (byte)'2',
        (byte)'3',
        (byte)'4',
        (byte)'5',
        (byte)'6',
        (byte)'7',
        (byte)'8',
        (byte)'9',
        (byte)'A',
        (byte)'B',
        (byte)'C',
        (byte)'D',
        (byte)'E',
        (byte)'F'
    };

    /**
     * Template for one dump line: 33 spaces and a newline. It holds 16 bytes as 32 hex characters
     * with a one-space gap after the eighth byte.
     */
    private static final byte blankLine[] =
    {
        (byte)' ', (byte)' ', (byte)' ', (byte)' ',
        (byte)' ', (byte)' ', (byte)' ', (byte)' ',
        (byte)' ', (byte)' ', (byte)' ', (byte)' ',
        (byte)' ', (byte)' ', (byte)' ', (byte)' ',
        (byte)' ', (byte)' ', (byte)' ', (byte)' ',
        (byte)' ', (byte)' ', (byte)' ', (byte)' ',
        (byte)' ', (byte)' ', (byte)' ', (byte)' ',
        (byte)' ', (byte)' ', (byte)' ', (byte)' ',
        (byte)' ',
        (byte)'\n'
    };

    /**
     * Dumps data 16 bytes per line, each line prefixed by indent, with no space between bytes
     * except the middle gap. A short last line ends with a space instead of a newline. Empty data
     * yields one blank line, and null data throws.
     */
    public static final String hexDump(String indent, byte data[])
    {
        StringBuffer output = new StringBuffer();

        int dataLength = data.length;
        int total = 0;
        int i;
        byte line[] = new byte[blankLine.length];
        do
        {
            System.arraycopy(blankLine, 0, line, 0, line.length);
            int j=0;
            for (i=0; i<16 && total < dataLength; i++, total++)
            {
                // Masking after the shift undoes sign extension: byte 0xAB is -85, and -85 >> 4 is
                // -6, which masks to 0xA, giving "AB".
                line[j++] = hexChars[(data[total] >> 4) & 0x0F];
                line[j++] = hexChars[data[total] & 0x0F];
                // Skips one position after the eighth and sixteenth bytes; after the sixteenth
                // this lands on the newline, which stays in place.
                if ((i % 8)==7)
                    ++j;
            }
            // Replaces the newline on a partial final line.
            if (i<16)
                line[line.length-1] = (byte)' ';
            output.append(indent);
            output.append(new String(line));
        } while (total < dataLength);

        return output.toString();
    }

    /**
     * Names a return code. Codes with no case here, such as CMDRET_SESS_WAITING or
     * CMDRET_INVALID_DEST_ADDRESS, come out as "UNKNOWN RC =" with hex.
     */
    public static final String ReturnCodeToString(long rc)
    {
        String result = null;

        // The cases compare only the low 32 bits of rc, since both rc and the constants are cast
        // to int.
        switch ((int)rc)
        {
          case (int)Command.CMDRET_SEND_FAILED:
                result = "CMDRET_SEND_FAILED";
                break;

          case (int)Command.CMDRET_SECURE_FAIL:
                result = "CMDRET_SECURE_FAIL";
                break;

          case (int)Command.CMDRET_SEND_TIMEOUT:
                result = "CMDRET_SEND_TIMEOUT";
                break;

          case (int)Command.CMDRET_SERVICEFAILED:
                result = "CMDRET_SERVICEFAILED";
                break;

          case (int)Command.CMDRET_ENCRYPT_FAIL:
                result = "CMDRET_ENCRYPT_FAIL";
                break;

          case (int)Command.CMDRET_SESS_DISABLED_LCL:
                result = "CMDRET_SESS_DISABLED_LCL";
                break;

          case (int)Command.CMDRET_SESS_DISABLED_RMT:
                result = "CMDRET_SESS_DISABLED_RMT";
                break;

          case (int)Command.CMDRET_SESS_UNAVAIL_LCL:
                result = "CMDRET_SESS_UNAVAIL_LCL";
                break;

          case (int)Command.CMDRET_SESS_UNAVAIL_RMT:
                result = "CMDRET_SESS_UNAVAIL_RMT";
                break;

          case (int)Command.CMDRET_SESS_WAIT_EXPIRED:
                result = "CMDRET_SESS_WAIT_EXPIRED";
                break;

          default:
                // The mask is a long, so rc must be exactly 0xFFFF1xxx. For example, 0xFFFF1105
                // gives "CMDRET_SEND_BUFFER_FAILED (SNDR) ENQUEUE_FAILED_COPYDATA": 0x100 in bits
                // 8-11 marks the sender, and low byte 0x05 is the reason.
                if ((rc & ~0xFFFL) == Command.CMDRET_SEND_BUFFER_FAILED)
                {
                    result = "CMDRET_SEND_BUFFER_FAILED";
                    if ((rc & 0xF00L) == CMD_SENDER_FLAG)
                        result += " (SNDR) ";
                    else
                        result += " (RCVR) ";
                    switch ((int)(rc & 0xFF))
                    {
                      case (int)Command.ENQUEUE_FAILED_SECURITY:
                            result += "ENQUEUE_FAILED_SECURITY";
                            break;

                      case (int)Command.ENQUEUE_FAILED_NO_DESTPATH:
                            result += "ENQUEUE_FAILED_NO_DESTPATH";
                            break;

                      case (int)Command.ENQUEUE_FAILED_NO_SVC_NODE_HANDLE:
                            result += "ENQUEUE_FAILED_NO_SVC_NODE_HANDLE";
                            break;

                      case (int)Command.ENQUEUE_FAILED_NO_PROCESS_HANDLE:
                            result += "ENQUEUE_FAILED_NO_PROCESS_HANDLE";
                            break;

                      case (int)Command.ENQUEUE_FAILED_COPYDATA:
                            result += "ENQUEUE_FAILED_COPYDATA";
                            break;

                      case (int)Command.JNI_INITIALIZE_FAILED:
                            result += "JNI_INITIALIZE_FAILED";
                            break;

                      case (int)Command.JNI_ENTRY_POINT_NOT_LOADED:
                            result += "JNI_ENTRY_POINT_NOT_LOADED";
                            break;

                      case (int)Command.JNI_HANDLE_NULL:
                            result += "JNI_HANDLE_NULL";
                            break;

                      case (int)Command.JNI_BUFFER_NULL:
                            result += "JNI_BUFFER_NULL";
                            break;

                      case (int)Command.RMI_LOOKUP_ERROR:
                            result += "RMI_LOOKUP_ERROR";
                            break;

                      default:
                            result += "ENQUEUE_GENERAL_FAILURE";
                            break;
                    }
                }
                else
                    result = "UNKNOWN RC = " + Integer.toHexString((int)rc);
                break;
        }

        return result;
    }

    /**
     * True for CMDRET_SEND_FAILED or any code with every bit of 0xFFFF1000 set, such as
     * 0xFFFF1203; this is a looser test than the one in ReturnCodeToString.
     */
    public static final boolean isSendFailedRC(long rc)
    {
        return
            rc == Command.CMDRET_SEND_FAILED ||
            (rc & 0xFFFF1000L) == Command.CMDRET_SEND_BUFFER_FAILED;
    }

    /**
     * Writes to standard output; every parm slot must be non-null, since hexDump reads each
     * array's length.
     */
    public static final void debugPrint(Command cmd)
    {
        System.out.println(cmd.getClass().getName() + " contents:");

        int numParms = cmd.NumInputParms();
        System.out.println("   NumInputParms = " + numParms);
        for (int i=0; i<numParms; i++)
        {
            System.out.println("   InputParm(" + i + "):");
            System.out.println(Command.hexDump("      ", cmd.InputParm(i)));
        }

        numParms = cmd.NumOutputParms();
        System.out.println("   NumOutputParms = " + numParms);
        for (int i=0; i<numParms; i++)
        {
            System.out.println("   OutputParm(" + i + "):");
            System.out.println(Command.hexDump("      ", cmd.OutputParm(i)));
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // toString 
    //
    // Returns details about this command:  id, code, return code, sender
    // (if known), command type, number of parms, and destination.
    ////////////////////////////////////////////////////////////////////////////
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append(" CmdID:").append(CmdId());
        sb.append(" Cmd code:").append(cmd_code);
        sb.append(" RC:").append(Long.toHexString(ReturnCode()));
        // A failure to read the sender's name is ignored, so toString still returns the remaining
        // details.
        try
        {
            if (senderServiceNode != null)
                sb.append(" SenderSN:").append(senderServiceNode.Name());
        }
        catch (ServiceNodeException sne) {}
        // A type of 0 or any other value adds no text.
        switch (getCmdType())
        {
            case COMMAND_TYPE_INPUT:
                sb.append(" INPUT CMD");
                break;
            case COMMAND_TYPE_OUTPUT:
                sb.append(" OUTPUT CMD");
                break;
        }
        sb.append(" # in parms=").append(input_parm_count);
        sb.append(" # out parms=").append(output_parm_count);
        sb.append(" destination:").append(dest_addr);

        return sb.toString();
    }

    /**
     * Appends one line for the header, each address, the counts, each present parm and the flag,
     * timeout and session fields. Null slots are skipped.
     */
    public void addToDebugStrings(Vect msglist, Thread cur_thrd)
      throws Exception
    {
        StringBuffer sb = new StringBuffer();

        sb.append("Command: class=").append(getClass().getName()).append(", cmd_code=").append(cmd_code) ;
        if (cmd_code_debug_string != null)
            sb.append("[").append(cmd_code_debug_string).append("]");
        sb.append(", return_code=").append(return_code).append("[").append(ReturnCodeToString(return_code)).append("]");
        msglist.addElement(sb.toString());

        sb.setLength(0);
        sb.append("  dest_addr=").append(dest_addr);
        msglist.addElement(sb.toString());

        sb.setLength(0);
        sb.append("  return_addr=").append(return_addr);
        msglist.addElement(sb.toString());

        sb.setLength(0);
        sb.append("  #inputs=").append(input_parm_count).append(", #outputs=").append(output_parm_count);
        msglist.addElement(sb.toString());

        for (int i=0; i<input_parm_count; i++)
        {
            sb.setLength(0);
            if (input_parm[i] == null)      // freed after send or detached
                continue;
            sb.append("  input[").append(i).append("]: length=").append(input_parm[i].length).append(", data=");
            int len = input_parm[i].length;
            // Shows at most the first 512 bytes of a parm, with "..." added when it was cut.
            if (len > 512)
                len = 512;
            sb.append(IntelByteBuffer.BytesToString(input_parm[i], 0, len));
            if (len < input_parm[i].length)
                sb.append("...");
            msglist.addElement(sb.toString());
        }

        for (int i=0; i<output_parm_count; i++)
        {
            sb.setLength(0);
            if (output_parm[i] == null)     // detached
                continue;
            sb.append("  output[").append(i).append("]: length=").append(output_parm[i].length).append(", data=");
            int len = output_parm[i].length;
            if (len > 512)
                len = 512;
            sb.append(IntelByteBuffer.BytesToString(output_parm[i], 0, len));
            if (len < output_parm[i].length)
                sb.append("...");
            msglist.addElement(sb.toString());
        }

        sb.setLength(0);
        sb.append("  cmd_timeout=").append(cmd_timeout).append(", flags=").append(flags).append(", cmd_id=").append(cmd_id).append(", session_mode=").append(session_mode).append(", session_wait_time=").append(session_wait_time);
        msglist.addElement(sb.toString());
    }

    /**
     * Optional label printed next to cmd_code by addToDebugStrings; starts null in both
     * constructors.
     */
    private String cmd_code_debug_string;

    public String commandCodeDebugString()
    {
        return cmd_code_debug_string;
    }

    public void setCommandCodeDebugString(String ccds)
    {
        cmd_code_debug_string = ccds;
    }
}
