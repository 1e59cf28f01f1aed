package com.syrerio.twg.libs;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Class implementing a two-way multiplexer for data packets over a <CODE>TWGDataLink</CODE>.
 *
 * @see         TWGDataLink
 * @see         TWGTransmitObject
 */
public class TWGDataLinkMultiplexer implements Runnable {


    /**
     * Message type indicating a full message will be delivered in the packet. Value is
     * <BR>(byte) 0.
     *
     */
    private static final byte MSG_TYPE_FULL_MESSAGE = 0;
    /**
     * Message type indicating the first segment of a split message will be delivered in the
     * packet. Value is <BR>(byte) 1.
     *
     */
    private static final byte MSG_TYPE_SPLIT_MESSAGE_START = 1;
    /**
     * Message type indicating one of the middle segments of a split message will be delivered in
     * the packet. Value is <BR>(byte) 2.
     *
     */
    private static final byte MSG_TYPE_SPLIT_MESSAGE_MIDDLE = 2;
    /**
     * Message type indicating the last segment of a split message will be delivered in the
     * packet. Value is <BR>(byte) 3.
     *
     */
    private static final byte MSG_TYPE_SPLIT_MESSAGE_END = 3;
    /**
     * Maximum packet message length in a transmission. Value is
     * <BR>2048.
     *
     */
    private static final int MAX_XMIT_BLOCK_LEN = 2048;
    /**
     * Length of the header preceding a block of full message data. Value is
     * <BR>4.
     *
     */
    private static final int HEADER_LEN_FULL_MESSAGE = 4;
    /**
     * Length of the header preceding a block of data beginning a split message. Value is
     * <BR>8.
     *
     */
    private static final int HEADER_LEN_SPLIT_MESSAGE_START = 8;
    /**
     * Length of the header preceding a block of data within a multi-packet split message. Value
     * is <BR>4.
     *
     */
    private static final int HEADER_LEN_SPLIT_MESSAGE_MIDDLE = 4;
    /**
     * Length of the header preceding a block of data at the end of a split message. Value is
     * <BR>4.
     *
     */
    private static final int HEADER_LEN_SPLIT_MESSAGE_END = 4;
    /**
     * Maximum number of bytes of full message payload per packet. Value is
     * <BR>
     * <BR>2048 - <B>HEADER_LEN_FULL_MESSAGE</B>.
     *
     */
    private static final int MAX_FULL_MESSAGE_DATA = MAX_XMIT_BLOCK_LEN -
            HEADER_LEN_FULL_MESSAGE;
    /**
     * Maximum number of bytes of of start of split message payload per packet. Value is
     * <BR>
     * <BR>2048 - <B>HEADER_LEN_SPLIT_MESSAGE_START</B>.
     *
     */
    private static final int MAX_SPLIT_MESSAGE_START_DATA = MAX_XMIT_BLOCK_LEN -
            HEADER_LEN_SPLIT_MESSAGE_START;
    /**
     * Maximum number of bytes of split message payload per packet in a split message. Value is
     * <BR>
     * <BR>2048 - <B>HEADER_LEN_SPLIT_MESSAGE_MIDDLE</B>.
     *
     */
    private static final int MAX_SPLIT_MESSAGE_MIDDLE_DATA = MAX_XMIT_BLOCK_LEN -
            HEADER_LEN_SPLIT_MESSAGE_MIDDLE;
    /**
     * Maximum number of bytes of split message payload in the packet at the end of a split
     * message. Value is
     * <BR>
     * <BR>2048 - <B>HEADER_LEN_SPLIT_MESSAGE_END</B>.
     *
     */
    private static final int MAX_SPLIT_MESSAGE_END_DATA = MAX_XMIT_BLOCK_LEN -
            HEADER_LEN_SPLIT_MESSAGE_END;
    /**
     *  Data link
     *
     */
    private TWGDataLink link = null;
    /**
     *  Transmission message queue
     *
     */
    private ObjectQueue xmit_queue = new ObjectQueue();
    /**
     *  Transmission thread
     *
     */
    private Thread thrd = null;
    /**
     *  Shutdown flag
     *
     */
    private boolean is_shutdown = false;
    /**
     *  Multi-part message receive list
     *
     */
    private Hashtable recv_list = new Hashtable();
    /**
     *  Commonly used receive packet buffer
     *
     */
    private byte[] recv_pkt_buf = new byte[MAX_XMIT_BLOCK_LEN];

