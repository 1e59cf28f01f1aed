package com.syrerio.twg.libs.unix;

import com.syrerio.twg.libs.TWGEnvironment;
import com.syrerio.twg.libs.extevent.ExternalEvent;
import com.syrerio.twg.libs.extevent.ExternalEventWaiter;
import com.syrerio.twg.libs.extevent.ExternalEventWaiterException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * External Event waiter for UNIX systems.
 * 
 * The queue is a UNIX domain (stream) socket called &lt;queueName&gt; in the
 * temp data directory, readable and writable by its owner only.  An event
 * agent sends one event per connection: the 10 character event type followed
 * by the event data, then closes the connection, e.g.
 * <pre>   printf 'RASPARMUPD' | nc -UN $TWGROOT/tempdata/&lt;queueName&gt;</pre>
 * Each event is handed to ExternalEvent.receiveEvent (shorter messages are
 * dropped).  When the waiter is listening an EVENT_TYPE_STARTED event is
 * handed on; when the socket fails an EVENT_TYPE_ERROR event with the
 * message text.
 */
public class ExternalEventUnixWaiter implements ExternalEventWaiter, Runnable {

	private static final int EVENT_TYPE_LENGTH = 10;

	private File queue = null;
	private ServerSocketChannel server = null;
	private Thread thread = null;
	private volatile boolean terminated = false;

	public ExternalEventUnixWaiter() {
	}

	/**
	 * Bind the queue's socket and start the thread reading it.
	 * 
	 * @param queueName  name of the socket in the temp data directory.
	 * @throws ExternalEventWaiterException if the socket cannot be bound.
	 */
	public synchronized void start(String queueName) throws ExternalEventWaiterException {
		File dir = new File(TWGEnvironment.getTempDataDirectory());
		dir.mkdirs();
		queue = new File(dir, queueName);
		try {
			queue.delete();		// left by an earlier run
			server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
			server.bind(UnixDomainSocketAddress.of(queue.toPath()));
			Files.setPosixFilePermissions(queue.toPath(), PosixFilePermissions.fromString("rw-------"));		//$NON-NLS-1$
		} catch (IOException iox) {
			throw new ExternalEventWaiterException("Cannot open queue " + queue.getPath(), iox);		//$NON-NLS-1$
		}
		terminated = false;
		thread = new Thread(this, "ExternalEventUnixWaiter:" + queueName);		//$NON-NLS-1$
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Stop the reading thread and remove the socket.
	 */
	public synchronized void terminate() {
		if (thread == null) {
			return;
		}
		terminated = true;
		try {
			server.close();		// ends the accept in run()
		} catch (IOException iox) {
		}
		try {
			thread.join(5000);
		} catch (InterruptedException ie) {
		}
		thread = null;
		queue.delete();
	}

	/**
	 * Accepts the connections of the event agents: each one is one event.
	 */
	public void run() {
		ExternalEvent.receiveEvent(ExternalEvent.EVENT_TYPE_STARTED, null, 0, 0);
		ByteBuffer buf = ByteBuffer.allocate(4096);
		while (!terminated) {
			SocketChannel sc = null;
			try {
				sc = server.accept();
			} catch (IOException iox) {
				if (!terminated) {
					error(iox);
				}
				return;
			}
			ByteArrayOutputStream event = new ByteArrayOutputStream();
			try {
				buf.clear();
				while (sc.read(buf) >= 0) {
					event.write(buf.array(), 0, buf.position());
					buf.clear();
				}
			} catch (IOException iox) {
				error(iox);
				continue;
			} finally {
				try {
					sc.close();
				} catch (IOException iox) {
				}
			}
			byte[] data = event.toByteArray();
			if (data.length >= EVENT_TYPE_LENGTH) {
				String type = new String(data, 0, EVENT_TYPE_LENGTH, StandardCharsets.ISO_8859_1);
				ExternalEvent.receiveEvent(type, data, EVENT_TYPE_LENGTH, data.length - EVENT_TYPE_LENGTH);
			}
		}
	}

	private static void error(IOException iox) {
		byte[] msg = String.valueOf(iox.getMessage()).getBytes();
		ExternalEvent.receiveEvent(ExternalEvent.EVENT_TYPE_ERROR, msg, 0, msg.length);
	}
}
