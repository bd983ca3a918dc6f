import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *  Manages playfield blocks, sprite levels, and background
 */
public final class GameBoard
{
	
	
	public static Random random			= new Random();
	
	// grid size
	public int columns;
	public int rows;
	
	// grid data
	public Cell[][] cells;
	
	// draw buffer
	public Image buffer;
	
	// background fill colour
	public int color;
	
	// background source image
	public Image background;
	
	// src filename
	public String imageName;
	
	// center background on the board or tile it
	public boolean tiled			= false;
	
	// hit animations over damaged cells
	public Vector effectPositions	= new Vector(20);
	public Vector effectFrames		= new Vector(20);
	
	
	// particle system for cell destruction and monster explosions
	public ParticleEmitter effects;
	
	// particle system for extra balls
	public ParticleEmitter floatingEffects;
	
	// board is being cleared row by row
	public boolean cleared;
	
	// alternating frame toggles
	public boolean toggleA, toggleB;
	
	// count frames
	public int frameCount;
	
	
	// shooting enemy
	public ParticleEffect monster			= null;
	// - - - - - - - - - - - monster spawn interval in ms
	public int timeout;
	// - - - - - - - - - - - monster sprite
	public Sprite monsterSprite;
	// - - - - - - - - - - - current enemy ammo
	public Sprite ammoSprite;
	// - - - - - - - - - - - score for killing it
	public int monsterScore;
	// - - - - - - - - - - - monster path index
	public int pathIndex;
	// - - - - - - - - - - - monster type
	public int monsterType;
	
	
	// next row to clear
	public int clearRow;
	
	// last monster spawn or kill time
	public long lastMonsterTime;
	
	// extra items to be loaded on start
	public String itemsString;
	
