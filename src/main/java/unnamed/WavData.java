package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import multime.MultiME;

/**
 * Keeps the format chunk of a WAV header so the header can be rewritten in place to match a new
 * file size.
 */
final public class WavData {
	
	private byte[] fmtChunk;
	private boolean hasFactChunk = false;
	// The other chunks before "data" (e.g. "LIST"), whole, to be written back in the header
	private ByteArrayOutputStream others = new ByteArrayOutputStream();

	static {
		MultiME.classLoaded("ds");
	}
	
	WavData(ByteSource byteSource) throws Exception {
        // Only the first 100 bytes are parsed, so every chunk before "data" has to fit within
        // them.
        byte[] head = byteSource.readBytes(0, 100);
        LittleEndianInputStream reader = new LittleEndianInputStream(new ByteArrayInputStream(head));
		//riff Header
        if (reader.readInt() != 0x52494646) {
            throw new IllegalArgumentException("Invalid RIFF file");
        }
        reader.skip(4);
        if (reader.readInt() != 0x57415645) {
            throw new IllegalArgumentException("Invalid WAVE file");
        }
		boolean done = false;
		do{
			try{
				int chunkId = reader.readInt();
				int chunkSize = reader.readLittleEndianInt();
				switch (chunkId){
					case 0x666d7420: /* "fmt " */ {
						//must be before "data" chunk
						if (chunkSize < 0 || chunkSize > reader.available()) {
							throw new IllegalArgumentException("Invalid WAVE file");
						}
						fmtChunk = new byte[chunkSize];
						reader.read(fmtChunk);
						break;
						}
					case 0x64617461: /* "data" */ {
						//header ends here
						done = true;
						break;
						}
					case 0x66616374: /* "fact" */
						hasFactChunk=true;
						reader.skip(chunkSize);
						break;
					default: /* something*/ {
						others.write(head, head.length - reader.available() - 8, chunkSize + 8);
						reader.skip(chunkSize);
						}
				}
			}catch(IOException ex) {
				// Running out of bytes also ends the scan, even if no "data" chunk was found.
				done=true;
			}
		} while(!done);
		reader.close();
		if (fmtChunk == null) {
			throw new IllegalArgumentException("Invalid WAVE file");
		}
	}

	private static void writeLittleEndianInt(DataOutputStream out, int val) throws IOException {
		out.writeByte(val & 0xff);
		out.writeByte((val >>> 8) & 0xff);
		out.writeByte((val >>> 16) & 0xff);
		out.writeByte((val >>> 24) & 0xff);
	}

	final void writeTo(ByteSource byteSource) throws Exception {
		int fileSz = byteSource.size();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream writer = new DataOutputStream(bytes);
		// RIFF хэдер
		writer.writeInt(0x52494646);
		writeLittleEndianInt(writer, (fileSz-8));
		writer.writeInt(0x57415645);

		//fmt_ чанк
		writer.writeInt(0x666d7420); 
		writeLittleEndianInt(writer, fmtChunk.length);
		writer.write(fmtChunk);

		//fact чанк
		if (hasFactChunk) {
			writer.writeInt(0x66616374);
			writeLittleEndianInt(writer, 4);
			writer.writeInt(0);
		}
		writer.write(others.toByteArray());

		//data чанк: only the header, the samples stay in place
		writer.writeInt(0x64617461);
		// The value 28 counts RIFF (12), the fmt chunk header (8) and the data chunk header (8).
		// With a fact chunk, 12 more bytes make 40; the other chunks count as they are.
		writeLittleEndianInt(writer, fileSz-fmtChunk.length -others.size() -(hasFactChunk?40:28));

		byteSource.writeBytes(bytes.toByteArray());
		writer.close();
		bytes.close();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ds");
	}

	public static void staticSuperCleaningRoutine() {}
}
