/**
 * Animation path that linearly interpolates a series of 2D points
 * from a start point to an end point.
 *
 * <p>A curve is defined by start/end points and a point count. The points
 * are stepped through one at a time with {@link #advance()}.
 *
 * <p>Curves can be looping (restarting at the first point), held (never
 * reported as done), or one-shot (stopping on the last point).
 */
public final class Curve {
    /**
     * Fixed-point scale for the per-step delta, which keeps fractional steps from being lost to
     * integer division.
     */
    public int precision = 100;

    public int pointCount;
    public int currentIndex;
    public boolean looping;
    public boolean hold;
    public boolean paused;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int[] xPoints;
    public int[] yPoints;

    /**
     * Creates a new curve animation between two points.
     *
     * @param x1     the starting X coordinate
     * @param y1     the starting Y coordinate
     * @param x2     the ending X coordinate
     * @param y2     the ending Y coordinate
     * @param points the number of interpolation points to generate
     * @param loop   if true, the curve plays continuously
     */
    public Curve(int x1, int y1, int x2, int y2, int points, boolean loop) {
        this.pointCount = points;
        this.startX = x1;
        this.startY = y1;
        this.endX = x2;
        this.endY = y2;
        this.looping = loop;
        this.hold = false;
        this.paused = false;
        computePoints();
    }

    /**
     * Leaves xPoints and yPoints null. Such a curve gets points only through splice.
     */
    private Curve(int points, boolean hold) {
        this.pointCount = points;
        this.looping = false;
        this.paused = false;
        this.hold = hold;
        this.currentIndex = 0;
    }

    /** Creates a curve with no initial points and the given looping flag. */
    public static Curve createLooping(boolean loop) {
        Curve curve = new Curve(0, false);
        curve.looping = loop;
        return curve;
    }

    /**
     * Inserts another curve's points at the specified index position.
     * Points before {@code index} keep their original positions; points at and
     * after {@code index} are shifted right by the length of {@code extra}.
     *
     * @param extra   the curve whose points will be spliced in
     * @param index   the insertion position
     */
    public final void splice(Curve extra, int index) {
        // An index equal to pointCount appends. Any index outside 0..pointCount makes the call do
        // nothing.
        if (index < 0 || index > pointCount) {
            return;
        }
        int[] newX = new int[pointCount + extra.pointCount];
        int[] newY = new int[pointCount + extra.pointCount];
        if (xPoints != null) {
            for (int i = 0; i < xPoints.length; i++) {
                if (i < index) {
                    newX[i] = xPoints[i];
                    newY[i] = yPoints[i];
                } else {
                    newX[i + extra.pointCount] = xPoints[i];
                    newY[i + extra.pointCount] = yPoints[i];
                }
            }
        }
        // extra must already have points, and a curve from createLooping has none until something
        // is spliced into it.
        for (int j = 0; j < extra.xPoints.length; j++) {
            newX[index + j] = extra.xPoints[j];
            newY[index + j] = extra.yPoints[j];
        }
        xPoints = newX;
        yPoints = newY;
        // currentIndex is kept, and stays in range because the arrays only grow.
        pointCount = xPoints.length;
    }

    /**
     * Generates the interpolated point coordinates from the starting point
     * to the ending point, using {@code precision} as a fixed-point factor.
     */
    private void computePoints() {
        // pointCount must be at least 1: zero divides by zero below, and the end is written at
        // pointCount - 1.
        xPoints = new int[pointCount];
        yPoints = new int[pointCount];
        // Example: 0 to 10 over 4 points gives a step of 250, so the points are 0, 2, 5, 7 before
        // the end is forced to 10.
        int distX = (endX - startX) * precision / pointCount;
        int distY = (endY - startY) * precision / pointCount;
        for (int i = 0; i < pointCount; i++) {
            xPoints[i] = (startX * precision + distX * i) / precision;
            yPoints[i] = (startY * precision + distY * i) / precision;
        }
        // Endpoints are set exactly, because integer division can stop short of the end.
        xPoints[0] = startX;
        yPoints[0] = startY;
        xPoints[pointCount - 1] = endX;
        yPoints[pointCount - 1] = endY;
        currentIndex = 0;
    }

    /** Returns true if the curve has reached its last point and is not held. */
    public final boolean isDone() {
        if (hold) {
            return false;
        }
        // With hold set, the curve never reports done, even on its last point.
        return currentIndex == pointCount - 1;
    }

    /** Advances to the next point on the curve. Handles looping and pause. */
    public final boolean advance() {
        // A paused curve keeps its index but still reports its done state.
        if (!paused) {
            // At the end, a non-looping curve stays on the last point, and a looping curve returns
            // to the first point.
            if (currentIndex + 1 >= pointCount) {
                if (looping) {
                    currentIndex = 0;
                }
            } else {
                currentIndex++;
            }
        }
        return isDone();
    }

    /** Returns the current X coordinate on the curve. */
    public final int currentX() {
        return xPoints[currentIndex];
    }

    /** Returns the current Y coordinate on the curve. */
    public final int currentY() {
        return yPoints[currentIndex];
    }

    public final void reset() {
        currentIndex = 0;
    }
}