    /**
     * Constructor for class. Initializes the class and starts a message transmission thread.
     *
     * @param      lnk   Data link.
     */
    public TWGDataLinkMultiplexer(TWGDataLink lnk) {
        super();
        link = lnk;

        // The thread starts inside the constructor, so run() may already be dequeuing before the
        // caller gets the object. As a daemon it does not keep the JVM alive.
        thrd = new ServiceThread(this, "DataLinkMultiplexer <" +
                lnk.TWGGetLinkDriverName(Locale.getDefault()) + " " + lnk.TWGGetHostname() + ">");
        thrd.setPriority(Thread.MAX_PRIORITY);
        thrd.setDaemon(true);
        thrd.start();
    }

    /**
     * Transmission thread's run() method. Dequeues messages from the transmit queue and creates
     * packets for delivery to destination.
     *
     * @see         java.lang.Thread
     */
    public void run() {
        TWGTransmitObject msg = null;
        int pkt_type;
        byte[] xmit_buf = new byte[MAX_XMIT_BLOCK_LEN];
        int total_len, len_to_send, len_remaining;
        boolean do_send_len, xmit_done;
        byte[] cmd_buf = new byte[MAX_XMIT_BLOCK_LEN];
        int msg_off;
        CmdPacket cmd;
        short id;

        try {
            for (;;) {
                do_send_len = false;
                xmit_done = false;
                msg = null;

                msg = (TWGTransmitObject) xmit_queue.dequeue();
                total_len = msg.TotalMsgLen();

                // A message of up to 2044 bytes goes in one packet. Larger ones go as a 2040-byte
                // start, 2044-byte middles and an end of at most 2044. Example: 5000 bytes go as
                // 2040, 2044 and 916.
                if (total_len <= MAX_FULL_MESSAGE_DATA) {
                    pkt_type = MSG_TYPE_FULL_MESSAGE;
                    len_to_send = total_len;
                    xmit_done = true;
                }
                else {
                    len_remaining = msg.TotalMsgRemaining();

                    // Remaining equal to total is taken to mean no packet of this message has gone
                    // out yet.
                    if (len_remaining == total_len) {
                        pkt_type = MSG_TYPE_SPLIT_MESSAGE_START;
                        len_to_send = MAX_SPLIT_MESSAGE_START_DATA;
                        do_send_len = true;
                    }
                    else
                    if (len_remaining <= MAX_SPLIT_MESSAGE_END_DATA) {
                        pkt_type = MSG_TYPE_SPLIT_MESSAGE_END;
                        len_to_send = len_remaining;
                        xmit_done = true;
                    }
                    else {
                        pkt_type = MSG_TYPE_SPLIT_MESSAGE_MIDDLE;
                        len_to_send = MAX_SPLIT_MESSAGE_MIDDLE_DATA;
                    }
                }

                // Header: byte 0 is the type and bytes 1-2 are the transfer id, low byte first. A
                // start packet adds the total length in bytes 3-6, low byte first, and its
                // checksum in byte 7; every other packet has its checksum in byte 3. These fields
                // are little-endian, unlike the big-endian stream classes.
                xmit_buf[  0] = (byte) pkt_type;
                id = msg.TransferID();
                xmit_buf[  1] = (byte) (id & 0xFF);
                xmit_buf[  2] = (byte) ((id >> 8) & 0xFF);

                if (do_send_len) {
                    xmit_buf[  3] = (byte) (total_len & 0xFF);
                    xmit_buf[  4] = (byte) ((total_len >> 8) & 0xFF);
                    xmit_buf[  5] = (byte) ((total_len >> 16) & 0xFF);
                    xmit_buf[  6] = (byte) ((total_len >> 24) & 0xFF);
                    // The checksum covers only the header bytes before it; payload bytes are never
                    // checked.
                    xmit_buf[  7] = checkSum(xmit_buf, 0, HEADER_LEN_SPLIT_MESSAGE_START - 1);
                    msg.ReadBytesToTransfer(xmit_buf, HEADER_LEN_SPLIT_MESSAGE_START, len_to_send);
                    // cmd_buf keeps a copy of the last payload only so the IOException handler can
                    // describe what was being sent.
                    System.arraycopy(xmit_buf, HEADER_LEN_SPLIT_MESSAGE_START, cmd_buf, 0, len_to_send);
                    len_to_send += HEADER_LEN_SPLIT_MESSAGE_START;
                }
                else {
                    xmit_buf[  3] = checkSum(xmit_buf, 0, HEADER_LEN_FULL_MESSAGE - 1);
                    msg.ReadBytesToTransfer(xmit_buf, HEADER_LEN_FULL_MESSAGE, len_to_send);
                    System.arraycopy(xmit_buf, HEADER_LEN_FULL_MESSAGE, cmd_buf, 0, len_to_send);
                    len_to_send += HEADER_LEN_FULL_MESSAGE;
                }

                link.TWGWriteData(xmit_buf, 0, len_to_send);

                // Re-queuing at the tail interleaves packets of different messages; the receiver
                // reassembles them by transfer id.
                if (!xmit_done) {
                    // Queue message to bottom for more data
                    xmit_queue.enqueue(msg);
                    // Cleared so the finally block does not fail this message twice; it is still
                    // queued and is failed when the queue is drained.
                    msg = null;
                }
                else {
                    msg.TransferDone(true);
                }
            }
        }
        catch (InterruptedException ix) {
        } catch (IOException iox) {

            System.out.println("TWGDataLinkMultiplexer.run: IOException: " + iox);
            iox.printStackTrace();

            try{

                // Only full and start packets carry the start of a message, so only then does the
                // payload begin with the data-send header decoded below.
                if ( (cmd_buf[0] == TWGIPCDataLink.DATA_SEND_MSG_ID) && (xmit_buf[0] < MSG_TYPE_SPLIT_MESSAGE_MIDDLE) ) {
                    msg_off = IntelByteBuffer.ReadSHORT(cmd_buf,TWGIPCDataLink.DATA_SEND_HDR_LEN_OFF);
                    cmd = new CmdPacket(cmd_buf, msg_off);
                    System.out.print("Attempting a DATA SEND MSG to Dest addr: " + cmd.ReadASCIIZ(cmd.DestAddrOff()));
                    System.out.print(" from Source addr: " + cmd.ReadASCIIZ(cmd.ReturnAddrOff()));
                    System.out.print(", CmdID: " + cmd.CmdID());
                    System.out.println(", Cmd : " + cmd.CmdRetCode());
                    // Returning here still runs the finally block, which closes the link and fails
                    // pending messages.
                    return;
                }

                if (cmd_buf[0] == TWGIPCDataLink.SEND_CMD_MSG_ID) {
                    System.out.print("Attempting a SEND CMD MSG: Cmd ID : " + IntelByteBuffer.ReadLONG(cmd_buf, TWGIPCDataLink.SEND_CMD_MSG_ID_OFF) );
                    System.out.println(", CmdCode : " + cmd_buf[TWGIPCDataLink.SEND_CMD_CMD_CODE_OFF] );
                    return;
                }

                if (cmd_buf[0] == TWGIPCDataLink.SEND_CMD_REPLY_MSG_ID) {
                    System.out.print("Attempting a SEND CMD REPLY MSG: Cmd ID : " + IntelByteBuffer.ReadLONG(cmd_buf, TWGIPCDataLink.SEND_CMD_RSLT_ID_OFF) );
                    System.out.println(", RC : " + IntelByteBuffer.ReadLONG(cmd_buf, TWGIPCDataLink.SEND_CMD_RSLT_RC_OFF) );
                    return;

                }

                if (cmd_buf[0] == TWGIPCDataLink.DATA_SEND_ERROR_MSG_ID) {
                    System.out.print("Attempting a DATA SEND ERROR MSG: Cmd ID : " + IntelByteBuffer.ReadULONG(cmd_buf, TWGIPCDataLink.DATA_SEND_ERR_CMD_ID_OFF) );
                    System.out.println(", RC : " + IntelByteBuffer.ReadULONG(cmd_buf, TWGIPCDataLink.DATA_SEND_ERR_RC_OFF) );
                }
            }
            catch (ArrayIndexOutOfBoundsException aioob) {
                // A payload too short for the fields being printed ends the diagnostics without
                // output.
                return;
            }

        } finally {
            System.out.println("Console connection closed to host " + link.TWGGetHostname());
            // Set before closing so later Enqueue calls throw instead of queuing for a stopped
            // thread.
            is_shutdown = true;

            if (link != null) {
                // Close link to message queue
                try {
                    link.TWGCloseLink();
                }
                catch (IOException iox) {
                }
                link = null;
            }
            if (msg != null)
                msg.TransferDone(false);
                // This runs whether or not msg was null: every queued message is reported as
                // failed before the queue is dropped.
                try {
                    while (xmit_queue.peek() != null) {
                        msg = (TWGTransmitObject) xmit_queue.dequeue();
                        msg.TransferDone(false);
                    }
                }
                catch (InterruptedException ix) {
                }
                xmit_queue = null;
        }
    }

