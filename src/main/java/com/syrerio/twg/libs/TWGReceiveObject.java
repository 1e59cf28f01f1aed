package com.syrerio.twg.libs;

/**
 * A message received through a <code>TWGDataLinkMultiplexer</code>. The packet data
 * is copied (the multiplexer reuses its packet buffer); a split message is joined
 * from its packets until <code>IsCompleted</code>.
 *
 * @see TWGDataLinkMultiplexer
 * @see TWGTransmitObject
 */
public class TWGReceiveObject {

private byte[] msg;
private int recv_len;

/**
 * A message received whole in one packet.
 */
public TWGReceiveObject(short xfer_id, byte[] buf, int off, int len) {
    this(xfer_id, len, buf, off, len);
}

/**
 * The first packet of a message of <code>msg_len</code> bytes.
 */
public TWGReceiveObject(short xfer_id, int msg_len, byte[] buf, int off, int len) {
    msg = new byte[msg_len];
    recv_len = 0;
    ReceivePacket(buf, off, len);
}

/**
 * Add the data of the next packet of the message.
 *
 * @exception IndexOutOfBoundsException   the data goes past the message length
 */
public void ReceivePacket(byte[] buf, int off, int len) {
    System.arraycopy(buf, off, msg, recv_len, len);
    recv_len += len;
}

/**
 * Whether all bytes of the message have arrived.
 */
public boolean IsCompleted() {
    return recv_len == msg.length;
}

/**
 * The message (exactly its length).
 */
public byte[] MessageBuffer() {
    return msg;
}
}
