// Stand-in for the phone runtime: "scratchpad:///0;pos=N[,length=L]" on one file, named by
// the system property scratchpad.file (default scratchpad.bin in the working directory).
package javax.microedition.io;

import com.nttdocomo.io.ConnectionException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Connector {
	private static final Pattern SP = Pattern.compile("scratchpad:///0(?:;pos=(\\d+)(?:,length=(\\d+))?)?");

	/** Reads past the end of the file read zeros. */
	public static InputStream openInputStream(String url) throws IOException {
		Matcher m = parse(url);
		File f = file();
		long pos = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
		long len = m.group(2) != null ? Long.parseLong(m.group(2)) : Math.max(0, f.length() - pos);
		byte[] b = new byte[(int) len];
		if (f.exists()) {
			try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
				if (pos < r.length()) {
					r.seek(pos);
					r.readFully(b, 0, (int) Math.min(len, r.length() - pos));
				}
			}
		}
		return new ByteArrayInputStream(b);
	}

	/** Writes land at pos and extend the file. */
	public static OutputStream openOutputStream(String url) throws IOException {
		Matcher m = parse(url);
		RandomAccessFile r = new RandomAccessFile(file(), "rw");
		r.seek(m.group(1) == null ? 0 : Long.parseLong(m.group(1)));
		return new OutputStream() {
			public void write(int b) throws IOException {
				r.write(b);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				r.write(b, off, len);
			}

			public void close() throws IOException {
				r.close();
			}
		};
	}

	private static Matcher parse(String url) throws ConnectionException {
		Matcher m = SP.matcher(url);
		if (!m.matches()) throw new ConnectionException("unsupported: " + url);
		return m;
	}

	private static File file() {
		return new File(System.getProperty("scratchpad.file", "scratchpad.bin"));
	}
}
