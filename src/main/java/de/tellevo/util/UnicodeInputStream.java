package de.tellevo.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Input stream that skips a Unicode byte order mark (UTF-8, UTF-16 or UTF-32) at the start of the
 * data, so a reader does not see it as a character.
 */
public class UnicodeInputStream extends InputStream {

	private static final int BOM_SIZE = 4;

	private final PushbackInputStream in;

	/** encoding named by the byte order mark, else the default encoding */
	private String encoding;

	private boolean checked = false;

	/**
	 * @param in the stream to read
	 * @param defaultEncoding encoding to assume when there is no byte order mark, may be null
	 */
	public UnicodeInputStream(final InputStream in, final String defaultEncoding) {
		// The pushback buffer must hold BOM_SIZE bytes so that everything read ahead can be
		// returned to the stream.
		this.in = new PushbackInputStream(in, BOM_SIZE);
		this.encoding = defaultEncoding;
	}

	/**
	 * @return the encoding named by the byte order mark, or the default encoding
	 * @throws IOException if reading the start failed
	 */
	public String getEncoding() throws IOException {
		skipBOM();
		return encoding;
	}

	private void skipBOM() throws IOException {
		if (checked) {
			return;
		}
		// Set first, so the start is examined only once, even if reading it throws.
		checked = true;
		final byte[] bom = new byte[BOM_SIZE];
		int n = 0;
		int r;
		// read may deliver fewer bytes than asked for. The loop stops at four bytes or at the end
		// of the stream.
		while (n < BOM_SIZE && (r = in.read(bom, n, BOM_SIZE - n)) > 0) {
			n += r;
		}
		int bomLength = 0;
		// UTF-32 is tested before UTF-16 because the UTF-32LE mark begins with the UTF-16LE mark
		// FF FE. Reordering would misread it.
		if (n >= 4 && bom[0] == 0 && bom[1] == 0 && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF) {
			encoding = "UTF-32BE";
			bomLength = 4;
		} else if (n >= 4 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE && bom[2] == 0 && bom[3] == 0) {
			encoding = "UTF-32LE";
			bomLength = 4;
		} else if (n >= 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
			encoding = "UTF-8";
			bomLength = 3;
		} else if (n >= 2 && bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
			encoding = "UTF-16BE";
			bomLength = 2;
		} else if (n >= 2 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
			encoding = "UTF-16LE";
			bomLength = 2;
		}
		// Bytes after the mark are pushed back: a UTF-8 mark followed by 'A' returns just 'A'.
		// Without a mark, all bytes go back unchanged.
		if (n > bomLength) {
			in.unread(bom, bomLength, n - bomLength);
		}
	}

	@Override
	public int read() throws IOException {
		// Each read checks first, so the mark never reaches the caller whichever read comes first.
		skipBOM();
		return in.read();
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		skipBOM();
		return in.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
