/*
 * Checks that two update calls continue one CRC-32, giving the standard check value of
 * "123456789".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Crc32Test {

    @Test
    public void updatesContinueOneChecksum() {
        Crc32 crc = new Crc32();
        crc.update("1234".getBytes());
        crc.update("56789".getBytes());
        assertEquals(0xcbf43926, crc.getValue()); // python3: zlib.crc32(b'123456789')
    }
}