    /**
     * Shut down the multiplexer thread.
     *
     * @exception   InterruptedException   Signals a thread interrupt error in the method.
     * @throws      InterruptedException
     */
    public void Shutdown() throws InterruptedException {

        // If run() already ended on an I/O error, the flag is already set and this returns without
        // joining.
        if (is_shutdown)
            return;
        // Set before the interrupt so enqueues fail at once. The interrupt wakes a thread blocked
        // in dequeue, and join waits until its finally block has failed the queued messages.
        is_shutdown = true;

        if (thrd != null) {
            thrd.interrupt();
            thrd.join();
            thrd = null;
        }
    }

    /**
     * Queue a prepared transmit event object for transmission.
     *
     * @param       xmit_obj   Transmit event object.
     * @exception   IOException    Signals a communication error in the method.
     * @throws      IOException
     */
    public void EnqueueTransmitMessage(TWGTransmitObject xmit_obj) throws IOException {

        // Rejects new work once shutdown has begun, whether through Shutdown() or the thread's own
        // exit.
        if (is_shutdown)
            throw new IOException("Data link closed");
        xmit_queue.enqueue(xmit_obj);
    }

    /**
     * Create and queue a transmit event object for transmission. Messages are queued for
     * delivery by the multiplexer thread.
     *
     * @param       buf   Buffer containing a message.
     * @param       off   Offset within the buffer where the message starts.
     * @param       len   Length of the message within the buffer.
     * @exception   IOException    Signals a communication error in the method.
     * @throws      IOException
     * @see         java.io.IOException
     * @see         java.lang.Object
     */
    public void EnqueueTransmitMessage(byte[] buf, int off, int len) throws IOException {

        if (is_shutdown)
            throw new IOException("Data link closed");

        xmit_queue.enqueue(new TWGTransmitObject(buf, off, len));
    }

