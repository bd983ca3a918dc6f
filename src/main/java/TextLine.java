import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A single line of text within a {@link TextDialog}, with word
 * wrapping. Handles measurement and rendering of wrapped text lines and
 * an optional heading/subject line.
 *
 * <p>The height of the line is computed from the number of wrapped
 * sub-lines and the optional subject heading text.
 *
 * @see TextDialog
 */
public final class TextLine {
    /**
     * Bold line height when a heading exists, plus one normal line height per wrapped sub-line.
     */
    public int height;
    private String heading = null;
    private Vector wrappedLines;

    /**
     * Creates a wrapped text line.
     *
     * @param text     the text content to display
     * @param subject  an optional subject/heading line to display above the text
     * @param maxWidth the maximum width in pixels for word wrapping
     */
    public TextLine(TextDialog dialog, String text, String subject, int maxWidth) {
        // Without a subject, height starts at 0 and counts only the wrapped lines.
        if (subject != null) {
            this.height = GameConfig.fontBold.getLineHeight();
        }
        this.heading = subject;
        // Wraps with the normal font, the same font paintLine draws with.
        this.wrappedLines = GameCanvas.wrapText(null, text, maxWidth, GameConfig.fontNormal);
        this.height += wrappedLines.size() * GameConfig.fontNormal.getLineHeight();
    }

    /**
     * Renders the wrapped text line at the given position with horizontal
     * alignment. If a subject heading exists, it is drawn first, followed
     * by the wrapped lines.
     *
     * @param g           the graphics context
     * @param x           the left edge X coordinate
     * @param y           the top Y coordinate
     * @param viewW       the visible viewport width (for centering)
     * @param scrollOffset the vertical scroll offset (applied to Y)
     * @param align       the horizontal alignment (Graphics.LEFT, HCENTER or RIGHT)
     */
    public final void paintLine(Graphics g, int x, int y, int viewW, int scrollOffset, int align) {
        // scrollOffset is 0 or negative, down to -(total - value), so adding it moves content
        // upward.
        int currentY = y + scrollOffset;
        int clipTop = g.getClipY();
        int clipBottom = g.getClipY() + g.getClipHeight();
        if (heading != null) {
            // Only rows overlapping the current clip are drawn. The others just advance Y, so rows
            // scrolled out of view cost no drawing.
            if ((currentY + GameConfig.fontBold.getLineHeight()) > clipTop && currentY < clipBottom) {
                GameConfig.fontBold.drawString(g, heading, x + 4, currentY, 0);
            }
            currentY += GameConfig.fontBold.getLineHeight();
        }
        for (int i = 0; i < wrappedLines.size(); i++) {
            String line;
            if ((currentY + GameConfig.fontNormal.getLineHeight()) > clipTop
                    && currentY < clipBottom
                    && (line = (String) wrappedLines.elementAt(i)) != null) {
                // Left text is inset 4 px. Right text ends scrollBarWidth short of viewW. Other
                // align values draw nothing but still advance.
                if (align == Graphics.LEFT) {
                    GameConfig.fontNormal.drawString(g, line, x + 4, currentY,
                            Graphics.TOP | Graphics.LEFT);
                } else if (align == Graphics.HCENTER) {
                    GameConfig.fontNormal.drawString(g, line, x + viewW / 2, currentY,
                            Graphics.TOP | Graphics.HCENTER);
                } else if (align == Graphics.RIGHT) {
                    GameConfig.fontNormal.drawString(g, line,
                            x + viewW - TextDialog.scrollBarWidth, currentY,
                            Graphics.TOP | Graphics.RIGHT);
                }
            }
            currentY += GameConfig.fontNormal.getLineHeight();
        }
    }
}
