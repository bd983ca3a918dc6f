/*
 * JUnit 4 tests for Curve: the constructor's points, what advance returns and where it stops for
 * one-shot and looping curves, the hold and paused flags, and how splice inserts another curve's
 * points.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CurveTest {

    @Test
    public void interpolatesWithExactEndpoints() {
        // The first and last points are exactly the given ends, (0, 20) and (10, 0).
        Curve c = new Curve(0, 20, 10, 0, 4, false);

        assertArrayEquals(new int[] { 0, 2, 5, 10 }, c.xPoints);
        assertArrayEquals(new int[] { 20, 15, 10, 0 }, c.yPoints);
    }

    @Test
    public void oneShotStopsOnTheLastPoint() {
        Curve c = new Curve(0, 0, 3, 0, 4, false);

        // Four points: the third call reaches the last index and returns true, and a fourth stays
        // there.
        assertFalse(c.advance());
        assertFalse(c.advance());
        assertTrue(c.advance());
        assertTrue(c.advance());
        assertEquals(3, c.currentX());
    }

    @Test
    public void loopingRestartsAfterReportingDone() {
        Curve c = new Curve(0, 0, 3, 0, 4, true);
        c.advance();
        c.advance();

        // Reaching the last point returns true once; the next call wraps to index 0 and returns
        // false.
        assertTrue(c.advance());
        assertFalse(c.advance());
        assertEquals(0, c.currentX());
    }

    @Test
    public void heldCurveIsNeverDoneAndPausedCurveStays() {
        Curve c = new Curve(0, 0, 3, 0, 4, false);
        c.hold = true;
        for (int i = 0; i < 5; i++) {
            assertFalse(c.advance());
        }
        assertEquals(3, c.currentX());

        Curve p = new Curve(0, 0, 3, 0, 4, false);
        p.advance();
        p.paused = true;
        p.advance();
        // While paused, advance leaves the index at 1.
        assertEquals(1, p.currentIndex);
    }

    @Test
    public void spliceInsertsAppendsAndIgnoresOutOfRange() {
        Curve base = new Curve(0, 0, 20, 0, 3, false); // x 0, 6, 20
        Curve extra = new Curve(100, 1, 101, 2, 2, false);
        base.advance();

        base.splice(extra, 1);
        assertArrayEquals(new int[] { 0, 100, 101, 6, 20 }, base.xPoints);
        assertArrayEquals(new int[] { 0, 1, 2, 0, 0 }, base.yPoints);
        assertEquals(5, base.pointCount);
        // The index stays at 1, which now holds the first inserted point.
        assertEquals(100, base.currentX()); // index kept

        base.splice(extra, 5);
        assertArrayEquals(new int[] { 0, 100, 101, 6, 20, 100, 101 }, base.xPoints);
        base.splice(extra, 8);
        // Positions past the point count, or below zero, leave the curve unchanged.
        base.splice(extra, -1);
        assertEquals(7, base.pointCount);

        Curve empty = Curve.createLooping(true);
        empty.splice(extra, 0);
        assertArrayEquals(new int[] { 100, 101 }, empty.xPoints);
        empty.advance();
        empty.advance();
        // With two looping points, the second advance wraps back to index 0.
        assertEquals(100, empty.currentX());
    }
}
