package unnamed;

import java.io.IOException;

/**
 * The bytes of a file that WavData reads its header from and writes the new header to (at the
 * start); its caller hands it in.
 */
public interface ByteSource {
	byte[] readBytes(int offset, int length) throws IOException;
	int size() throws IOException;
	/**
	 * Writes at the start of the file, where the header goes.
	 */
	void writeBytes(byte[] bytes) throws IOException;
}
