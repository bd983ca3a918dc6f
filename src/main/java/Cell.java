/**
 *  Container for single brick/cell data
 */
public class Cell
{
	
	
	/**
	 * Above 0 counts remaining hits, 0 means destroyed, and negative values survive normal hits.
	 */
	public int hits;
	public int type;
	public int item;
}
