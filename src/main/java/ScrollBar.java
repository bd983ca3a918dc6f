/**
 * Vertical scroll bar with content layout, thumb positioning, and
 * scroll offset tracking.
 *
 * <p>Tracks the total content height, the visible height, a percent
 * displayed value, thumb position within the track, and a scroll offset.
 * Supports scrolling up/down by a fixed pixel amount.
 *
 * @see TextDialog
 */
public final class ScrollBar {
    /**
     * value is the visible height and total is the content height. The bar is scrollable only when
     * total exceeds value.
     */
    public int value;
    public int percent = 0;
    public int thumbStart = 0;
    private int total;
    /**
     * Ranges from 0 at the top down to -(total - value) at the bottom.
     */
    public int scrollOffset = 0;

    public ScrollBar(int total, int value) {
        this.value = value;
        this.total = total;
        if (value != 0 && total != 0) {
            // Visible share in percent: 96 of 192 gives 50. It is 0 when either side is 0.
            percent = value * 100 / total;
        } else {
            percent = 0;
        }
    }

    public final void reset(int total, int value) {
        scrollOffset = 0;
        this.value = value;
        this.total = total;
        if (value != 0 && total != 0) {
            percent = value * 100 / total;
        } else {
            percent = 0;
        }
    }

    public final boolean isScrollable() {
        return total > value;
    }

    private void updateThumb(int scrollAmount) {
        // For value 96 and total 192, the thumb start goes from 0 to 46 as the offset goes from 0
        // to -96, so the 50 px thumb ends at 96.
        int ratio = value - percent;
        int contentRange = total - value;
        scrollOffset = scrollAmount;
        thumbStart = ratio * Math.abs(scrollOffset) / contentRange;
    }

    public final void scrollUp(int delta) {
        if (total <= value) {
            return;
        }
        // Snaps to 0 when the step would reach or pass the top.
        if (scrollOffset != 0 && scrollOffset + delta < 0) {
            scrollOffset += delta;
        } else {
            scrollOffset = 0;
        }
        updateThumb(scrollOffset);
    }

    public final void scrollDown(int delta) {
        if (total <= value) {
            return;
        }
        // Stops at -(total - value), where the end of the content meets the bottom of the view.
        if (scrollOffset - delta + total > value) {
            scrollOffset -= delta;
        } else {
            scrollOffset = -(total - value);
        }
        updateThumb(scrollOffset);
    }
}
