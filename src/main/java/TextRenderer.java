/*
 * Bitmap font built from glyph sets, one for each RANGE block of a text resource, that measures
 * and draws strings one character at a time. Each character is looked up in the sets in file
 * order. measureWidth sums each glyph's width and gap plus spacing, while drawString advances to
 * the x that drawChar returns plus spacing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    /**
     * Extra pixels after every character; create sets it to 1 for any nonzero style.
     */
    public int spacing = 0;
    public int style = 0;
    public GlyphSet[] glyphSets;

    public static TextRenderer create(String path, int style) {
        Vector fontBlocks = XmlTags.extractAllTags("RANGE", ResourceLoader.readString(path));
        TextRenderer f = new TextRenderer();
        f.style = style;
        f.glyphSets = new GlyphSet[fontBlocks.size()];
        int i = 0;
        while (i < fontBlocks.size()) {
            f.glyphSets[i] = new GlyphSet((String) fontBlocks.elementAt(i), true);
            ++i;
        }
        if (f.style != 0) {
            ++f.spacing;
        }
        return f;
    }

    private TextRenderer() {
    }

    /**
     * The first set whose range contains c wins, so earlier RANGE blocks take priority where
     * ranges overlap.
     */
    private GlyphSet findGlyphSet(char c) {
        int i = 0;
        while (i < this.glyphSets.length) {
            if (this.glyphSets[i].contains(c)) {
                return this.glyphSets[i];
            }
            ++i;
        }
        return null;
    }

    private int charAdvance(char c) {
        GlyphSet glyphSet;
        if ((glyphSet = this.findGlyphSet(c)) == null) {
            return 0;
        }
        return glyphSet.getWidth(c) + glyphSet.gap;
    }

    /**
     * Characters with no glyph still add spacing. Example: glyph widths 5 and 6, gap 1 and spacing
     * 1 make "ab" measure 6 + 7 + 2 = 15.
     */
    public final int measureWidth(String str) {
        int width = 0;
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            width += this.charAdvance(c);
            ++i;
        }
        if (this.spacing != 0) {
            width += str.length() * this.spacing;
        }
        return width;
    }

    /**
     * Line height is the height of the first glyph set's image.
     */
    public final int getLineHeight() {
        if (this.glyphSets[0] != null) {
            return this.glyphSets[0].image.getHeight();
        }
        return 0;
    }

    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        int x2 = x;
        int y2 = y;
        if (text == null) {
            return;
        }
        // Example: a width of 40 drawn with HCENTER at x 100 starts at x 80.
        int width = this.measureWidth(text);
        // Without HCENTER, RIGHT, VCENTER or BOTTOM, text draws from the top-left.
        if ((anchor & Graphics.HCENTER) != 0) {
            x2 -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x2 -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y2 -= this.getLineHeight() / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y2 -= this.getLineHeight();
        }
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            GlyphSet glyphSet;
            if ((glyphSet = this.findGlyphSet(c)) != null) {
                x2 = glyphSet.drawChar(g, c, this.style, x2, y2) + this.spacing;
            } else {
                x2 += this.spacing;
            }
            ++i;
        }
    }
}
