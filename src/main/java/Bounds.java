/**
 * Axis-aligned rectangle kept as a top-left Point plus width and height. Its hit, overlap, edge
 * and center results are all derived from those three values.
 */
public final class Bounds
{
	public Bounds(int x, int y, int width, int height)
	{
		position = new Point(x, y);
		this.width = width;
		this.height = height;
	}

	/**
	 * Both edges count as inside: Bounds(0,0,10,10) contains (10,10), so each tested span is width
	 * + 1 points wide.
	 */
	public final boolean contains(int px, int py)
	{
		int cX = position.x + width;
		int cY = position.y + height;

		if ((px >= position.x) && (px <= cX) && 
			(py >= position.y) && (py <= cY))
		{
			return true;
		}
		return false;
	}

	public final int getBottom()
	{
		return position.y + height;
	}

	public final int getRight()
	{
		return position.x + width;
	}

	public final int getCenterX()
	{
		// Integer division rounds down: x 0 and width 5 give 2.
		return position.x + width / 2;
	}

	public final int getCenterY()
	{
		return position.y + height / 2;
	}
	
	public final int getX()
	{
		return position.x;
	}

	public final int getY()
	{
		return position.y;
	}

	public final boolean intersects(Bounds b2)
	{

		// An axis overlaps when either start lies within the other's span, so rectangles that only
		// touch at an edge still intersect.
		boolean horizFit = (((getX() >= b2.getX()) && (getX() <= b2.getX() + b2.width)) || 
		   ((b2.getX() >= getX()) && (b2.getX() <= getX() + width)));
		boolean vertFit = (((getY() >= b2.getY()) && (getY() <= b2.getY() + b2.height)) || 
		   ((b2.getY() >= getY()) && (b2.getY() <= getY() + height)));
		
		if (horizFit && vertFit)
		{
			return true;
		}
		return false;
	}

	public Point position;

	public int width;

	public int height;

}
