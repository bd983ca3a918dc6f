/*
 * Tests ScrollBar's arithmetic for content and view heights: percent is view*100/content,
 * scrollOffset goes negative down to -(content-view), and thumbStart scales with the offset.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ScrollBarTest {

    @Test
    public void scrollsDownToTheBottomAndSnapsBackToTheTop() {
        ScrollBar s = new ScrollBar(192, 96);
        // 96*100/192 = 50.
        assertEquals(50, s.percent);

        s.scrollDown(40);
        assertEquals(-40, s.scrollOffset);
        // 46*40/96 is 19 after integer division.
        assertEquals(46 * 40 / 96, s.thumbStart);
        s.scrollDown(40);
        // -120 would pass the lowest offset, 96-192 = -96, so it is clamped there.
        s.scrollDown(40); // would pass the bottom
        assertEquals(-96, s.scrollOffset);
        assertEquals(46, s.thumbStart);

        s.scrollUp(30);
        assertEquals(-66, s.scrollOffset);
        assertEquals(46 * 66 / 96, s.thumbStart);
        // -66+70 = 4, which is clamped to 0.
        s.scrollUp(70); // would pass the top
        assertEquals(0, s.scrollOffset);
        assertEquals(0, s.thumbStart);
    }

    @Test
    public void contentThatFitsNeverScrollsAndResetReturnsToTop() {
        ScrollBar s = new ScrollBar(96, 96);
        assertFalse(s.isScrollable());
        s.scrollDown(10);
        assertEquals(0, s.scrollOffset);

        s.reset(300, 100);
        assertTrue(s.isScrollable());
        // 100*100/300 = 33.3, truncated to 33; with zero content, percent is 0 and the offset
        // returns to 0.
        assertEquals(33, s.percent);
        s.scrollDown(50);
        s.reset(0, 100);
        assertEquals(0, s.scrollOffset);
        assertEquals(0, s.percent);
    }
}
