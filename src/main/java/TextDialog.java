import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Multi-line text display dialog with word wrapping, text alignment
 * (left, center, right), scrollable content, and up to three soft key
 * commands.
 *
 * <p>Two factory methods are provided:
 * <ul>
 *   <li>{@link #createSingleKey}: a single command on the first soft key.</li>
 *   <li>{@link #createDualKey}: commands on the first and second soft keys.</li>
 * </ul>
 *
 * <p>Text is wrapped to fit the layout width. The content is scrollable
 * when the total height exceeds the visible dialog area.
 */
public final class TextDialog {
    private String title = null;
    /**
     * Id passed to the host to fetch this dialog's content node and view node.
     */
    public int id;

    /** Rendered lines of text in the dialog. */
    private Vector lines;
    private boolean spaced = false;
    private int alignment = Graphics.LEFT;
    private boolean centerVertically = false;

    /** Width reserved for the vertical scroll bar. */
    public static int scrollBarWidth = 2;

    /** RGB color for the scroll bar track. */
    public static int scrollTrackColor = 0x00000000;

    /** RGB color for the scroll bar thumb. */
    public static int scrollThumbColor = 0x00FFFFFF;

    private ScrollBar scrollBar = new ScrollBar(0, 0);
    private DialogHost host;
    /**
     * Static, so every dialog reads and writes the same three entries, and handleKey reports
     * whatever the most recently built dialog stored.
     */
    public static Command[] softKeys = new Command[3];

    private TextDialog(DialogHost host, int id, String title) {
        this.host = host;
        this.id = id;
        lines = new Vector();
        this.title = title;
        // Clears every host soft key slot, so no command from an earlier dialog stays bound before
        // the factory sets its own.
        for (int i = 0; i < softKeys.length; i++) {
            if (host != null) {
                host.addCommand(i, null);
            }
        }
    }

    /** Creates a dialog with centered text and a single soft key. */
    public static TextDialog createSingleKey(int id, DialogHost host,
            String title, String message, Command button) {
        TextDialog dialog = new TextDialog(host, id, title);
        dialog.addLine(message, null);
        // Slots 1 and 2 are cleared explicitly because softKeys is shared and may still hold
        // another dialog's commands.
        dialog.setSoftKey(0, button);
        dialog.setSoftKey(1, null);
        dialog.setSoftKey(2, null);
        // Setting alignment after addLine does not change the layout, because line heights and
        // contentHeight do not depend on alignment.
        dialog.alignment = Graphics.HCENTER;
        dialog.centerVertically = true;
        return dialog;
    }

    /** Creates a dialog with centered text and two soft keys. */
    public static TextDialog createDualKey(int id, DialogHost host,
            String title, String message, Command left, Command right) {
        TextDialog dialog = new TextDialog(host, id, title);
        dialog.addLine(message, null);
        dialog.setSoftKey(0, left);
        dialog.setSoftKey(1, right);
        dialog.setSoftKey(2, null);
        dialog.alignment = Graphics.HCENTER;
        dialog.centerVertically = true;
        return dialog;
    }

    private void setSoftKey(int position, Command command) {
        // Writes both the shared array, which handleKey reads, and the host's slot, so the two
        // stay in step.
        softKeys[position] = command;
        if (host != null) {
            host.addCommand(position, command);
        }
    }

    /**
     * Adds a new line of text to the dialog, with word wrapping.
     *
     * @param content  the text content of the line
     * @param title    optional title/heading for the line (may be null)
     */
    private void addLine(String content, String title) {
        // Requires a non-null host, because the three nodes are fetched from it before any null
        // check.
        Component container = host.getDialogContent(id);
        Component area = host.getMenu();
        Component box = host.getDialogView(id);
        // Wrapping leaves half a line height of margin. With a 120 px container and 12 px lines,
        // text wraps at 114 px.
        TextLine line = new TextLine(this, content, title,
                container.width - GameConfig.fontNormal.getLineHeight() / 2);
        lines.addElement(line);
        if (host != null) {
            LayoutEngine layoutMgr = new LayoutEngine();
            // Collapses the container to a single line before measuring, so the space left for
            // text is computed with a minimal text area.
            container.setLayoutHeight(GameConfig.fontNormal.getLineHeight(), false);
            layoutMgr.layoutNode(box, area.width, area.height);
            int availableHeight = area.height - layoutMgr.sumHeights(box, true);
            int height = contentHeight();
            // Overflowing text gets a whole number of lines, so line-sized scroll steps land on
            // line boundaries. With 100 px available and 12 px lines, the height is 96.
            if (height > availableHeight) {
                height = availableHeight
                        - (availableHeight % GameConfig.fontNormal.getLineHeight());
            }
            container.setLayoutHeight(height, false);
            // A second layout pass applies the final container height before the scroll bar reads
            // it.
            layoutMgr.layoutNode(box, area.width, area.height);
            // The scroll position returns to the top whenever a line is added.
            scrollBar.reset(contentHeight(), container.height);
        }
        if (host != null) {
            host.invalidate();
        }
    }

    /** Handles directional and soft key input for scrolling and command triggering. */
    public final void handleKey(int key) {
        // Select (-5) fires the same command as the left soft key. A null slot or a missing host
        // ignores the key.
        switch (key) {
            case -2: // down
                // Scrolling moves one normal-font line per press, and does nothing when the
                // content fits.
                scrollBar.scrollDown(GameConfig.fontNormal.getLineHeight());
                if (host != null) {
                    host.invalidate();
                }
                break;
            case -1: // up
                scrollBar.scrollUp(GameConfig.fontNormal.getLineHeight());
                if (host != null) {
                    host.invalidate();
                }
                break;
            case -6: // left soft key
                if (host != null && softKeys[0] != null) {
                    host.onDialogResult(this, softKeys[0]);
                }
                break;
            case -7: // right soft key
                if (host != null && softKeys[1] != null) {
                    host.onDialogResult(this, softKeys[1]);
                }
                break;
            case -5: // select
                if (host != null && softKeys[0] != null) {
                    host.onDialogResult(this, softKeys[0]);
                }
                break;
        }
    }

    /** Computes the total pixel height of all wrapped lines plus spacing. */
    private int contentHeight() {
        // Must add the same spacing as paint does, or centering and the scroll range drift from
        // what is drawn.
        int height = 0;
        for (int i = 0; i < lines.size(); i++) {
            height += ((TextLine) lines.elementAt(i)).height;
            if (spaced) {
                height += GameConfig.fontNormal.getLineHeight() / 2;
            }
        }
        return height;
    }

    /**
     * Renders all visible lines with the configured alignment, applying
     * the scroll offset and clipping to the provided viewport area.
     *
     * @param g  the graphics context
     * @param c  the viewport region in absolute screen coordinates
     */
    public final void paint(Graphics g, Component c) {
        int currentY = c.getAbsY();
        GraphicsState.push(g);
        GameCanvas.clipTo(g, c.getAbsX(), c.getAbsY(), c.width, c.height);
        // Centers only non-scrollable content. Once it scrolls, lines start at the top and move by
        // scrollOffset.
        if (!scrollBar.isScrollable() && centerVertically) {
            currentY += (c.height - contentHeight()) / 2;
        }
        for (int i = 0; i < lines.size(); i++) {
            TextLine line = (TextLine) lines.elementAt(i);
            // Lines get the width minus the bar, so centered and right-aligned text stays clear of
            // it.
            line.paintLine(g, c.getAbsX(), currentY,
                    c.width - scrollBarWidth, scrollBar.scrollOffset, alignment);
            currentY += line.height;
            if (spaced) {
                currentY += GameConfig.fontNormal.getLineHeight() / 2;
            }
        }
        // The bar is drawn at the viewport's right edge, inside the clip pushed above, and pop
        // restores the previous clip.
        paintScrollBar(g, c.getAbsX() + c.width, c.getAbsY());
        GraphicsState.pop(g);
    }

    public final void paintTitle(Graphics g, Component c) {
        if (title != null) {
            GameConfig.fontNormal.drawString(g, title,
                    c.getAbsX() + c.width / 2, c.getAbsY() + c.height / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /** Renders the scroll bar when the content exceeds the visible area. */
    private void paintScrollBar(Graphics g, int x, int y) {
        // The track is value pixels tall. The thumb is percent pixels tall and offset by
        // thumbStart. For 96 visible of 192, the thumb is 50 px.
        if (!scrollBar.isScrollable()) {
            return;
        }
        g.setColor(scrollTrackColor);
        g.fillRect(x - scrollBarWidth - 1, y, scrollBarWidth, scrollBar.value - 1);
        g.setColor(scrollThumbColor);
        g.fillRect(x - scrollBarWidth - 1, y + scrollBar.thumbStart,
                scrollBarWidth, scrollBar.percent - 1);
    }
}
