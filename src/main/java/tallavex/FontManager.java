package tallavex;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * The bitmap font that "Window font" switches to. A font file (a resource such as
 * /tallavex/tahoma8.png, or the same bytes copied to the card as a .pcf) holds: byte 0 the line
 * height H, byte 1 the glyph count, then per glyph its char (2 bytes, high first), its advance
 * width W (1 byte) and W*H bits of 1-bit bitmap, row by row, high bit first, padded to a byte.
 */
public class FontManager {
    static {
        MultiME.classLoaded("tallavex.FontManager");
    }

    static boolean fontLoaded;
    static byte[] fontData;
    static int fontHeight;
    static String glyphChars;
    static int[] glyphStart;

    /**
     * Loads a font from a resource path ("/...") or from a file path on the card; fontLoaded
     * tells whether it worked.
     */
    static void loadFont(String path) {
        // Cleared first so that a failed load reports false even after an earlier font loaded.
        fontLoaded = false;
        try {
            if (path.startsWith("/")) {
                fontData = Strings.resource(path);
            } else {
                int handle = FileBridge.openPath(path);
                fontData = new byte[FileBridge.getLength(handle)];
                FileBridge.readBytes(handle, fontData, 0, fontData.length);
                FileBridge.closeFile(handle);
            }
            // Bytes are read as unsigned with & 255, so height, count and widths range from 0 to
            // 255.
            fontHeight = fontData[0] & 255;
            int count = fontData[1] & 255;
            char[] chars = new char[count];
            glyphStart = new int[count];
            int p = 2;
            for (int i = 0; i < count; i++) {
                chars[i] = (char) (((fontData[p] & 255) << 8) | (fontData[p + 1] & 255));
                // glyphStart points past the 2-byte char and the width byte, so glyphStart - 1 is
                // always the advance width.
                glyphStart[i] = p + 3;
                // Each bitmap takes W*H bits rounded up to whole bytes: W 5 and H 7 give 35 bits,
                // (35 + 7) / 8 = 5 bytes.
                p += 3 + ((fontData[p + 2] & 255) * fontHeight + 7) / 8;
            }
            glyphChars = new String(chars);
            fontLoaded = true;
        } catch (Exception e) {
            // Drawing with no font then fails, as a broken preview should.
            fontData = null;
        }
    }

    /**
     * Width in pixels of the widest line of s (lines end at '\n' when multiline is set); bold adds
     * a pixel per char, doubled doubles everything.
     */
    static int measureText(String s, boolean bold, boolean multiline, boolean doubled) {
        int width = 0;
        int line = 0;
        for (int i = 0; i < s.length(); i++) {
            if (multiline && s.charAt(i) == '\n') {
                line = 0;
            } else {
                line += advance(s.charAt(i), bold);
            }
            // Updated on every char, so a later short line never lowers the width found for an
            // earlier one.
            width = Math.max(width, line);
        }
        return doubled ? width * 2 : width;
    }

    /**
     * Draws s in the current colour with its top left at x, y; xAdd and yAdd are extra pixels
     * between chars and between lines.
     */
    static void drawText(Graphics g, String s, int x, int y, boolean bold, int xAdd, int yAdd, boolean doubled, boolean multiline) {
        int scale = doubled ? 2 : 1;
        int cx = x;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (multiline && c == '\n') {
                cx = x;
                y += fontHeight * scale + yAdd;
                continue;
            }
            int k = glyph(c);
            int w = fontData[glyphStart[k] - 1] & 255;
            // A bit index over the whole array: bit >> 3 picks the byte and 128 >> (bit & 7) the
            // bit, high first. Rows follow each other with no padding between them.
            int bit = glyphStart[k] * 8;
            for (int row = 0; row < fontHeight; row++) {
                for (int col = 0; col < w; col++, bit++) {
                    if ((fontData[bit >> 3] & (128 >> (bit & 7))) != 0) {
                        // Bold widens each set pixel by one to the right, matching the extra pixel
                        // advance adds.
                        g.fillRect(cx + col * scale, y + row * scale, bold ? scale + 1 : scale, scale);
                    }
                }
            }
            cx += advance(c, bold) * scale + xAdd;
        }
    }

    static int advance(char c, boolean bold) {
        return (fontData[glyphStart[glyph(c)] - 1] & 255) + (bold ? 1 : 0);
    }

    // A char the font lacks is drawn as '?'.
    static int glyph(char c) {
        int k = glyphChars.indexOf(c);
        return k < 0 ? glyphChars.indexOf('?') : k;
    }
}
