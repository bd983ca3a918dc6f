/*
 * Builds a glyph set from tagged text: character codes from U_CODE, per-glyph widths from WMAP,
 * spacing from GAP and a strip image named by IMG. Glyphs lie side by side in that strip, so each
 * glyph's x offset is the sum of the widths before it. contains checks a character against the
 * code list or the min..max range. getWidth and drawChar turn a character into a strip index,
 * either its position in the list or its distance from minCode, and both expect a character that
 * contains accepts. drawChar copies that slice to the screen and returns where the next character
 * starts.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GlyphSet {
    
    public int minCode;
    public int maxCode;
    public int[] codes;
    public int imageHeight;
    public int[] offsets;
    public int[] widths;
    public Image image;
    public int gap;
    public String imageName;

    public GlyphSet(String data, boolean loadImage) {
        minCode = 0;
        maxCode = 0;
        codes = null;
        
        String codeStr;
        // U_CODE is either a comma list of hex codes or a hex "min-max" range. A range that does
        // not split into exactly two parts leaves 0..0.
        if ((codeStr = XmlTags.extractTag("U_CODE", data)).indexOf('-') == -1) {
            String[] codeArr = StringUtils.split(',', codeStr);
            codes = new int[codeArr.length];
            for (int i = 0; i < codeArr.length; i++) {
                codes[i] = Integer.parseInt(codeArr[i], 16);
            }
        } else {
            String[] rangeArr;
            if ((rangeArr = StringUtils.split('-', codeStr)).length == 2) {
                minCode = Integer.parseInt(rangeArr[0], 16);
                maxCode = Integer.parseInt(rangeArr[1], 16);
            }
        }
        
        // A missing or non-numeric GAP falls back to 0.
        String gapStr = XmlTags.extractTag("GAP", data);
        try {
            gap = Integer.parseInt(gapStr);
        } catch (Exception e) {
            gap = 0;
        }
        
        String[] widthArr;
        // When split yields null the constructor stops here, and offsets, widths, imageName and
        // the image are left unset.
        if ((widthArr = StringUtils.split(',', XmlTags.extractTag("WMAP", data))) == null) {
            return;
        }
        
        offsets = new int[widthArr.length];
        widths = new int[widthArr.length];
        int offset = 0;
        // Offsets are a running sum of the widths. For example, WMAP "5,7,4" gives offsets 0, 5,
        // 12 and widths 5, 7, 4.
        for (int i = 0; i < widthArr.length; i++) {
            offsets[i] = offset;
            widths[i] = Integer.parseInt(widthArr[i]);
            offset += widths[i];
        }
        
        imageName = XmlTags.extractTag("IMG", data);
        // With loadImage false only imageName is kept, and image and imageHeight stay at their
        // defaults.
        if (loadImage) {
            try {
                image = ResourceLoader.loadImage(imageName);
            } catch (Exception e) {
            }
            // Every glyph uses the full strip height, so imageHeight is read once from the strip
            // image.
            imageHeight = image.getHeight();
        }
    }

    public final boolean contains(int ch) {
        if (codes != null) {
            if (indexOfCode(ch) != -1) return true;
            return false;
        }
        if (ch >= minCode && ch <= maxCode) return true;
        return false;
    }

    /**
     * Linear scan that returns the first matching position, or -1 when the code is absent.
     */
    private int indexOfCode(int ch) {
        int index = -1;
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == ch) {
                index = i;
                break;
            }
        }
        return index;
    }

    public final int getWidth(char ch) {
        int index = 0;
        if (codes != null) {
            index = indexOfCode(ch);
        } else {
            // In range mode the index is the distance from minCode. For example, minCode 0x20 and
            // 'A' (0x41) give index 33.
            index = ch - minCode;
        }
        return widths[index];
    }

    public final int drawChar(Graphics g, char ch, int style, int x, int y) {
        int index = 0;
        if (codes != null) {
            index = indexOfCode(ch);
        } else {
            index = ch - minCode;
        }
        
        // Style 0 draws once. Style 1 draws twice, one pixel apart. Style 2 moves the top half one
        // pixel right. Style 3 draws the whole glyph one pixel right plus the bottom half at x.
        // Style 4 draws the whole glyph at x plus the bottom half one pixel right.
        if (style == 0) {
            GameCanvas.drawImageRegion(g, image, offsets[index], 0, widths[index], imageHeight, x, y);
        } else if (style == 1) {
            GameCanvas.drawImageRegion(g, image, offsets[index], 0, widths[index], imageHeight, x, y);
            GameCanvas.drawImageRegion(g, image, offsets[index], 0, widths[index], imageHeight, x + 1, y);
        } else if (style == 2) {
            GameCanvas.drawImageRegion(g, image, offsets[index], 0, widths[index], imageHeight / 2, x + 1, y);
            GameCanvas.drawImageRegion(g, image, offsets[index], imageHeight / 2, widths[index], imageHeight / 2, x, y + imageHeight / 2);
        } else if (style == 3) {
            GameCanvas.drawImageRegion(g, image, offsets[index], 0, widths[index], imageHeight, x + 1, y);
            GameCanvas.drawImageRegion(g, image, offsets[index], imageHeight / 2, widths[index], imageHeight / 2, x, y + imageHeight / 2);
        } else if (style == 4) {
            GameCanvas.drawImageRegion(g, image, offsets[index], 0, widths[index], imageHeight, x, y);
            GameCanvas.drawImageRegion(g, image, offsets[index], imageHeight / 2, widths[index], imageHeight / 2, x + 1, y + imageHeight / 2);
        }
        
        // The next pen x is the glyph width plus gap past x. Style values outside 0..4 draw
        // nothing but still advance.
        return x + widths[index] + gap;
    }
}
