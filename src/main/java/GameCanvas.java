/*
 * Shared drawing and text helpers for a MIDP canvas. The screen size lives in static fields set by
 * the constructor or setScreenSize, and every other method is static and takes the Graphics or
 * font to use. Text measurement accepts either a TextRenderer bitmap font or an lcdui Font.
 * wrapText uses that measurement to break a string into lines no wider than a pixel width, falling
 * back to splitWord for words that fit on no line. clipTo narrows the current clip to a rectangle,
 * and drawImageRegion skips regions that cannot be visible.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas {
    /**
     * Static, so every canvas, and any code that calls getScreenWidth or getScreenHeight, sees the
     * size from the most recent constructor or setScreenSize call. The layout code reads it
     * through those getters.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Number of words that the most recent wrapText call had to break into two or more pieces. It
     * is reset to 0 at the start of each call.
     */
    public static int wrapCount;

    public GameCanvas() {
        GameCanvas.screenWidth = this.getWidth();
        GameCanvas.screenHeight = this.getHeight();
    }

    public static void setScreenSize(int screenWidth, int screenHeight) {
        GameCanvas.screenWidth = screenWidth;
        GameCanvas.screenHeight = screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    private static int stringWidth(Font f, String text) {
        return f.stringWidth(text);
    }

    /**
     * font must be a TextRenderer or an lcdui Font; any other object fails the cast. On the
     * TextRenderer path a null string measures 0, while the Font path hands the string straight
     * on.
     */
    public static int measureText(Object font, String str) {
        if (font instanceof TextRenderer) {
            if (str == null || str == "") {
                return 0;
            }
            return ((TextRenderer)font).measureWidth(str);
        }
        return GameCanvas.stringWidth((Font)font, str);
    }

    /**
     * Intersects the current clip with the given rectangle. Example: clip 0,0,100,100 and request
     * -10,20,50,200 give x 0, y 20, width 50 - 10 = 40 and height 100 - 20 = 80. When the
     * intersection is empty the clip is left unchanged and false is returned, so callers can skip
     * drawing.
     */
    public static boolean clipTo(Graphics g, int x, int y, int width, int height) {
        int old_x = g.getClipX();
        int old_y = g.getClipY();
        int old_width = g.getClipWidth();
        int old_height = g.getClipHeight();
        int new_x = x > old_x ? x : old_x;
        int new_y = y > old_y ? y : old_y;
        int new_width = x + width > old_x + old_width ? old_x + old_width - x : width;
        int new_height = y + height > old_y + old_height ? old_y + old_height - y : height;
        new_width = x < old_x ? new_width - (old_x - x) : new_width;
        new_height = y < old_y ? new_height - (old_y - y) : new_height;
        if (new_width > 0 && new_height > 0) {
            g.setClip(new_x, new_y, new_width, new_height);
            return true;
        }
        return false;
    }

    public static void drawImageRegion(Graphics g, Image i, int x_src, int y_src, int width, int height, int x_dest, int y_dest) {
        // Skips the draw when the region ends left of or above 0, or starts past the right or
        // bottom edge of the current clip.
        if (x_dest + width < 0 || x_dest > g.getClipX() + g.getClipWidth() || y_dest + height < 0 || y_dest > g.getClipY() + g.getClipHeight()) {
            return;
        }
        // Transform 0 draws the region untransformed.
        g.drawRegion(i, x_src, y_src, width, height, 0, x_dest, y_dest, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Breaks one word into pieces that each measure no more than lenToSplitAt. A piece grows until
     * it overflows, then drops its last character; a character wider than lenToSplitAt stands
     * alone as its own piece.
     */
    private static Vector splitWord(String line, int lenToSplitAt, Object font) {
        // Trace with a limit that fits two characters: "abcd" overflows at "abc", so "ab" is
        // emitted and the piece restarts at "c". The loop ends when the piece reaches the last
        // character, emitting "cd". An empty word yields an empty vector.
        Vector lst2 = new Vector();
        int char_count = 0;
        int line_offset = 0;
        char[] chars = line.toCharArray();
        while (line_offset + char_count < chars.length) {
            String substring;
            ++char_count;
            // The char_count > 1 test keeps at least one character in each piece, so a character
            // wider than the limit cannot stall the loop.
            if (char_count > 1 && GameCanvas.measureText(font, new String(chars, line_offset, char_count)) > lenToSplitAt) {
                substring = new String(chars, line_offset, char_count - 1);
                lst2.addElement(substring);
                line_offset += char_count - 1;
                char_count = 1;
            }
            if (line_offset + char_count == chars.length) {
                substring = new String(chars, line_offset, char_count);
                lst2.addElement(substring);
            }
        }
        return lst2;
    }

    /**
     * Appends the wrapped lines of line to lst, or to a new vector when lst is null, and returns
     * that vector. spaceOffset marks where the current output line starts, and line_offset marks
     * the last space where it could still break. A line fits only when it is strictly narrower
     * than width. Example with 10-pixel characters and spaces and width 60: "aa" and "aa bb" fit,
     * so the break point moves to the second space; "aa bb cc" is 80 wide, so "aa bb" is emitted
     * and "cc" starts the next line.
     */
    public static Vector wrapText(Vector lst, String line, int width, Object labelFont) {
        wrapCount = 0;
        Vector lst2 = lst == null ? new Vector() : lst;
        if (line == null || line == "") {
            return lst2;
        }
        int spaceOffset = 0;
        boolean bFinished = true;
        // position of the last space that still fits on the current line, -1 if none
        int line_offset = -1;
        while (bFinished) {
            // Both searches start just after the held break point when there is one, otherwise at
            // the start of the current line.
            int space_position = line.indexOf(' ', line_offset != -1 ? line_offset + 1 : spaceOffset);
            int nbp_position = line.indexOf('\n', line_offset != -1 ? line_offset + 1 : spaceOffset);
            int end_of_line;
            // treat "\r\n" as a single line break starting at '\r'
            if ((end_of_line = line.indexOf('\r', line_offset != -1 ? line_offset + 1 : spaceOffset)) != -1 && nbp_position == end_of_line + 1) {
                nbp_position = end_of_line;
            }
            // No spaces or line breaks remain, so the rest of the text forms the last line or
            // lines. It is split at the held space or, failing that, broken by character.
            if (space_position == -1 && nbp_position == -1) {
                if (spaceOffset < line.length()) {
                    String substring = line.substring(spaceOffset);
                    if (GameCanvas.measureText(labelFont, substring) < width) {
                        lst2.addElement(substring);
                    } else {
                        // The tail is too wide but an earlier space fits, so the text up to that
                        // space is emitted and the loop runs again to wrap what remains.
                        if (line_offset != -1) {
                            lst2.addElement(line.substring(spaceOffset, line_offset));
                            spaceOffset = line_offset + 1;
                            line_offset = -1;
                            continue;
                        }
                        Vector splitup_lst = GameCanvas.splitWord(substring, width, labelFont);
                        if (splitup_lst.size() > 1) {
                            ++wrapCount;
                        }
                        int n = 0;
                        while (n < splitup_lst.size()) {
                            lst2.addElement(splitup_lst.elementAt(n));
                            ++n;
                        }
                    }
                }
                bFinished = false;
                continue;
            }
            // The next break is a space that comes before any line break, so the text up to it is
            // a candidate for the current line.
            if (space_position != -1 && nbp_position != -1 && space_position < nbp_position || space_position != -1 && nbp_position == -1) {
                String substring = line.substring(spaceOffset, space_position);
                if (GameCanvas.measureText(labelFont, substring) < width) {
                    line_offset = space_position;
                    continue;
                }
                if (line_offset != -1) {
                    lst2.addElement(line.substring(spaceOffset, line_offset));
                    spaceOffset = line_offset + 1;
                    line_offset = -1;
                    continue;
                }
                // A single word wider than width, with no earlier space to break at, is broken by
                // character, and the next line starts after the space.
                Vector splitup_lst = GameCanvas.splitWord(substring, width, labelFont);
                if (splitup_lst.size() > 1) {
                    ++wrapCount;
                }
                int n = 0;
                while (n < splitup_lst.size()) {
                    lst2.addElement(splitup_lst.elementAt(n));
                    ++n;
                }
                spaceOffset = space_position + 1;
                continue;
            }
            // The next break is a line break. The text before it ends a line if it fits, and the
            // break itself, two characters for \r\n, is skipped.
            String substring = line.substring(spaceOffset, nbp_position);
            if (GameCanvas.measureText(labelFont, substring) < width) {
                lst2.addElement(substring);
                spaceOffset = nbp_position + 1 + (end_of_line == nbp_position ? 1 : 0);
                line_offset = -1;
                continue;
            }
            if (line_offset != -1) {
                lst2.addElement(line.substring(spaceOffset, line_offset));
                spaceOffset = line_offset + 1;
                line_offset = -1;
                continue;
            }
            Vector splitup_lst = GameCanvas.splitWord(substring, width, labelFont);
            if (splitup_lst.size() > 1) {
                ++wrapCount;
            }
            int n = 0;
            while (n < splitup_lst.size()) {
                lst2.addElement(splitup_lst.elementAt(n));
                ++n;
            }
            spaceOffset = nbp_position + 1 + (end_of_line == nbp_position ? 1 : 0);
        }
        // Also trims a vector passed in by the caller.
        lst2.trimToSize();
        return lst2;
    }
}
