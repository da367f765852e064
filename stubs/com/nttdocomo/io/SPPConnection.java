// Stand-in for the phone runtime: a Bluetooth serial link, here a TCP socket.
package com.nttdocomo.io;

import com.nttdocomo.device.BTStateListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SPPConnection {
	private final Socket sock;
	private final InputStream in;
	private final OutputStream out;
	private BTStateListener listener;
	private boolean ended;

	/** Made by RemoteDevice. */
	public SPPConnection(Socket s) throws IOException {
		sock = s;
		InputStream si = s.getInputStream();
		OutputStream so = s.getOutputStream();
		in = new InputStream() {
			public int read() throws IOException {
				byte[] b = new byte[1];
				return read(b, 0, 1) < 0 ? -1 : b[0] & 255;
			}

			/** Fills the whole range unless the stream ends first; -1 at the end. */
			public int read(byte[] b, int off, int len) throws IOException {
				int n = 0;
				try {
					while (n < len) {
						int r = si.read(b, off + n, len - n);
						if (r < 0) {
							lost();
							break;
						}
						n += r;
					}
				} catch (IOException e) {
					lost();
					throw e;
				}
				return n == 0 && len > 0 ? -1 : n;
			}

			public void close() {
				SPPConnection.this.close();
			}
		};
		out = new OutputStream() {
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				try {
					so.write(b, off, len);
					so.flush();
				} catch (IOException e) {
					lost();
					throw e;
				}
			}

			public void close() {
				SPPConnection.this.close();
			}
		};
	}

	public InputStream openInputStream() {
		return in;
	}

	public OutputStream openOutputStream() {
		return out;
	}

	public synchronized void setBTStateListener(BTStateListener l) {
		listener = l;
	}

	/** Closing here does not tell the listener. */
	public void close() {
		synchronized (this) {
			ended = true;
		}
		try {
			sock.close();
		} catch (IOException e) {
		}
	}

	/** The peer went away: close and tell the listener stateChanged(0), once. */
	private void lost() {
		BTStateListener l;
		synchronized (this) {
			if (ended) return;
			ended = true;
			l = listener;
		}
		try {
			sock.close();
		} catch (IOException e) {
		}
		if (l != null) l.stateChanged(0);
	}
}
