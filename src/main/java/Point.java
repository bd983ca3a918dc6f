/**
 * Mutable int x, y pair. sameAs compares both fields and needs a non-null argument.
 */
public final class Point {
    
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final boolean sameAs(Point other) {
        if (other.x == x && other.y == y) {
            return true;
        }
        return false;
    }
}