    /**
     * Create and queue a transmit event object for transmission. Messages are queued for
     * delivery by the multiplexer thread.
     *
     * @param       buf1   Message header buffer.
     * @param       off1   offset within header buffer where the header begins.
     * @param       len1   Length of the header.
     * @param       buf2   Message data buffer.
     * @param       off2   offset within the data buffer where the data begins.
     * @param       len2   Length of the data.
     * @exception   IOException    Signals a communication error in the method.
     * @throws      IOException
     * @see         java.io.IOException
     * @see         java.lang.Object
     */
    public void EnqueueTransmitMessage(byte[] buf1, int off1, int len1,
                                       byte[] buf2, int off2, int len2) throws IOException {
        if (is_shutdown)
            throw new IOException("Data link closed");

        xmit_queue.enqueue(new TWGTransmitObject(buf1, off1, len1, buf2, off2, len2));
    }

    /**
     * Reconstruct a message from the receive stream. Lengths are validated and segments of split
     * messages are reassembled for return.
     *
     * @return      Reconstructed message.
     * @exception   IOException    Signals a communication error in the method.
     * @throws      IOException
     * @see         com.syrerio.twg.libs.TWGReceiveObject
     * @see         java.io.IOException
     */
    public TWGReceiveObject ReceiveMessage() throws IOException {
        TWGReceiveObject recv = null;
        byte type;
        int len, msg_len;
        short id;
        boolean done;
        Short id_key;
        // Local copy, because run() sets link to null when it exits.
        TWGDataLink dl = link;

        if (is_shutdown || dl == null)
            throw new IOException("Data link closed");

        try {
            // Blocks until one whole message is assembled. Malformed, unknown or orphaned packets
            // are logged or dropped and reading goes on; only an IOException from the link leaves
            // the loop.
            do {
                len = dl.TWGReadData(recv_pkt_buf, 0, MAX_XMIT_BLOCK_LEN);
                // The 4-byte header is the shortest valid packet. verifyCheckSum is given the
                // whole 2048-byte buffer, so it checks header bytes but never len.
                if ( (len < HEADER_LEN_FULL_MESSAGE) ||
                     (len > MAX_XMIT_BLOCK_LEN) ||
                     !verifyCheckSum(recv_pkt_buf)) {
                    System.out.println("TWGDataLinkMultiplexer.ReceiveMessage " +
                                       "Invalid message Len=" + len);
                    // continue in a do-while jumps to the while test, so done must be false first,
                    // or the loop would return a stale recv.
                    done = false;
                    continue;
                }
                try {
                    type = recv_pkt_buf[0];
                    // Transfer id is low byte first, matching run().
                    id = (short) ((recv_pkt_buf[1] & 0xFF) + ((recv_pkt_buf[2] & 0xFF) << 8));

                    if (type == MSG_TYPE_FULL_MESSAGE) {
                        recv = new TWGReceiveObject(id, recv_pkt_buf, HEADER_LEN_FULL_MESSAGE,
                                                   len - HEADER_LEN_FULL_MESSAGE);
                        done = true;
                    }
                    else
                    if (type == MSG_TYPE_SPLIT_MESSAGE_START) {
                        msg_len = (recv_pkt_buf[3] & 0xFF) +
                            ((recv_pkt_buf[4] & 0xFF) << 8) +
                            ((recv_pkt_buf[5] & 0xFF) << 16) +
                            ((recv_pkt_buf[6] & 0xFF) << 24);
                        recv = new TWGReceiveObject(id, msg_len, recv_pkt_buf,
                                                   HEADER_LEN_SPLIT_MESSAGE_START,
                                                   len - HEADER_LEN_SPLIT_MESSAGE_START);
                        // A new start packet whose id is already in the table replaces the partial
                        // message under that id.
                        recv_list.put(new Short(id), recv);
                        done = false;
                    }
                    else
                    if ( (type == MSG_TYPE_SPLIT_MESSAGE_MIDDLE) ||
                        (type == MSG_TYPE_SPLIT_MESSAGE_END) ) {
                        id_key = new Short(id);
                        recv = (TWGReceiveObject) recv_list.get(id_key);
                        // A segment whose start was never seen, or whose message already
                        // completed, is dropped.
                        if (recv != null) {
                            // Middle and end headers have the same length. Completion is judged by
                            // IsCompleted, not by the packet type.
                            recv.ReceivePacket(recv_pkt_buf, HEADER_LEN_SPLIT_MESSAGE_MIDDLE,
                                               len - HEADER_LEN_SPLIT_MESSAGE_MIDDLE);
                            done = recv.IsCompleted();
                            if (done)
                                recv_list.remove(id_key);
                        }
                        else
                            done = false;
                    }
                    else {
                        done = false;
                        continue;
                    }
                } catch (IndexOutOfBoundsException ioobe) {
                        // Index and negative-size errors from a malformed packet are logged with
                        // the host, and the packet is skipped.
                        System.out.println("TWGDataLinkMultiplexer.ReceiveMessage " +
                                               "Exception processing message from " + dl.TWGGetHostname() + ". len=" + len);
                        done = false;
                        continue;
                } catch (NegativeArraySizeException nase) {
                        System.out.println("TWGDataLinkMultiplexer.ReceiveMessage " +
                                               "Exception processing message from " + dl.TWGGetHostname() + ". len=" + len);
                        done = false;
                        continue;
                }
            } while (!done);
        } catch (IOException ioe) {
            System.out.println("TWGDataLinkMultiplexer.ReceiveMessage: IOException: " + ioe);
            throw ioe;
        }

        return recv;
    }

