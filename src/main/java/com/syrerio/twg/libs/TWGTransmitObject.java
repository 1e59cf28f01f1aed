package com.syrerio.twg.libs;

/**
 * A message queued on a <code>TWGDataLinkMultiplexer</code> for transmission.
 * The message (a header and data part joined) is copied when the object is made;
 * the multiplexer reads it out in packets with <code>ReadBytesToTransfer</code>.
 * Each message gets its own transfer id, so the packets of messages sent at the
 * same time can be told apart at the other end.
 *
 * @see TWGDataLinkMultiplexer
 * @see TWGReceiveObject
 */
public class TWGTransmitObject {

private static short next_id = 0;

private short id;
private byte[] msg;
private int xfer_off = 0;

/**
 * Message held in one buffer.
 */
public TWGTransmitObject(byte[] buf, int off, int len) {
    this(buf, off, len, null, 0, 0);
}

/**
 * Message made of a header and a data part.
 */
public TWGTransmitObject(byte[] buf1, int off1, int len1, byte[] buf2, int off2, int len2) {
    msg = new byte[len1 + len2];
    System.arraycopy(buf1, off1, msg, 0, len1);
    if (len2 > 0)
        System.arraycopy(buf2, off2, msg, len1, len2);
    id = NewTransferID();
}

private static synchronized short NewTransferID() {
    return next_id++;
}

/**
 * Transfer id of the message.
 */
public short TransferID() {
    return id;
}

/**
 * Total length of the message.
 */
public int TotalMsgLen() {
    return msg.length;
}

/**
 * Number of bytes not yet read out for transfer.
 */
public int TotalMsgRemaining() {
    return msg.length - xfer_off;
}

/**
 * Copy the next <code>len</code> bytes of the message (at most the bytes remaining)
 * into the buffer.
 *
 * @return the number of bytes copied
 */
public int ReadBytesToTransfer(byte[] buf, int off, int len) {
    if (len > msg.length - xfer_off)
        len = msg.length - xfer_off;
    System.arraycopy(msg, xfer_off, buf, off, len);
    xfer_off += len;
    return len;
}

/**
 * Mark the transfer ended (no sender here waits for it).
 *
 * @param ok    true when the whole message was written to the link
 */
public void TransferDone(boolean ok) {
}
}
