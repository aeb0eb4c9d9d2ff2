package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

/**
	Small-endian packed int reading.
	<br>Used for WAV (RIFF) metadata reading.
*/
final public class LittleEndianInputStream extends DataInputStream {

	static {
		MultiME.classLoaded("dq");
	}

	public LittleEndianInputStream(InputStream is){
		super(is);
	}
	/**
		Small-endian packed int reading.
		<br>Used for WAV (RIFF) metadata reading.
	*/
	public final int readLittleEndianInt() throws IOException {
		int ch1 = this.read(); //little endian format
		int ch2 = this.read();
		int ch3 = this.read();
		int ch4 = this.read();
		// read() returns -1 at end of stream, so OR-ing the four bytes is negative if any of them
		// is missing.
		if ((ch1 | ch2 | ch3 | ch4) < 0)
		throw new EOFException();
		// The first byte is the least significant. For example, bytes 10 00 00 00 give 16.
		return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dq");
	}

	public static void staticSuperCleaningRoutine() {}
}
