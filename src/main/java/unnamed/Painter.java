/*
 * Holds the drawing state that every text call shares. setFont must come before any measuring, and
 * setGraphics too before any drawing; both then use the last values given. The whole string table
 * is read on the first loadSprite. wrapText turns a text into a table of offsets, and drawLines
 * walks that table. A line is the font height plus a fixed 2-pixel gap, which drawLines and
 * drawSprite both allow for.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Draws the texts of the string table /strings.txt (UTF-8, one text a line, the code being the
 * line's index). A text style is an Object[] of a Font and the Integer colour it is drawn in.
 */
final class Painter
{
    static MIDlet midlet;
    private static String _strings[];
    private static Graphics _graphics;
    private static Font _font;
    private static int _color;

    /**
     * Reads a big-endian signed 16-bit value. The low byte is masked so that its sign does not
     * spread, while the high byte keeps its sign. Bytes 0x01 0x02 give 258, and 0xFF 0xFE give -2.
     */
    static short readShort(byte bytes[], int pos) {
        return (short)(bytes[pos] << 8 | bytes[pos + 1] & 0xff);
    }

    static Sprite loadSprite(int code, Object unused) {
        // Lines split only at '\n', so a '\r' before it stays in the text. The text after the last
        // '\n' is added too, even when it is empty.
        if(_strings == null) {
            Vector lines = new Vector();
            StringBuffer line = new StringBuffer();
            try {
                InputStreamReader in = new InputStreamReader(Painter.class.getResourceAsStream("/strings.txt"), "UTF-8");
                for(int c = in.read(); c != -1; c = in.read()) {
                    if(c == '\n') {
                        lines.addElement(line.toString());
                        line.setLength(0);
                    } else {
                        line.append((char)c);
                    }
                }
                in.close();
            }
            catch(IOException e) {
                // _strings is set only after a full read, so after this failure the next call
                // tries again.
                throw new RuntimeException(e.toString());
            }
            lines.addElement(line.toString());
            _strings = new String[lines.size()];
            lines.copyInto(_strings);
        }
        return new Sprite(_strings[code]);
    }

    static void setFont(Object style) {
        Object pair[] = (Object[])style;
        _font = (Font)pair[0];
        _color = ((Integer)pair[1]).intValue();
    }

    static void setGraphics(Graphics g) {
        _graphics = g;
    }

    /**
     * A line's height includes the gap under its text.
     */
    static int getLineHeight() {
        return _font.getHeight() + getLineGap();
    }

    static int getLineGap() {
        return 2;
    }

    static int getTextWidth(Sprite sprite) {
        return _font.stringWidth(sprite._text);
    }

    /**
     * Returns the line table: [0] the number of lines, then the start and end offsets of each
     * line. Lines break at spaces to fit maxWidth, and always at breakChar; a word wider than
     * maxWidth stands alone on its line.
     */
    static short[] wrapText(Sprite sprite, Object unused, int maxWidth, short breakChar) {
        String text = sprite._text;
        // Each line ends at a distinct index from 0 to the length, so there are at most length + 1
        // lines. Each takes two shorts, plus one for the count.
        short lines[] = new short[2 * text.length() + 3];
        int lineStart = 0;
        int lastSpace = -1;
        for(int i = 0; i <= text.length(); i++) {
            // A breakChar is faked past the last character, so the last line is always closed and
            // stored.
            char c = i < text.length() ? text.charAt(i) : (char)breakChar;
            if(c != ' ' && c != breakChar)
                continue;
            // At most one width break is made per space or breakChar. The line ends at the last
            // space inside it; a word wider than maxWidth has no such space and stays whole.
            if(lastSpace >= lineStart && _font.stringWidth(text.substring(lineStart, i)) > maxWidth) {
                // ++lines[0] raises the count n first. Line n's start goes to [2n-1], and its
                // exclusive end, which points at the space, goes to [2n].
                lines[++lines[0] * 2 - 1] = (short)lineStart;
                lines[lines[0] * 2] = (short)lastSpace;
                lineStart = lastSpace + 1;
            }
            if(c == ' ') {
                lastSpace = i;
            } else {
                // Traced on "one two|three" with '|' as breakChar: at i = 7 the line [0, 7) is
                // stored, and the next line starts at 8.
                lines[++lines[0] * 2 - 1] = (short)lineStart;
                lines[lines[0] * 2] = (short)i;
                lineStart = i + 1;
            }
        }
        return lines;
    }

    /**
     * Draws count lines of the table from line first on, one line height apart. With VCENTER the
     * whole block is centred on y.
     */
    static void drawLines(Sprite sprite, short lines[], int first, int count, int x, int y, int anchor) {
        if((anchor & Graphics.VCENTER) != 0) {
            // The block is count line heights less the last gap. With a font height of 12, three
            // lines take 3 * 14 - 2 = 40 pixels, so y moves up 20.
            y -= (count * getLineHeight() - getLineGap()) / 2;
            // The VCENTER bit is known to be set, so subtracting it clears it. MIDP's drawString
            // rejects VCENTER for text, so TOP takes its place.
            anchor = anchor - Graphics.VCENTER + Graphics.TOP;
        }
        // first counts from 1, like the table's line numbers.
        for(int i = first; i < first + count; i++) {
            drawString(sprite._text.substring(lines[2 * i - 1], lines[2 * i]), x, y, anchor);
            y += getLineHeight();
        }
    }

    /**
     * With BOTTOM, y is the bottom of the line box, gap included.
     */
    static void drawSprite(Sprite sprite, int x, int y, int anchor) {
        if((anchor & Graphics.BOTTOM) != 0)
            y -= getLineGap();
        drawString(sprite._text, x, y, anchor);
    }

    private static void drawString(String text, int x, int y, int anchor) {
        _graphics.setFont(_font);
        _graphics.setColor(_color);
        _graphics.drawString(text, x, y, anchor);
    }
}
