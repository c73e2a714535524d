package ca.renronor.maws.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

/**
 * The UTF-8 text of the archive's current entry. Closing it leaves the archive open for the next
 * entry.
 */
public class SevenZEntryReader extends Reader {

	final SevenZArchiveEntry entry;
	private final Reader in;

	public SevenZEntryReader(SevenZFile archive, SevenZArchiveEntry entry) {
		this.entry = entry;
		in = new InputStreamReader(new InputStream() {
			@Override
			public int read() throws IOException {
				return archive.read();
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return archive.read(b, off, len);
			}
		}, StandardCharsets.UTF_8);
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		return in.read(cbuf, off, len);
	}

	@Override
	public void close() {
		// the archive stays open
	}
}
