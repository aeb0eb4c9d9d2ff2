package unnamed;

import multime.MultiME;

/**
 * Class for fast CRC32 checksum calculation.
 * Usage: 
 * <pre>
 *   Crc32 crc=new Crc32();
 *   crc.update(data);
 *   System.out.println(crc.getValue());
 * </pre>
 */
final public class Crc32 {

	/**
	 * Current crc32 value
	 */
	private int crc = 0;

	private static int[] table;

	static {
		MultiME.classLoaded("dt");
		// Builds the 256-entry lookup table for the reflected polynomial 0xedb88320 once per class
		// load.
		table=buildTable();
	}

	private static int[] buildTable(){
		int[] result=new int[256];
		for (int n = 0; n<256; n++) {
			int c=n;
			for (int k = 8; --k >= 0; ) {
				if ((c & 1) != 0)
					c = 0xedb88320 ^ (c >>> 1);
				else
					c = c >>> 1;
			}
			result[n]=c;
		}
		return result;
	}

	/**
	 *	Add data to crc32 checksum.
	 */
	public final void update(byte[] b){
		// The value is stored already finalized, so it is pre-inverted here and re-inverted at the
		// end. This makes repeated update calls continue a single checksum.
		int crc = this.crc;
		int i = b.length;
		int off = 0;
		crc = crc ^ 0xffffffff;
		while (--i >= 0) {
			// The byte is sign-extended, but the final & 0xff keeps only the low 8 bits of the
			// index.
			crc = table[(crc ^ b[off++]) & 0xff] ^ (crc >>> 8);
		}
		this.crc = crc ^ 0xffffffff;
	}

	/**
	 * Returns crc32 checksum value for this calculator.
	 */
	public final int getValue(){
		return crc & 0xffffffff;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dt");
		table=buildTable();
	}

	public static void staticSuperCleaningRoutine() {}
}
