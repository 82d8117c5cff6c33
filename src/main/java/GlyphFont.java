/*
 * Loads one bitmap font from the /f.bin resource, or wraps a system Font, and measures text with
 * it. load reads the font records one after another and keeps only the requested index; each glyph
 * is drawn as a run of rectangles stored in four parallel byte arrays. The width methods go to the
 * system font when hasFont is set; otherwise they map each char through glyphIndex, whose binary
 * search needs chars sorted in ascending order.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;

/**
 * Font riêng đọc từ /f.bin, hoặc bọc một font hệ. Mỗi ký tự có bề rộng tiến
 * (advance) và một dãy hình chữ nhật (x, y, rộng, cao) lưu ở 4 mảng byte song song.
 */
final class GlyphFont {

    // true khi bọc font hệ
    final boolean hasFont;
    final Font font;
    int height;
    int baseline;

    private char[] chars;
    byte[] advances;
    /**
     * Has glyphCount + 1 entries: glyph i owns rectangles charStart[i] up to, but not including,
     * charStart[i + 1], so the last entry closes the final glyph's range.
     */
    short[] charStart;
    byte[] rectX;
    byte[] rectY;
    byte[] rectW;
    byte[] rectH;

    private int fallbackIndex; // chỉ số ký tự dự phòng (dấu hỏi) cho ký tự lạ

    /** Bọc font hệ. */
    GlyphFont(Font f) {
        hasFont = true;
        font = f;
        height = f.getHeight();
        baseline = f.getBaselinePosition();
    }

    GlyphFont() {
        hasFont = false;
        font = null;
    }

    /** Nạp font thứ fontIdx trong /f.bin; trả null nếu lỗi hoặc không có. */
    static GlyphFont load(int fontIdx) {
        InputStream in = null;
        try {
            in = new GlyphFont().getClass().getResourceAsStream("/f.bin");
            if (in == null) return null;
            DataInputStream ds = new DataInputStream(in);
            int fontCount = ds.readByte();
            for (int index = 0; index < fontCount; index++) {
                GlyphFont g = new GlyphFont();
                g.height = ds.readByte();
                g.baseline = ds.readByte();
                int glyphCount = ds.readShort();
                g.chars = new char[glyphCount];
                g.advances = new byte[glyphCount];
                g.charStart = new short[glyphCount + 1];
                // Starting room for 24 rectangles per glyph; grow doubles all four arrays together
                // when a glyph needs more, which keeps the same index valid in each.
                byte[] xs = new byte[glyphCount * 24];
                byte[] ys = new byte[glyphCount * 24];
                byte[] ws = new byte[glyphCount * 24];
                byte[] hs = new byte[glyphCount * 24];
                int rectCount = 0;
                for (int i = 0; i < glyphCount; i++) {
                    g.chars[i] = ds.readChar();
                    g.advances[i] = ds.readByte();
                    // Masked because readByte is signed, giving a run of 0 to 255 rectangles.
                    int runCount = ds.readByte() & 0xFF;

                    g.charStart[i] = (short) rectCount;
                    for (int k = 0; k < runCount; k++) {
                        if (rectCount >= xs.length) {
                            xs = grow(xs);
                            ys = grow(ys);
                            ws = grow(ws);
                            hs = grow(hs);
                        }
                        xs[rectCount] = ds.readByte();
                        ys[rectCount] = ds.readByte();
                        ws[rectCount] = ds.readByte();
                        hs[rectCount] = ds.readByte();
                        rectCount++;
                    }
                }
                g.charStart[glyphCount] = (short) rectCount;

                // Earlier records are still read in full before this check, because that is the
                // only way to reach the next record in the stream.
                if (index != fontIdx) continue;

                // Trims the scratch arrays to the rectangles actually read.
                g.rectX = copyOf(xs, rectCount);
                g.rectY = copyOf(ys, rectCount);
                g.rectW = copyOf(ws, rectCount);
                g.rectH = copyOf(hs, rectCount);

                g.fallbackIndex = g.binarySearch('?');
                return g;
            }
            return null;
        } catch (Throwable t) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Throwable ignored) {}
        }
    }

    private static byte[] grow(byte[] cur) {
        byte[] bigger = new byte[cur.length << 1];
        System.arraycopy(cur, 0, bigger, 0, cur.length);
        return bigger;
    }

    private static byte[] copyOf(byte[] src, int len) {
        byte[] out = new byte[len];
        System.arraycopy(src, 0, out, 0, len);
        return out;
    }

    private int binarySearch(char ch) {
        // With no glyphs, hi starts at -1, the loop is skipped and -1 is returned.
        int lo = 0, hi = chars.length - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint non-negative even if lo + hi overflows.
            int mid = (lo + hi) >>> 1;
            if (chars[mid] < ch) lo = mid + 1;
            else if (chars[mid] > ch) hi = mid - 1;
            else return mid;
        }
        // không có ký tự.
        return -1;
    }

    /** Tra glyph bằng tìm nhị phân; nếu thiếu thì thử bản bỏ dấu, rồi về ký tự dự phòng. */
    final int glyphIndex(char ch) {
        int gi = binarySearch(ch);
        if (gi >= 0) return gi;
        // For a char missing from the font, the diacritic-stripped form is tried only when it is a
        // single, different char.
        String plain = GameData.removeDiacritics(String.valueOf(ch));
        if (plain.length() == 1 && plain.charAt(0) != ch) {
            int g = binarySearch(plain.charAt(0));
            if (g >= 0) return g;
        }
        return fallbackIndex;
    }

    final int charWidth(char ch) {
        if (hasFont) return font.charWidth(ch);
        return advances[glyphIndex(ch)];
    }

    final int stringWidth(String s) {
        if (hasFont) return font.stringWidth(s);
        return substringWidth(s, 0, s.length());
    }

    final int substringWidth(String s, int off, int len) {
        if (hasFont) return font.substringWidth(s, off, len);
        int w = 0;
        // The width is the plain sum of the per-glyph advances, with no adjustment between pairs
        // of characters.
        for (int i = off; i < off + len; i++)
            w += advances[glyphIndex(s.charAt(i))];
        return w;
    }
}