	// cells queued for chained hits
	public Vector pendingHits	= new Vector(16);
	
	
	// BUILDER
	
	
	public GameBoard()
	{
		// init particle effects setup
		RandomJitter rj = new RandomJitter(0, 16);
		
		// Both emitters built below receive the same positionParams list, so changing it affects
		// explosions and the extra-ball aura alike.
		ListenerList spawnParams = new ListenerList();
		spawnParams.addListener(rj);
		spawnParams.addListener(new ValueModifier(2, 1));
		spawnParams.addListener(new RandomJitter(5, 10, 10, 0));
		
		ListenerList motionParams = new ListenerList();
		motionParams.addListener(new MotionModifier(MotionModifier.LIFE, -1, 0));
		motionParams.addListener(new MotionModifier(MotionModifier.ACCELERATION, 0, 0));
		
		ListenerList positionParams = new ListenerList();
		positionParams.addListener(new BoundsModifier(0, 0, GameConfig.gridWidthPx, GameConfig.fieldHeight));
		
		effects = new ParticleEmitter(30, spawnParams, motionParams, positionParams);
		
		
		spawnParams = new ListenerList();
		spawnParams.addListener(new ValueModifier(0, 8));
		spawnParams.addListener(new ValueModifier(2, 1));
		spawnParams.addListener(new RandomJitter(5, 3, 2, 0));
		
		motionParams = new ListenerList();
		motionParams.addListener(new MotionModifier(MotionModifier.LIFE, -1, 0));
		motionParams.addListener(new MotionModifier(MotionModifier.ACCELERATION, 0, 0));
		
		floatingEffects = new ParticleEmitter(32, spawnParams, motionParams, positionParams);
	}
	
	
	// MEMORY MANAGEMENT
	
	
	/**
	 *  Clear background
	 */
	public final void clearBackground()
	{
		background = null;
	}
	
	
	/**
	 *  On demand buffer
	 */
	public final void createBuffer()
	{
		// Must run before loadLevel, which reads the buffer size for its memory check and draws
		// into the buffer.
		if(buffer == null)
			buffer = Image.createImage(GameConfig.gridWidthPx, GameConfig.fieldHeight);
	}
	
	
	/**
	 *  Load a level and prepare the board
	 */
	public final void loadLevel(String fileName, String filePath)
	{
		clearBackground();
		
		// free as much memory as possible
		System.gc();
		
		// ..for slow devices
		try {
			Thread.sleep(50);
		} catch(Exception ignored)
		{
		}
		
		imageName = null;
		cleared = false;
		
		
		parseLevel(fileName);
		
		
		// free as much memory as possible
		System.gc();
		
		// ..for slow devices
		try {
			Thread.sleep(50);
		} catch(Exception ignored)
		{
		}
		
		// Row clearing starts at the bottom row, index rows - 1, and moves up.
		clearRow = rows - 1;
		pendingHits.removeAllElements();
		lastMonsterTime = System.currentTimeMillis();
		
		// Rough cost of the background at 2 bytes per pixel; a 176x208 buffer gives 73216 bytes.
		// The image is loaded only if more than that is free, otherwise the fill colour is used.
		int bufferSize = buffer.getHeight() * buffer.getWidth() * 2;
		
		if((imageName != null) && (imageName.length() > 0))
			if(Runtime.getRuntime().freeMemory() > bufferSize)
			{
				// try to load background image
				background = ResourceLoader.loadImage(imageName + ".png");
			}
		
		
		// Repaints the whole buffer from the freshly parsed cells, so the background must be
		// resolved before this call.
		drawSprites();
		
		
		// monster definition
		if((monsterType > 0) && (GameScreen.instance.monsterDefs != null) && (GameScreen.instance.monsterDefs.length > 0))
		{
			// monsterType is 1-based, with 0 meaning no monster, and must not exceed
			// monsterDefs.length.
			XmlNode monsterTag = GameScreen.instance.monsterDefs[monsterType - 1];
			
			monsterSprite = ResourceLoader.loadSprite(monsterTag.getAttributeOr("src", null));
			ammoSprite = ResourceLoader.loadSprite(monsterTag.getAttributeOr("ammosrc", null));
			
			monsterScore = monsterTag.getIntAttribute("score", 0);
			
			// Stays -1 when the path attribute is missing or is not an integer.
			pathIndex = -1;
			String intVal = monsterTag.getAttributeOr("path", null);
			
			if(intVal != null)
				try {
					pathIndex = Integer.parseInt(intVal);
					
					
				} catch(NumberFormatException ignored)
				{
				}
		}
	}
	
	
	/**
	 *  Parse level data from the XML level file
	 */
	private void parseLevel(String fileName)
	{
		XmlParser parser = new XmlParser();
		
		XmlNode root = null;
		try {
			root = parser.parse(PakInputStream.open(fileName));
			
		} catch(Exception ignored)
		{
		}
		
		if(root == null)
		{
			// failed to load grid data
			return;
		}
		
		
		// Defaults to 11 columns by 12 rows when the attributes are absent.
		columns = root.getIntAttribute("columns", 11);
		rows = root.getIntAttribute("rows", 12);
		cells = new Cell[rows][columns];
		
		
		// background image
		imageName = root.getAttributeOr("image", null);
		
		// Only read when an image is given; otherwise tiled keeps its previous value, which has no
		// effect without a background.
		if(imageName != null)
			tiled = root.getBooleanAttribute("tiled", false);
		
		
		// grid color
		color = root.getHexAttribute("color", 0);
		
		
		// custom enemy
		XmlNode[] monsterData = root.getChildrenByName("monster");
		
		// Only the first monster tag is used. Its timeout is given in seconds, so 15 becomes 15000
		// ms. Without a tag, monsterType and timeout keep the previous level's values.
		if(monsterData != null)
		{
			monsterType = monsterData[0].getIntAttribute("type", 0);
			timeout = monsterData[0].getIntAttribute("timeout", 0) * 1000;
		}
		
		
		// - - - grid cells
		XmlNode[] rowData = root.getChildrenByName("grid");
		// One line per row and one character per column; grid and items each need at least rows
		// lines of at least columns characters.
		String[] rowsData = StringUtils.split('\n', StringUtils.trim(rowData[0].value));
		
		
		// - - - item cells
		rowData = root.getChildrenByName("items");
		
		String[] itemsData = StringUtils.split('\n', StringUtils.trim(rowData[0].value));
		String rowString, itemString;
		
		
		// load all cells
		for(int r = 0; r < rows; r++)
		{
			rowString = rowsData[r];
			itemString = itemsData[r];
			
			for(int c = 0; c < columns; c++)
			{
				Cell cell = null;
				int n = -1;
				
				
				// get brick type
				if((n = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(rowString.charAt(c))) > 0)
				{
					cell = new Cell();
					cell.type = n;
					cell.hits = GameScreen.brickHits[n];
					
					// get item on cell
					cell.item = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(itemString.charAt(c));
					
					// random item
					if(cell.item == -1)
						cell.item = Math.abs(random.nextInt()) % Enemy.effects.length;
				}
				
				cells[r][c] = cell;
			}
		}
		
		
		// apply extra items (from level data)
		itemsString = root.getAttributeOr("items", null);
		
		if(itemsString != null)
			for(int i = 0; i < itemsString.length(); i++)
			{
				// ..to a random empty cell,
				int c, r;
				// The cast keeps -1 for unknown characters, which selects a random item below.
				byte type = (byte)"0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(itemsString.charAt(i));
				
				
				// try to get empty cell
				int attempts = 0;
				
				do {
					// Here r holds a column and c a row, matching the cells[c][r] indexing.
					r = Math.abs(random.nextInt() % columns);
					c = Math.abs(random.nextInt() % rows);
					
				} while((++attempts <= 500) && ((cells[c][r] == null) || (cells[c][r].item != 0)));
				
				
				// After 500 failed picks of a brick without an item, the remaining extra items are
				// dropped.
				if(attempts > 500)
					return;
				
				
				// assign item by type,
				cells[c][r].item = type;
				
				if(type == -1)
					cells[c][r].item = Math.abs(random.nextInt()) % Enemy.effects.length;
			}
	}
	
	
	/**
	 * Iterate through the board to find out non-cleared cells
	 */
	public final boolean isCleared()
	{
		// Cells with negative hits are left out of the sum, so they never keep the level open.
		int total = 0;
		
		
		for(int r = 0; r < rows; r++)
			for(int c = 0; c < columns; c++)
				if((cells[r][c] != null) && (cells[r][c].hits >= 0))
					total += cells[r][c].hits;
		
		
		if(total == 0)
			return true;
		
		return false;
	}
	
	
	// GRAPHICS
	
	
	/**
	 * Draw background image
	 */
	private void drawBackground(Graphics g, int x, int y, int width, int height)
	{
		GraphicsState.push(g);
		
		// Fill first when there is no image or the image is centred, since a centred image may not
		// cover the area.
		if((!tiled) || (background == null))
		{
			g.setColor(color);
			g.fillRect(x, y, width, height);
		}
		
		
		if(background != null)
		{
			// The clip keeps a redraw of one cell from painting over neighbouring bricks in the
			// buffer.
			g.setClip(x, y, width, height);
			
			if(!tiled)
				// centered
				GameCanvas.drawImage(g, background, x + width / 2, y + height / 2, Graphics.HCENTER |
																				 Graphics.VCENTER);
			else
			{
				// tiled background 
				int imgWidth = background.getWidth();
				int imgHeight = background.getHeight();
				
				// Tile indices covering the area, rounded outward. With x 20, width 16 and
				// 32-pixel tiles this gives columns 0 to 2; the clip hides the excess.
				int startx = x / imgWidth;
				int endx = (x + width) / imgWidth;
				
				if((x + width) % imgWidth > 0)
					endx++;
				
				int starty = y / imgHeight;
				int endy = (y + height) / imgHeight;
				
				if((y + height) % imgHeight > 0)
					endy++;
				
				
				for(int i = startx; i <= endx; i++)
					for(int j = starty; j <= endy; j++)
						GameCanvas.drawImage(g, background, i * imgWidth, j * imgHeight, 0);
			}
		}
		
		GraphicsState.pop(g);
	}
	
	
	/**
	 *  Draw initial cell images
	 */
	private void drawSprites()
	{
		Graphics g = buffer.getGraphics();
		drawBackground(g, 0, 0, GameConfig.gridWidthPx, GameConfig.fieldHeight);
		
		int frame;
		
		
		for(int r = 0; r < rows; r++)
			for(int c = 0; c < columns; c++)
			{
				// Skip empty and destroyed cells; hits of -1 are still drawn.
				if((cells[r][c] == null) ||
					((cells[r][c].hits <= 0) &&
					 (cells[r][c].hits != -1)))
					continue;
				
				Sprite brickImage = GameScreen.brickImages[cells[r][c].type];
				
				if(brickImage != null)
				{
					frame = 0;
					
					// realize health status through cell image
					if(brickImage.getFrameCount() > 1)
						frame = (cells[r][c].hits > 0) ? cells[r][c].hits - 1 : 0;
					
					brickImage.drawSequence(g, c * GameConfig.brickWidth, r * GameConfig.brickHeight, frame);
				}
			}
	}
	
	
	// INPUT
	
	
	/**
	 *  Check if touch is inside/outside an area occupied by bricks
	 */
	private int hitsAt(int x, int y)
	{
		int row, col;
		
		
		// Input coordinates are divided by GameConfig.unitsPerPixel into buffer pixels, and y is
		// flipped. With buffer height 96, bricks 8 high and y 40 after division, the row is (96 -
		// 40) / 8 = 7.
		col = x / GameConfig.unitsPerPixel / GameConfig.brickWidth;
		row = (buffer.getHeight() - y / GameConfig.unitsPerPixel) / GameConfig.brickHeight;

		
		if((col >= columns) || (row >= rows) || (col < 0) || (row < 0) ||
		   (cells[row][col] == null))
		{
			// Empty, destroyed and out-of-grid positions all report 0; negative hits count as
			// occupied.
			return 0;
		}
		
		return cells[row][col].hits;
	}
	
	
	/**
	 * Award the kill score and remove the current monster.
	 */
	private void killMonster()
	{
		// Resetting lastMonsterTime makes the next spawn wait a full timeout.
		GameScreen.instance.addScore(monsterScore);
		lastMonsterTime = System.currentTimeMillis();
		
		if(GameConfig.particlesEnabled)
			effects.emit(10, monster.position.getCenterX() / GameConfig.unitsPerPixel, GameConfig.fieldHeight - (monster.position.getCenterY() / GameConfig.unitsPerPixel), 0, null);
		
		monster.die();
		
		// Listeners receive the 0-based monster definition index.
		GameScreen.instance.onMonsterDefeated(monsterType - 1);
	}
	
	
	/**
	 * Hit the cell under the given location.
	 */
	private void tapCell(int x, int y, boolean forceHit)
	{
		int row, col;
		
		col = x / GameConfig.unitsPerPixel / GameConfig.brickWidth;
		row = (buffer.getHeight() - y / GameConfig.unitsPerPixel) / GameConfig.brickHeight;
		
		hitCell(row, col, forceHit);
	}
	
	
	/**
	 * Handle tap events on game mouse / touch device.
	 */
	public final boolean handleTouch(Bounds bounds)
	{
		int x = bounds.getCenterX();
		int y = bounds.getCenterY();
		
		
		// is touch inside bricks area?
		if(hitsAt(x, y) != 0)
		{
			// A brick under the touch takes precedence over the monster. While the board is being
			// cleared, every tap is a forced hit.
			tapCell(x, y, cleared);
			return true;
		}
		
		
		// kill current monster, if active
		if(monster != null)
			if((monster.active) &&
				(!monster.stopped) &&
				(monster.position.contains(x, y)))
			{
				killMonster();
				
				return true;
			}
		
		return false;
	}
	
	
	/**
	 * Collision detection between the ball and cells on the board.
	 */
	public final void handleActor(Missile ball)
	{
		// Rounds the angle to the nearest of eight directions; 13 gives 1 + 1 = 2. This matches
		// the vertex numbering, where even indices are sides and odd indices are corners.
		int direction = ball.angle / 8;
		
		if(ball.angle % 8 > 4)		// smart direction correction
			direction++;
		
		int corner = -1;
		
		
		// Type-2 balls pass through bricks without bouncing and destroy them outright.
		boolean forceHit = (ball.type == 2);
		
		
		// check flat sides first
		for(int i = 0; i <= 7; i += 2)
			if(hitsAt(ball.vertexX[i], ball.vertexY[i]) != 0)
			{
				// There is no break, so the last contacting vertex wins. Corners are tested only
				// when no side touches.
				corner = i;
			}
		
		if(corner == -1)
		{
			// check corners
			for(int i = 1; i <= 7; i += 2)
				if(hitsAt(ball.vertexX[i], ball.vertexY[i]) != 0)
				{
					corner = i;
				}
		}
		
		
		// Ball contacts board
		if(!forceHit)
			// collision engine
			switch(corner)
			{
				// Each side reflects only when the ball moves toward it, so a ball already leaving
				// is not turned back.
				case 0:
					if(ball.stepX > 0)
						ball.reflectX();
					break;
				
				
				// corner hit counts only when moving straight into it
				case 1:
				case 3:
				case 5:
				case 7:
					// A corner that is not straight ahead is ignored and deals no hit.
					if(direction == corner)
						ball.turnToward(corner);
					else
						corner = -1;
					break;
				
				
				case 2:
					if(ball.stepY > 0)
						ball.reflectY();
					break;
				
				case 4:
					if(ball.stepX < 0)
						ball.reflectX();
					break;
				
				case 6:
					if(ball.stepY < 0)
						ball.reflectY();
			}
		
		
		// hit the touched cell
		if(corner != -1)
			tapCell(ball.vertexX[corner], ball.vertexY[corner], forceHit);
		
		
		// kill current monster, if active
		if(monster != null)
			if((monster.active) &&
				(!monster.stopped) &&
				(monster.position.contains(ball.position.getCenterX(), ball.position.getCenterY())))
			{
				// The test uses the ball centre, after any brick hit from this update.
				killMonster();
				
				// move ball in a random direction
				ball.setAngle(random.nextInt() % 64);
			}
	}
	
	
	/**
	 * Spawn an item from a cell.
	 */
	private void dropItem(int r, int c, int itemId, Cell cellRef)
	{
		// Inverse of the hitsAt mapping: buffer pixels are scaled back by unitsPerPixel with y
		// flipped, using the row's lower edge.
		GameScreen.instance.spawnItem(itemId, 
										(c * GameConfig.brickWidth) * GameConfig.unitsPerPixel, 
										(buffer.getHeight() - (r + 1) * GameConfig.brickHeight) * GameConfig.unitsPerPixel, 
										cellRef);
	}
	
	
	/**
	 * Get cell under specified screen location.
	 */
	public final Cell cellAtPixel(int x, int y)
	{
		int row, col;
		
		row = (buffer.getHeight() - y / GameConfig.unitsPerPixel) / GameConfig.brickHeight;
		col = x / GameConfig.unitsPerPixel / GameConfig.brickWidth;
		
		if((row >= rows) || (col >= columns) || (row < 0) || (col < 0))
			return null;
		
		return cells[row][col];
	}
	
	
	/**
	 * Apply a hit to a cell.
	 */
	private void hitCell(int r, int c, boolean forceHit)
	{
		// Needed because bomb neighbours queued by queueHit can lie outside the grid.
		if((r >= rows) || (c >= columns) || (r < 0) || (c < 0))
			return;
		
		Cell cell = cells[r][c];
		
		
		if((cell == null) ||
			(cell.hits == 0))
		{
			return;
		}
		
		
		// A forced hit destroys any brick, including those with negative hits that normal hits
		// never reduce.
		if(forceHit)
		{
			cell.hits = 0;
		}
		else
		{
			if(cell.hits > 0)
				cell.hits--;
			
			
			// draw effect
			if((cell.hits > 0) || (cell.hits < 0))
				addEffect(r, c);
			
			
			// item-dropping brick
			if(GameScreen.brickTypes[cell.type] == 1)
			{
				if(cell.item == 0)
				{
					int id = Math.abs(random.nextInt()) % Enemy.effects.length;
					
					// do not allow weapons drop
					if((Enemy.effects[id] != 10) && (Enemy.effects[id] != 8))
						dropItem(r, c, id, cell);
				}
				else
				{
					dropItem(r, c, cell.item, cell);
				}
			}
		}
		
		
		// notify
		if(cell.hits == 0)
		{
			GameScreen.instance.addScore(GameScreen.brickScores[cell.type]);
			
			explodeCell(r, c);
			GameScreen.instance.onBrickDestroyed(cell.type);
			
			
			// destroy all neighbors
			if(GameScreen.brickTypes[cells[r][c].type] == 3)
			{
				queueHit(r - 1, c - 1);
				queueHit(r - 1, c);
				queueHit(r - 1, c + 1);
				
				queueHit(r, c + 1);
				queueHit(r + 1, c + 1);
				queueHit(r + 1, c);
				queueHit(r + 1, c - 1);
				
				queueHit(r, c - 1);
			}
			
			
			// A destroyed brick with an item also releases it, without a cell reference.
			if(cells[r][c].item != 0)
				dropItem(r, c, cells[r][c].item, null);
		}
		
		
		// Always redraw, so the buffer shows the new damage frame or the erased cell.
		redrawCell(r, c);
	}
	
	
	/**
	 * Draw cell sprite on dynamic buffer.
	 */
	private void redrawCell(int r, int c)
	{
		Cell cell = cells[r][c];
		Graphics g = buffer.getGraphics();
		
		
		// Surviving bricks are drawn over the old frame; zero hits erases the cell to background.
		if((cell != null) && (cell.hits != 0))
		{
			int frame = 0;
			
			Sprite brickImage = GameScreen.brickImages[cell.type];
			
			if(brickImage != null)
			{
				// realize health status through cell image
				if(brickImage.getFrameCount() > 1)
					frame = (cell.hits > 0) ? cell.hits - 1 : 0;
				
				brickImage.drawSequence(g, c * GameConfig.brickWidth, r * GameConfig.brickHeight, frame);
			}
		}
		else
		{
			// erase
			drawBackground(g, c * GameConfig.brickWidth, r * GameConfig.brickHeight, 
							GameConfig.brickWidth, GameConfig.brickHeight);
		}
	}
	
	
	/**
	 * Queue a cell for a delayed forced hit.
	 */
	private void queueHit(int r, int c)
	{
		// Point holds the row in x and the column in y, as update reads it back.
		pendingHits.addElement(new Point(r, c));
	}
	
	
	// GAME
	
	
	/**
	 * Break all bricks on the board.
	 */
	public final void clearAll()
	{
		// update then wipes one row per call, from the bottom up.
		cleared = true;
		
		
		if(monster != null)
		{
			monster.die();
			
			lastMonsterTime = System.currentTimeMillis();
			monster.deactivate();
		}
		
		// remove dropped power-ups
		if(GameScreen.instance.floatingItems.size() > 0)
			GameScreen.instance.floatingItems.removeAllElements();
	}
	
	
	/**
	 * Remove temporary decorations from cell.
	 */
	private void removeEffect(Point position)
	{
		// effectPositions and effectFrames are parallel; every change must touch both at the same
		// index.
		int size = effectPositions.size();
		
		
		for(int i = 0; i < size; i++)
			if(((Point)effectPositions.elementAt(i)).sameAs(position))
			{
				effectPositions.removeElementAt(i);
				effectFrames.removeElementAt(i);
				
				return;
			}
	}
	
	
	/**
	 * Add cell to temporary decorations stack.
	 */
	private void addEffect(int r, int c)
	{
		Point position = new Point(c * GameConfig.brickWidth, r * GameConfig.brickHeight);
		
		// replace object reference on state change
		removeEffect(position);
		
		// Repeated hits restart the animation at frame 0 while keeping one entry per cell.
		effectPositions.addElement(position);
		effectFrames.addElement(new Integer(0));
	}
	
	
	/**
	 * Draw temporary decorations buffer.
	 */
	private void drawEffects(Graphics g)
	{
		Point position;
		Integer index;
		
		
		for(int i = 0; i < effectPositions.size(); i++)
		{
			position = (Point)effectPositions.elementAt(i);
			index = (Integer)effectFrames.elementAt(i);
			
			
			// Drawn with the same fieldX and fieldY offset that paint applies to the buffer.
			GameScreen.effectSprite.drawSequence(g, position.x + GameConfig.fieldX, position.y + GameConfig.fieldY, index.intValue());
			
			
			// advance animation
			int frame = index.intValue() + 1;
			
			
			// An entry is dropped after its last frame has been shown.
			if(frame >= GameScreen.effectSprite.getFrameCount())
			{
				// reset
				effectPositions.removeElementAt(i);
				effectFrames.removeElementAt(i);
				// The next entry has moved into slot i.
				i--;
				continue;
			}
			
			
			effectFrames.setElementAt(new Integer(frame), i);
		}
	}
	
	
	/**
	 * Clear the current row and move on to the next one
	 */
	private void clearCurrentRow()
	{
		boolean refresh = false;
		
		
		for(int c = 0; c < columns; c++)
			if(cells[clearRow][c] != null)
			{
				// Cells stay allocated but become destroyed cells with no item.
				cells[clearRow][c].hits = 0;
				cells[clearRow][c].type = 0;
				cells[clearRow][c].item = 0;
				
				refresh = true;
			}
		
		
		if(refresh)
			drawSprites();
		
		
		// Stops at 0, so while cleared stays set, the top row is cleared again on each update.
		if(clearRow > 0) clearRow--;
	}
	
	
	/**
	 *  Perform board updates (monster shots, row clears)
	 */
	public final void update(boolean timer)
	{
		frameCount++;
		// toggleA flips every update and toggleB every second one, so toggleB is true for two of
		// every four updates.
		toggleA = !toggleA;
		
		
		if(toggleA)
			toggleB = !toggleB;
		
		
		// custom enemies
		if(monster != null)
		{
			// The monster is kept only while active; once it is no longer active, the reference is
			// dropped.
			if(!monster.active)
			{
				monster = null;
			}
			else
			{
				monster.update();
				
				if(toggleA)
					monster.nextFrame();
				
				// spawn explosion
				if(monster.stopped)
				{
					// A stopped monster emits one explosion particle per update, converted to
					// buffer pixels with y flipped against fieldHeight.
					Bounds b = monster.position;
					
					if(GameConfig.particlesEnabled)
						effects.emit(1, b.getCenterX() / GameConfig.unitsPerPixel, GameConfig.fieldHeight - (b.getCenterY() / GameConfig.unitsPerPixel), 0, null);
				}
			}
		}
		
		
		// clear one row
		if(cleared)
			clearCurrentRow();
		
		// touch other blocks via bomb bricks
		if(toggleB)
		{
			// Size is read first so cells queued during this pass wait for the next one, spreading
			// chain reactions across frames.
			int size = pendingHits.size();
			
			
			for(int i = 0; i < size; i++)
			{
				// Always takes the head, since each step removes it.
				Point position = (Point)pendingHits.elementAt(0);
				
				hitCell(position.x, position.y, true);
				
				pendingHits.removeElementAt(0);
			}
		}
		
		
		// spawn monster
		if(System.currentTimeMillis() - lastMonsterTime > timeout)
			if(monsterType > 0)
			{
				// A new monster is created only when none exists, but lastMonsterTime resets either way.
				// A timeout of 0 checks on every update.
				if(monster == null)
				{
					monster = new ParticleEffect();
					monster.setSprite(monsterSprite);
					monster.start(pathIndex);
					monster.shotPattern = 0;
					monster.activate();
				}
				
				lastMonsterTime = System.currentTimeMillis();
			}
		
		
		// Extra ball aura
		if(timer)
		{
			int w = GameScreen.floatSprite.getWidth();
			int h = GameScreen.floatSprite.getHeight();
			
			Missile ball;
			
			
			for(int i = 0; i < GameScreen.instance.balls.size(); i++)
			{
				ball = (Missile)GameScreen.instance.balls.elementAt(i);
				
				if((ball.type == 2) && (GameConfig.particlesEnabled))
				{
					// Places one aura particle per type-2 ball, offset from the ball by the aura
					// sprite's size.
					floatingEffects.emit(1, ball.getScreenX() + (ball.halfSize / GameConfig.unitsPerPixel - w) / 2, ball.getScreenY() - (ball.halfSize * 2 / GameConfig.unitsPerPixel - h) / 2 - h, 0, null);
				}
			}
		}
		
		
		if((timer) && (GameConfig.particlesEnabled))
		{
			// Particles advance only on timer updates and only when particles are enabled.
			floatingEffects.update(1);
			effects.update(1);
		}
	}
	
	
	/**
	 * Apply explosion effect on a cell at coordinates.
	 */
	private void explodeCell(int r, int c)
	{
		// Drops the hit animation so it does not play over the erased cell.
		Point position = new Point(c * GameConfig.brickWidth, r * GameConfig.brickHeight);
		// drop any hit effect on this cell
		removeEffect(position);
		
		
		// run particle effects
		if(GameConfig.particlesEnabled)
			effects.emit(10, c * GameConfig.brickWidth + GameConfig.brickWidth / 2, r * GameConfig.brickHeight + GameConfig.brickHeight / 2, 0, null);
	}
	
	
	/**
	 * Draw/animate board component to the screen canvas.
	 */
	public final void paint(Graphics g)
	{
		// The buffer is drawn at the fieldX and fieldY offset; hit effects and explosions use
		// the same offset.
		GameCanvas.drawImage(g, buffer, GameConfig.fieldX, GameConfig.fieldY, 0);
		
		
		// draw transitional effects
		int size = effectPositions.size();
		
		if(size > 0)
			drawEffects(g);
		
		
		// animate destroyed cells
		if(effects.active)
		{
			int totalFrames = GameScreen.explosionSprite.getFrameCount();
			Particle p;
			
			for(int i = 0; i < effects.particles.size(); i++)
			{
				p = (Particle)effects.particles.elementAt(i);
				
				
				// The frame follows remaining life, so with 5 frames and life 8 it is 4 * 8 / 16 =
				// 2; the animation runs backwards as life falls.
				if(p.life > 0)
					GameScreen.explosionSprite.drawSequence(g, p.x + GameConfig.fieldX, p.y + GameConfig.fieldY, (totalFrames - 1) * p.life / 16);
			}
		}
		
		
		// float power-up
		if(floatingEffects.active)
		{
			int totalFrames = GameScreen.floatSprite.getFrameCount();
			Particle p;
			
			for(int i = 0; i < floatingEffects.particles.size(); i++)
			{
				p = (Particle)floatingEffects.particles.elementAt(i);
				
				// Aura positions are used as they are, without the buffer offset, and life is
				// scaled over 8.
				if(p.life > 0)
					GameScreen.floatSprite.drawSequence(g, p.x, p.y, (totalFrames - 1) * p.life / 8);
			}
		}
		
		
		// draw monsters
		if((monster != null) && (monster.active))
			monster.draw(g);
	}
}
