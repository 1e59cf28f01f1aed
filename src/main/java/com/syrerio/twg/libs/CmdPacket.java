package com.syrerio.twg.libs;

/**
 * A command packet as service nodes exchange it: a 32 byte header, the
 * return and destination addresses (ASCIIZ), a table of parm lengths
 * (32 bits each) and the parms.  All offsets are relative to the start
 * of the packet.
 *
 * Header (little-endian):
 * <pre>
 *  0 Length (4)          total packet length
 *  4 HeaderLen (2)       32
 *  6 PacketType (1)      0 command, 1 reply, 2/4 echo request (reply: | 1)
 *  7 SessionMode (1)
 *  8 ReturnAddrLen (2)  10 ReturnAddrOff (2)
 * 12 DestAddrLen (2)    14 DestAddrOff (2)
 * 16 StepNum (2)        hops of a "sys::sys::node" address taken so far
 * 18 CmdRetCode (4)     command code in a command, return code in a reply
 * 22 ParmCount (2)      24 ParmLenTableOff (2)    26 ParmOff (2)
 * 28 CmdID (4)
 * </pre>
 */
public class CmdPacket extends IntelByteBuffer
{
	/**
	 * Wrap a packet held in buf at start.
	 */
	public CmdPacket(byte[] buf, int start)
	{
		super(buf);
		SetStart(start);
	}

	/**
	 * Allocate a buffer for a packet of len bytes placed at start.
	 */
	public CmdPacket(int len, int start)
	{
		super(len + start);
		SetStart(start);
	}

	private int ReadUSHORT(int off)
	{
		return ReadSHORT(off) & 0xFFFF;
	}

	private long ReadULONG(int off)
	{
		return ReadLONG(off) & 0xFFFFFFFFL;
	}

	public long Length()
	{
		return ReadULONG(0);
	}

	public void SetLength(long len)
	{
		WriteLONG((int) len, 0);
	}

	public void SetHeaderLen(int len)
	{
		WriteSHORT(len, 4);
	}

	public byte PacketType()
	{
		return ReadCHAR(6);
	}

	public void SetPacketType(byte type)
	{
		WriteCHAR(type, 6);
	}

	public byte SessionMode()
	{
		return ReadCHAR(7);
	}

	public void SetSessionMode(byte mode)
	{
		WriteCHAR(mode, 7);
	}

	public int ReturnAddrLen()
	{
		return ReadUSHORT(8);
	}

	public void SetReturnAddrLen(int len)
	{
		WriteSHORT(len, 8);
	}

	public int ReturnAddrOff()
	{
		return ReadUSHORT(10);
	}

	public void SetReturnAddrOff(int off)
	{
		WriteSHORT(off, 10);
	}

	public int DestAddrLen()
	{
		return ReadUSHORT(12);
	}

	public void SetDestAddrLen(int len)
	{
		WriteSHORT(len, 12);
	}

	public int DestAddrOff()
	{
		return ReadUSHORT(14);
	}

	public void SetDestAddrOff(int off)
	{
		WriteSHORT(off, 14);
	}

	public int StepNum()
	{
		return ReadUSHORT(16);
	}

	public void SetStepNum(int step)
	{
		WriteSHORT(step, 16);
	}

	public long CmdRetCode()
	{
		return ReadULONG(18);
	}

	public void SetCmdRetCode(long rc)
	{
		WriteLONG((int) rc, 18);
	}

	public int ParmCount()
	{
		return ReadUSHORT(22);
	}

	public void SetParmCount(int count)
	{
		WriteSHORT(count, 22);
	}

	public int ParmLenTableOff()
	{
		return ReadUSHORT(24);
	}

	public void SetParmLenTableOff(int off)
	{
		WriteSHORT(off, 24);
	}

	public int ParmOff()
	{
		return ReadUSHORT(26);
	}

	public void SetParmOff(int off)
	{
		WriteSHORT(off, 26);
	}

	public long CmdID()
	{
		return ReadULONG(28);
	}

	public void SetCmdID(long id)
	{
		WriteLONG((int) id, 28);
	}
}
