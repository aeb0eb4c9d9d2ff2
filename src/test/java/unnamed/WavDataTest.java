package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;

public class WavDataTest {

    private byte[] written;

    @Test
    public void rewritesHeaderForNewSize() throws Exception {
        // 4 samples of 8-bit mono 8000 Hz, as python3's wave module writes them
        byte[] file = new BigInteger("524946462800000057415645666d74201000000001000100"
                + "401f0000401f000001000800646174610400000000000000", 16).toByteArray();
        // toByteArray gives exactly these bytes, as the first byte is below 0x80 and not zero; the
        // expected array is shorter than the file, as only the header is written.
        assertArrayEquals(new BigInteger("524946460c04000057415645666d74201000000001000100"
                + "401f0000401f00000100080064617461e8030000", 16).toByteArray(), rewrite(file, 44 + 1000));
    }

    @Test
    public void keepsListChunkBeforeData() throws Exception {
        // the same file with a "LIST" chunk (INFO, ISFT "x") between "fmt " and "data"
        byte[] file = new BigInteger("524946463e00000057415645666d74201000000001000100"
                + "401f0000401f0000010008004c4953540e000000494e464f4953465402000000"
                + "7800646174610400000000000000", 16).toByteArray();
        // The chunk between the two keeps its place, so the header is as much longer.
        assertArrayEquals(new BigInteger("524946462204000057415645666d74201000000001000100"
                + "401f0000401f0000010008004c4953540e000000494e464f4953465402000000"
                + "780064617461e8030000", 16).toByteArray(), rewrite(file, 66 + 1000));
    }

    /** Rewrites the header of a file that has grown to size bytes; returns what was written. */
    private byte[] rewrite(final byte[] file, final int size) throws Exception {
        ByteSource source = new ByteSource() {
            public byte[] readBytes(int offset, int length) {
                // copyOfRange fills with zeros past the end of the array, so reads beyond the
                // short file give zeros, not an error.
                return Arrays.copyOfRange(file, offset, offset + length);
            }
            public int size() {
                // The grown size, though the array still holds only the original bytes.
                return size;
            }
            public void writeBytes(byte[] bytes) {
                // Only the last write is kept; rewrite returns null if nothing is written.
                written = bytes;
            }
        };
        new WavData(source).writeTo(source);
        return written;
    }
}