    /**
     * Test if the multiplexer thread is shut down.
     *
     * @return      <CODE>true</CODE> - multiplexer is shut down;
     * <BR>        <CODE>false</CODE> - multiplexer is still running.
     */
    public boolean IsShutdown() {
        return is_shutdown;
    }

    /**
     * Verify the checksum of a received packet.
     *
     * @param       msg   Byte array containing incoming message.
     * @return      <CODE>true</CODE> - the computed checksum matches the delivered packet checksum;
     * <BR>        <CODE>false</CODE> - the computed checksum does not match the delivered packet
     * checksum.
     */
    private boolean verifyCheckSum(byte[] msg) {
        boolean valid = false;

        if ( (msg != null) && (msg.length > 0) ) {
            // Byte 0 selects the header layout; every type other than start, unknown types
            // included, is checked as a 4-byte header.
            if (msg[0] == MSG_TYPE_SPLIT_MESSAGE_START) {
                if ( (msg.length >= HEADER_LEN_SPLIT_MESSAGE_START) &&
                    (checkSum(msg, 0, HEADER_LEN_SPLIT_MESSAGE_START - 1) ==
                    msg[HEADER_LEN_SPLIT_MESSAGE_START - 1]) )
                    valid = true;
            }
            else {
                if ( (msg.length >= HEADER_LEN_FULL_MESSAGE) &&
                    (checkSum(msg, 0, HEADER_LEN_FULL_MESSAGE - 1) == msg[HEADER_LEN_FULL_MESSAGE - 1]) )
                    valid = true;
            }
        }

        return valid;
    }

    /**
     * Compute a checksum for a specified buffer range.
     *
     * @param       msg   Byte array containing the packet to be checksummed.
     * @param       start   Initial buffer index to begin checksumming.
     * @param       len   Number of bytes to checksum.
     * @return      Computed checksum.
     */
    private byte checkSum(byte[] msg, int start, int len) {
        // XOR of the range, seeded with 'M' (0x4D): header bytes 00 05 00 give 0x48. A null or
        // too-short array returns the seed unchanged.
        byte chksum = (byte) 'M';

        if ( (msg != null) && (msg.length >= len + start) ) {
            for (int i = start; i < start + len; i++)
                chksum ^= msg[i];
        }

        return chksum;
    }
}
