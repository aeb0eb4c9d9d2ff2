/*
 * Checks that readLittleEndianInt takes the lowest byte first and that a read with too few bytes
 * left throws EOFException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.EOFException;

import org.junit.Test;

public class LittleEndianInputStreamTest {

    @Test(expected = EOFException.class)
    public void readsLowByteFirstThenEnds() throws Exception {
        LittleEndianInputStream in = new LittleEndianInputStream(
                new ByteArrayInputStream(new byte[] {0x78, 0x56, 0x34, (byte) 0x92, 1, 2, 3}));
        // The bytes 78 56 34 92 read low first give 0x92345678, a negative int.
        assertEquals(0x92345678, in.readLittleEndianInt());
        // Only three bytes remain, so this read must throw the EOFException that the test expects.
        in.readLittleEndianInt();
    }
}
